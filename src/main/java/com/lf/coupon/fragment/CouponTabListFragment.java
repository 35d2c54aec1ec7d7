/*
 * Builds the home screen's tab pager from category data, and shows a floating entrance button for
 * one configured entry. onActivityCreated sets up the toolbar, registers one receiver for two
 * loader broadcasts, and starts both loads. The category broadcast passes the list to initTab,
 * which builds pages and a LoadParam list at matching indexes for setupViewPager. Selecting a page
 * later asks that page's fragment to load with its params. Scroll events from every page's
 * fragment slide the entrance button out while scrolling and back after 600 ms of idle; hideStatue
 * keeps the two animations from overlapping.
 */
package com.lf.coupon.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lf.app.App;
import com.lf.chat.view.MessageView;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.logic.goods.HomeClassificationBean;
import com.lf.coupon.logic.goods.HomeClassificationLoader;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.lf.view.tools.UnitConvert;
import com.my.coupon.MyHomeFragment;
import com.my.ui.TabFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponTabListFragment extends TabFragment implements ViewPager.OnPageChangeListener {
    /**
     * Passed to the category loader and used again to read its result, so the same instance serves
     * as the lookup key both times.
     */
    private LoadParam mLoadParam = new LoadParam();
    /**
     * Index i holds the load parameters for pager page i; index 0 belongs to the home page.
     */
    List<LoadParam> mLoadParams;
    private MessageView mMessageView;
    private boolean mReceiverRegistered;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        toolbar.setTitle("");
        // The navigation logo is set only when the running app's package name equals the coupon
        // package; other packages get no logo.
        if (getContext().getPackageName().equals("com.lf.coupon"))
            toolbar.setNavigationIcon(R.drawable.main_logo_bc);
        toolbar.inflateMenu(R.menu.base);


        // The message view becomes the action view of the first menu item from R.menu.base, and
        // onResume refreshes it.
        mMessageView = new MessageView(getContext());
        toolbar.getMenu().getItem(0).setActionView(mMessageView);


        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.MATCH_PARENT,
                UnitConvert.DpToPx(getContext(), 32));
        layoutParams.gravity = Gravity.CENTER;
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.addView(View.inflate(getContext(), R.layout.base_layout_search_hint, null), layoutParams);


        // The receiver is registered before either load starts, so a result broadcast sent right
        // after loading is not missed.
        IntentFilter intentFilter = new IntentFilter(HomeClassificationLoader.getInstance(getContext()).getAction());
        intentFilter.addAction(EntryManager.getInstance(App.mContext).getAction());
        getContext().registerReceiver(mBroadcastReceiver, intentFilter);
        mReceiverRegistered = true;

        HomeClassificationLoader.getInstance(getContext()).loadResource(mLoadParam);


        String id = App.string("entrance_homebutton");
        EntryManager.getInstance(App.mContext).load(id);


    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMessageView != null)
            mMessageView.refreshMsg();
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One receiver serves both loaders; the intent action picks the branch, and each
            // branch ignores the result unless the "baseloader_status" extra is true.
            if (HomeClassificationLoader.getInstance(getContext()).getAction().equals(intent.getAction())) {
                boolean success = intent.getBooleanExtra("baseloader_status", false);
                if (success) {
                    ArrayList<HomeClassificationBean> list = HomeClassificationLoader.getInstance(CouponTabListFragment.this.getContext()).get(mLoadParam);
                    initTab(list);
                }
            } else if (intent.getAction().equals(EntryManager.getInstance(App.mContext).getAction())) {
                boolean success = intent.getBooleanExtra("baseloader_status", false);
                String id = intent.getStringExtra("id");
                // Entry results for other ids also use this action, so only the home-button id is
                // handled.
                if (!App.string("entrance_homebutton").equals(id))
                    return;
                if (success) {
                    ArrayList<Entry> list = EntryManager.getInstance(CouponTabListFragment.this.getContext()).get(id);
                    if (list == null || list.size() <= 0)
                        return;
                    Entry entry = list.get(0);

                    // The image file name may carry its size, e.g. "name_WIDTHxHEIGHT.ext"
                    String url = entry.getImage();
                    url = url.substring(url.lastIndexOf("/") + 1, url.length() - 1);
                    // Without a "." in the file name the whole remaining text is used.
                    int dot = url.indexOf(".");
                    String imgName = dot >= 0 ? url.substring(0, dot) : url;

                    ImageView img = (ImageView) getView().findViewById(App.id("layout_home_entrance_button"));
                    img.setVisibility(View.VISIBLE);

                    // Example: for "banner_300x150.png", imgName is "banner_300x150", imgSize is
                    // [300, 150], and a layout width of 600 gives a height of 600 / 300 * 150 =
                    // 300. A name like "box_1" passes the check but has no second size part, so
                    // the caught exception leaves the height unchanged.
                    if (imgName.contains("_") && imgName.contains("x")) {
                        try {
                        String[] imgSize = imgName.split("_")[1].split("x");
                        ViewGroup.LayoutParams lp = img.getLayoutParams();
                        lp.height = (int) ((lp.width / (double) Integer.parseInt(imgSize[0])) * Integer.parseInt(imgSize[1]));
                        img.setLayoutParams(lp);
                        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }

                    // URLs containing "gif" load as animated GIFs, with the decoded resource kept
                    // in the disk cache.
                    if (entry.getImage().contains("gif"))
                        Glide.with(context).asGif().load(entry.getImage()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(img);
                    else
                        Glide.with(context).load(entry.getImage()).into(img);

                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The entry list is read again at click time rather than captured, so
                            // the click uses the loader's current first entry.
                            String id = App.string("entrance_homebutton");
                            ArrayList<Entry> list = EntryManager.getInstance(CouponTabListFragment.this.getContext()).get(id);
                            EntryManager.getInstance(App.mContext).goTo(App.mContext, list.get(0));
                        }
                    });
                }
            }
        }
    };


    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout has no parent passed to it, so its root layout params are not taken from a
        // container.
        return inflater.inflate(R.layout.layout_fragment_home, null);
    }

    /**
     * 0 means the list is idle and 1 means dragging or settling; any other state keeps the
     * previous value.
     */
    private int scrollState = 0;
    /**
     * Every page's fragment, home and category alike, is given this one listener, so a scroll on
     * any page moves the entrance button.
     */
    private GoodsFragment.FragmentScrollListener mFragmentScrollListener = new GoodsFragment.FragmentScrollListener() {
        @Override
        public void onScroll(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE)
                scrollState = 0;
            else if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                scrollState = 1;
            else if (newState == RecyclerView.SCROLL_STATE_SETTLING)
                scrollState = 1;


            Log.i("ccc", "newState   " + newState);
            if (scrollState == 0) {
                showEntry();
            } else
                hideEntry();
        }
    };

    /**
     * 0 means the button is shown, 2 means it is hidden or sliding out, and 1 means it is sliding
     * back in.
     */
    private int hideStatue = 0;

    private void hideEntry() {
        // Only a shown button can be hidden, so repeated scroll events during one drag start a
        // single animation.
        if (hideStatue != 0)
            return;

        String id = App.string("entrance_homebutton");
        ArrayList<Entry> list = EntryManager.getInstance(CouponTabListFragment.this.getContext()).get(id);
        if (list.size() <= 0)
            return;

        final View btn = getView().findViewById(App.id("layout_home_entrance_button"));

        hideStatue = 1;
        // Slides the button 200 px right of its layout position over 500 ms.
        ObjectAnimator moveIn = ObjectAnimator.ofFloat(btn, "translationX", 0f, 200f);
        moveIn.setDuration(500);
        moveIn.start();
        // The state is set to 2 as soon as the animation starts, so showEntry may start the return
        // slide before this one ends.
        hideStatue = 2;
        moveIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Created on the thread that builds the fragment, so delayed posts run there.
     */
    private Handler mHandler = new Handler();

    private void showEntry() {
        // Only a fully hidden button (state 2) can be brought back.
        if (hideStatue != 2)
            return;

        String id = App.string("entrance_homebutton");
        ArrayList<Entry> list = EntryManager.getInstance(CouponTabListFragment.this.getContext()).get(id);
        if (list.size() <= 0)
            return;

        // The return is delayed 600 ms and the state is checked again when it runs, so scrolling
        // that resumes within that time keeps the button hidden.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view may be gone by the time the delayed task runs.
                if (getView() == null)
                    return;
                if (scrollState == 0 && hideStatue == 2) {
                    hideStatue = 1;
                    View btn = getView().findViewById(App.id("layout_home_entrance_button"));

                    ObjectAnimator moveIn = ObjectAnimator.ofFloat(btn, "translationX", 200f, 0);
                    moveIn.setDuration(500);
                    moveIn.start();
                    moveIn.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The button counts as shown again only once the slide-in finishes, so
                            // hideEntry ignores scrolls until then.
                            hideStatue = 0;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            }
        }, 600);

    }

    private void initTab(ArrayList<HomeClassificationBean> list) {
        // The pages and the load parameters are added together, so each page's index matches its
        // parameters in mLoadParams.
        List<Page> mPageList = new ArrayList<>();
        List<LoadParam> loadParams = new ArrayList<>();

        MyHomeFragment home = new MyHomeFragment();
        home.setAppName("baicai");
        home.setOnScrollListener(mFragmentScrollListener);
        mPageList.add(new Page(getString(R.string.fragment_home), home));
        // The home page gets an empty parameter set at index 0.
        loadParams.add(new LoadParam());

        if (list != null) {
            for (HomeClassificationBean b : list) {
                GoodsFragment goodsFragment = new GoodsFragment();
                goodsFragment.setOnScrollListener(mFragmentScrollListener);
                mPageList.add(new Page(b.getName(), goodsFragment));
                LoadParam loadParam = new LoadParam();

                try {
                    // Extra is parsed as a JSON array of objects. Keys from every object are
                    // gathered in one map, so a later object's "key" or "value" overrides an
                    // earlier one's.
                    JSONArray jsonArray = new JSONArray(b.getExtra());
                    JSONObject jsonObject = null;
                    Map<String, String> map = new HashMap<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = (JSONObject) jsonArray.get(i);
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = jsonObject.getString(key);
                            map.put(key, value);
                        }
                        // Each array element adds the position pair and the current key/value
                        // pair, so a two-element array adds both pairs twice.
                        loadParam.addParams(getString(R.string.position_name), getString(R.string.position_material));
                        loadParam.addParams(map.get("key"), map.get("value"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Added even when parsing fails, leaving an empty parameter set so the indexes
                // still line up with the pages.
                loadParams.add(loadParam);
            }
        }

        setupViewPager(mPageList, loadParams);
        // 0 = scrollable tab mode
        getTabLayout().setTabMode(0);
    }

    @Override
    public void onPageSelected(final int position) {
        super.onPageSelected(position);
        // The load runs 200 ms after selection. The bounds check returns early once onDestroyView
        // has cleared the list.
        getViewPager().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (position >= mLoadParams.size())
                    return;
                // Page fragments are cast to SimpleFenYeFragment3, and goToLoad is given the
                // parameters at the same index.
                SimpleFenYeFragment3 fragment = (SimpleFenYeFragment3) getFragment(position);
                LoadParam loadParam = mLoadParams.get(position);
                fragment.goToLoad(loadParam);
            }
        }, 200);
    }

    public void setupViewPager(List<Page> list, List<LoadParam> loadParams) {
        // Stored before the pager is set up, so a selection event during setup finds the matching
        // parameters.
        mLoadParams = loadParams;
        setupViewPager(list);
        // A ViewPager does not report its first page as selected, so page 0 is loaded by hand
        // after 300 ms. With the 200 ms delay in onPageSelected, that first load starts about 500
        // ms after setup.
        getViewPager().postDelayed(new Runnable() {
            @Override
            public void run() {
                onPageSelected(0);
            }
        }, 300);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the list makes pending onPageSelected tasks return without loading into
        // destroyed fragments.
        if (mLoadParams != null)
            mLoadParams.clear();

        if (mReceiverRegistered) {
            getContext().unregisterReceiver(mBroadcastReceiver);
            // Cleared so a second onDestroyView does not unregister twice. Unregistering twice
            // would throw IllegalArgumentException.
            mReceiverRegistered = false;
        }
    }
}
