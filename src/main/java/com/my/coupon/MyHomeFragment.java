/*
 * Builds a coupon home screen: a configurable stack of top modules above a goods list, plus a
 * floating entrance button. In onActivityCreated a home config is read into parallel lists of
 * module tags and module JSON, and a chain of loaders starts (rebate coupons, user authority,
 * limit-free data). That chain ends in loadEntry, which asks EntryManager to refresh a
 * comma-joined set of entry list ids. When that refresh completes, the broadcast receiver updates
 * the banner image and the floating button, then calls initTopModule. initTopModule rebuilds the
 * modules in config order and loads the goods. Scroll callbacks slide the floating button out and
 * back, tracked by scrollState and hideStatue. appName, set through setAppName, selects the layout
 * in onCreateView, so it only takes effect if set before the view is created; the value "baicai"
 * skips the toolbar, banner indicator and app bar handling.
 */
package com.my.coupon;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norvetra.coupon.logic.rebatecoupon.AllRebateCouponLoader;
import com.norvetra.coupon.logic.rebatecoupon.RebateCouponLoader;
import com.google.android.material.appbar.AppBarLayout;
import com.lf.app.App;
import com.lf.chat.view.MessageView;
import com.lf.controler.tools.DeviceData;
import com.lf.controler.tools.ViewConfig;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.RebateCouponManager;
import com.lf.coupon.fragment.GoodsFragment;
import com.lf.coupon.logic.account.LimitFreeGoodsLoader;
import com.lf.coupon.logic.account.UserAuthorityLoader;
import com.lf.coupon.logic.goods.RebateCouponBean;
import com.lf.coupon.modules.BannerModule;
import com.lf.coupon.modules.EntranceGridModule;
import com.lf.coupon.modules.EntryGrid2Module;
import com.lf.coupon.modules.EntryGroupModule;
import com.lf.coupon.modules.EntryGroupModule2;
import com.lf.coupon.modules.EntryH2Module;
import com.lf.coupon.modules.EntryMarginModule;
import com.lf.coupon.modules.EntryModule;
import com.lf.coupon.modules.ImageModule;
import com.lf.coupon.modules.NewUserCouponModule;
import com.lf.coupon.modules.RecommendTitleModule;
import com.lf.coupon.modules.TLJModule;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.lf.entry.helper.Banner;
import com.lf.entry.helper.CircleFlowIndicator;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.Utils;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyHomeFragment extends GoodsFragment {
    /**
     * List ids taken from config modules that carry attribute.list_id; loadEntry appends them to
     * the refresh string so those entries are fetched too.
     */
    private List<String> entryList = new ArrayList<>();
    /**
     * Maps a list id to a span out of 60, derived from the configured column count (see the put
     * below).
     */
    private HashMap<String, Integer> spanMap = new HashMap<>();
    /**
     * Last list id passed to initTopModule; stays null until the first rebuild, and onResume
     * reuses it to rebuild once coupons show up.
     */
    private String mEntrysId;
    private MessageView mMessageView;
    private String mEntryButtonId;
    private String mFreeBuyEntry;
    private String mBanner;
    /**
     * Number of new-user coupons last seen; 0 means none counted yet, which is the condition
     * onResume checks before rebuilding.
     */
    private int mRebateCouponNum = 0;
    /**
     * Limit-free payload from LimitFreeGoodsLoader, set to null when that request fails; handed to
     * TLJModule, whose header image the limit_buy branch may overwrite.
     */
    private JSONObject mLimitFreeJson;
    /**
     * Decides whether the free_buy module is added; loadRebateCoupon, loadRebate and the
     * new_user_coupon branch change it.
     */
    private boolean isNewUser = true;
    private ViewPager mViewPager;
    private boolean isInit = false;
    /**
     * Index-aligned with moduleList: moduleIdList.get(i) is the module_tag of moduleList.get(i).
     * On the default path only this list is filled, so branches that read moduleList.get(i) end in
     * their catch and add nothing.
     */
    private List<String> moduleIdList;
    private List<JSONObject> moduleList;
    private String appName;

    /**
     * Handles three broadcasts. Login or register-and-login success reloads the user's coupons. An
     * EntryManager refresh carrying a list id updates the banner, the floating button and the top
     * modules.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the login action exactly, or any action ending with the register-and-login
            // action.
            if (intent.getAction().equals(UserManager.getInstance().getLoginAction()) || intent.getAction().endsWith(UserManager.getInstance(getContext()).getRegistAndLoginAction())) {
                // baseloader_status carries the loader's success flag; a failed load is ignored
                // here.
                if (intent.getBooleanExtra("baseloader_status", false)) {//成功
                    loadRebateCoupon();
                }
            }
            if (intent.getAction().equals(EntryManager.getInstance(App.mContext).getAction())) {
                if (intent.getBooleanExtra("baseloader_status", false)) {//成功
                    String id = intent.getStringExtra("id");
                    // Runs only when the refreshed id includes the banner list and appName is not
                    // "baicai". It loads the first banner entry's image into layout_banner at the
                    // full display width.
                    if (EntryManager.entryContains("banner", id)) {//广告条
                        if (TextUtils.isEmpty(appName) || !appName.equals("baicai")) {
                            Log.i("test-entry", "=============================  id " + id);
                            ArrayList<Entry> list = EntryManager.getInstance(App.mContext).get("banner");
                            Log.i("test-entry", "home -----  get " + list.size());
                            if (list.size() > 0 && getView() != null)
                                Utils.refreshImageWithUrl(getView().findViewById(R.id.layout_banner), list.get(0).getImage(), ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0]);
                        }
                    }
                    // Floating button: the first entry of the home-button list supplies its image
                    // and target; an empty list leaves the button untouched.
                    if (EntryManager.entryContains(mEntryButtonId, id)) {//首页悬浮按钮
                        ArrayList<Entry> itemBeans = EntryManager.getInstance(getContext()).get(mEntryButtonId);
                        Log.i("ccc", "mEntryButtonId --   " + itemBeans.size());
                        if (itemBeans.size() > 0 && getView() != null) {
                            Entry entry = itemBeans.get(0);
                            String url = entry.getImage();
                            // The file name is cut from after the last slash up to one character
                            // before the end, then up to its first dot; for ".../btn_120x160.png"
                            // this yields "btn_120x160".
                            String content = url.substring(url.lastIndexOf("/") + 1, url.length() - 1);
                            content = content.substring(0, content.indexOf("."));
                            ImageView entranceButton = getView().findViewById(App.id("layout_home_entrance_button"));
                            entranceButton.setVisibility(View.VISIBLE);
                            // A name like "btn_120x160" takes the text after the first underscore,
                            // "120x160", and scales height = width / 120 * 160. A laid-out width
                            // of 180 px therefore gets a height of 240. Parse errors are swallowed
                            // and the size is left as laid out.
                            if (content.contains("_") && content.contains("x")) {
                                try {
                                    content = content.split("_")[1];
                                    String[] size = content.split("x");
                                    ViewGroup.LayoutParams lp = entranceButton.getLayoutParams();
                                    // Held as a double so the division is not truncated before
                                    // multiplying.
                                    double width = lp.width;
                                    width = width / Integer.parseInt(size[0]) * Integer.parseInt(size[1]);
                                    lp.height = (int) width;
                                    entranceButton.setLayoutParams(lp);
                                } catch (Exception e) {
                                }
                            }
                            // Any URL containing "gif" anywhere loads as an animated GIF with
                            // resource-only disk caching; other URLs load as ordinary images.
                            if (entry.getImage().contains("gif")) {
                                Glide.with(context).asGif().load(entry.getImage()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(entranceButton);
                            } else {
                                Glide.with(context).load(entry.getImage()).into(entranceButton);
                            }
                            entranceButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The list is read again at click time, so the click opens
                                    // whatever entry is first after the latest refresh.
                                    ArrayList<Entry> itemBeans = EntryManager.getInstance(getContext()).get(mEntryButtonId);
                                    EntryManager.getInstance(App.mContext).goTo(App.mContext, itemBeans.get(0));
                                }
                            });
                        }
                    }


                    // Uses the same home-button condition as above. The modules are rebuilt only
                    // when the refreshed id includes that list, and the refreshed id is passed on
                    // as the listId that initTopModule stores.
                    if (EntryManager.entryContains(mEntryButtonId, id)) {//加载整个模块
                        initTopModule(id);
                    }
                }
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These three list ids come from string resources; loadEntry joins them with the config
        // list ids.
        mEntryButtonId = getString(R.string.qq_entrance_homebutton);
        mFreeBuyEntry = getString(R.string.qq_entry_freebuy);
        mBanner = getString(R.string.entrance_banner);

        // Toolbar setup for the non-"baicai" layout. A MessageView becomes the action view of the
        // first menu item, a 32 dp search hint is centred, and 26 dp of top padding is added.
        if (TextUtils.isEmpty(appName) || !appName.equals("baicai")) {
            Toolbar toolbar = getView().findViewById(R.id.toolbar);
            toolbar.inflateMenu(R.menu.base);
            mMessageView = new MessageView(getContext());
            toolbar.getMenu().getItem(0).setActionView(mMessageView);
            Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConvert.DpToPx(getContext(), 32));
            lp.gravity = Gravity.CENTER;
            toolbar.setContentInsetStartWithNavigation(0);
            toolbar.addView(View.inflate(getContext(), R.layout.qq_layout_search_hint, null), lp);
            // Menu clicks arrive in onMenuItemClick below.
            toolbar.setOnMenuItemClickListener(this);
            toolbar.setPadding(0, UnitConvert.DpToPx(getContext(), 26), 0, 0);
        }

        //加载模块
        try {
            moduleIdList = new ArrayList<String>();
            moduleList = new ArrayList<JSONObject>();
            // Missing "modules" yields an empty array, which takes the default branch.
            JSONArray jsonArray = ViewConfig.getHomeConfig().getJSONArray("modules", new JSONArray());
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Log.i("viewconfig", "mHomeJsonTool   " + jsonObject.toString());
                    // getString throws when module_tag is absent; the catch then replaces the tag
                    // list with the two defaults.
                    String moduleTag = jsonObject.getString("module_tag");
                    moduleIdList.add(moduleTag);
                    moduleList.add( jsonObject);
                    if (jsonObject.has("attribute") && jsonObject.getJSONObject("attribute").has("list_id")) {
                        String entryListId = jsonObject.getJSONObject("attribute").getString("list_id");
                        entryList.add(entryListId);
                        if (jsonObject.getJSONObject("attribute").has("column")) {
                            // Integer division of 60: column 5 gives 12, column 4 gives 15, column
                            // 7 gives 8. Column 0 throws and lands in the catch below.
                            spanMap.put(entryListId, 60 / jsonObject.getJSONObject("attribute").getInt("column"));
                        }
                    }
                }
            } else {//没获取到,加在固定模块
                // With no configured modules only banner and gride are used, and moduleList stays
                // empty.
                moduleIdList.add("banner");
                moduleIdList.add("gride");
            }
        } catch (Exception e) {
            // Only moduleIdList is reset here. moduleList and entryList keep whatever was added
            // before the failure.
            moduleIdList = new ArrayList<String>();
            moduleIdList.add("banner");
            moduleIdList.add("gride");
        }


        // Start of the loader chain. A logged-in user goes through loadRebateCoupon. Otherwise
        // coupons are marked receivable and loadAllRebateCoupon runs, which continues to
        // loadLimitFree and loadEntry.
        if (UserManager.getInstance(getActivity()).isLogin()) {//判断是否登录
            loadRebateCoupon();
        } else {
            RebateCouponManager.getInstance().setCanReceiver(true);
            loadAllRebateCoupon();//加载返利卷
        }

        // Scroll state changes drive showEntry and hideEntry for the floating button.
        setOnScrollListener(mFragmentScrollListener);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (TextUtils.isEmpty(appName) || !appName.equals("baicai")) {
            // Banner and indicator are linked both ways so paging and dots stay in step.
            CircleFlowIndicator circleFlowIndicator = (CircleFlowIndicator) getView().findViewById(R.id.fragment_home_header_viewflowindic);
            Banner bannerView = (Banner) getView().findViewById(R.id.fragment_home_header_banner);
            bannerView.setFlowIndicator(circleFlowIndicator);
            circleFlowIndicator.setViewFlow(bannerView);
        }

        // The receiver is registered here and unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EntryManager.getInstance(App.mContext).getAction());
        intentFilter.addAction(UserManager.getInstance(getContext()).getLoginAction());//登录成功
        intentFilter.addAction(UserManager.getInstance(getContext()).getRegistAndLoginAction());//登录成功
        getContext().registerReceiver(mBroadcastReceiver, intentFilter);

    }

    @Override
    public void recyclerViewonScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.recyclerViewonScrollStateChanged(recyclerView, newState);
        if (!TextUtils.isEmpty(appName) && appName.equals("baicai")) {//百彩不需要处理AppBarLayout状态
            return;
        }
        // Once scrolling stops, the app bar expands if the list is at its very top (cannot scroll
        // up) and collapses otherwise.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            AppBarLayout appBarLayout = (AppBarLayout) getView().findViewById(R.id.appbar);
            if (!recyclerView.canScrollVertically(-1)) {
                appBarLayout.setExpanded(true);
            } else {
                appBarLayout.setExpanded(false);

            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // "baicai" gets its own layout; every other appName, including null or empty, gets
        // fragment_my_home.
        if (!TextUtils.isEmpty(appName) && appName.equals("baicai")) {
            View view = inflater.inflate(R.layout.fragment_bc_home, null);
            return view;
        }
        View view = inflater.inflate(R.layout.fragment_my_home, null);
        return view;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the message count each time the screen returns.
        if (mMessageView != null) {
            mMessageView.refreshMsg();
        }
        // Runs only after modules were built once and no coupons were counted yet. If the manager
        // now holds new-user coupons, the modules are rebuilt with the stored list id so the
        // coupon module can appear.
        if (mRebateCouponNum == 0 && !TextUtils.isEmpty(mEntrysId)) {
            List<RebateCouponBean> rebateCouponBeen = RebateCouponManager.getInstance().getNewUserCoupon();
            if (rebateCouponBeen != null && rebateCouponBeen.size() > 0) {
                mRebateCouponNum = rebateCouponBeen.size();
                initTopModule(mEntrysId);
            }
        }
    }

    /**
     * 加载当前用户的返利优惠券
     */
    private void loadRebateCoupon() {
        // On completion the result is stored in RebateCouponManager. Any coupons mark the user as
        // not new, then loadLimitFree runs and the goods list starts loading with an empty
        // LoadParam. No coupons falls through to the first-order authority check in loadRebate.
        RebateCouponLoader rebateCouponLoader = new RebateCouponLoader(getContext(), new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean succeed, String message, HashMap<String, String> scripts, BaseCallBackLoader laoder) {
                RebateCouponManager.getInstance().setNewUserCoupon(((RebateCouponLoader) laoder).getResult());
                List<RebateCouponBean> rebateCouponBeen = RebateCouponManager.getInstance().getNewUserCoupon();
                Log.i("ccc", "loadRebateCoupon  onloadOver  --   " + rebateCouponBeen.size());
                if (rebateCouponBeen != null && rebateCouponBeen.size() > 0) {
                    mRebateCouponNum = rebateCouponBeen.size();
                    isNewUser = false;
                    Log.i("entry_test", "loadRebateCoupon   ");
                    loadLimitFree();//就加载入口数据了
                    goToLoad(new LoadParam());
                } else {//新人优惠券如果没有就是没有
                    loadRebate();
                }
            }
        });
        HashMap<String, String> params = new HashMap<>();
        // Sends type "1" and the current user's id; getUser() is dereferenced, so a logged-in user
        // is expected.
        params.put("type", "1");
        params.put("user_id", UserManager.getInstance().getUser().getUser_id());
        rebateCouponLoader.loadWithParams(params);
    }

    /**
     * 加载限量购
     */
    private void loadLimitFree() {
        Log.i("entry_test", "loadLimitFree  ----- ");
        // Success stores the payload and failure clears it. loadEntry runs either way, so entries
        // are refreshed even when this request fails.
        LimitFreeGoodsLoader limitFreeGoodsLoader = new LimitFreeGoodsLoader(getContext(), new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean succeed, String message, HashMap<String, String> scripts, BaseCallBackLoader laoder) {
                if (succeed) {
                    mLimitFreeJson = ((LimitFreeGoodsLoader) laoder).getDataJson();
                } else {
                    mLimitFreeJson = null;
                }
                Log.i("entry_test", "loadLimitFree  loadEntry \uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
                loadEntry();//加载入口数据了
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", UserManager.getInstance().getUser().getUser_id());
        limitFreeGoodsLoader.loadWithParams(params);
    }

    /**
     * 加载返利优惠券
     */
    private void loadAllRebateCoupon() {
        AllRebateCouponLoader allRebateCouponLoader = new AllRebateCouponLoader(getContext(), new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean succeed, String message, HashMap<String, String> scripts, BaseCallBackLoader laoder) {
                // The result is stored whatever the success flag, then the chain continues to
                // loadLimitFree.
                ArrayList<RebateCouponBean> result = ((AllRebateCouponLoader) laoder).getResult();
                RebateCouponManager.getInstance().setAllNewCouponList(result);
                Log.i("entry_test", "############loadAllRebateCoupon   onloadOver");
                loadLimitFree();//加载入口数据了
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        Log.i("entry_test", "#########loadAllRebateCoupon  load ");
        allRebateCouponLoader.loadWithParams(params);
    }

    /**
     * 加载入口数据
     */
    private void loadEntry() {//加载入口数据啦
        Log.i("entry_test", "loadEntry   ");


        // Joins banner, free-buy and home-button ids, then each config list id. Ids A, B, C plus
        // config ids L1, L2 give "A,B,C,L1,L2"; duplicates are not removed.
        String entrys = mBanner + "," + mFreeBuyEntry + "," + mEntryButtonId;
        for (String listid : entryList) {
            entrys += "," + listid;
        }
        Log.i("entry_test", "loadEntry   " + entrys);
        // Completion arrives as the EntryManager broadcast handled by mBroadcastReceiver.
        EntryManager.getInstance(App.mContext).refresh(entrys);
    }

    private void loadRebate() {
        // Asks for "firstorder" authority. If granted, the user counts as new, coupons are
        // receivable, all new-user coupons load (continuing to loadLimitFree) and loadTlj runs. If
        // refused, the flag is cleared and loadLimitFree runs directly.
        UserAuthorityLoader loader = new UserAuthorityLoader(getContext(), new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean succeed, String message, HashMap<String, String> scripts, BaseCallBackLoader laoder) {
                boolean userAuthority = ((UserAuthorityLoader) laoder).getUserAuthority();
                if (userAuthority) {
                    isNewUser = true;
                    RebateCouponManager.getInstance().setCanReceiver(true);
                    loadAllRebateCoupon();

                    loadTlj();//判断是否还可以领取淘礼金
                } else {
                    isNewUser = false;
                    RebateCouponManager.getInstance().setCanReceiver(false);
                    loadLimitFree();//就加载入口数据了

                }
            }
        });
        HashMap<String, String> param = new HashMap<>();
        param.put("type", "firstorder");
        loader.loadWithParams(param);
    }

    private void loadTlj() {
        // Checks "receiveTlj" authority. It can only clear the receivable flag; a granted result
        // leaves the value loadRebate set.
        UserAuthorityLoader loader = new UserAuthorityLoader(getContext(), new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean succeed, String message, HashMap<String, String> scripts, BaseCallBackLoader laoder) {
                boolean userAuthority = ((UserAuthorityLoader) laoder).getUserAuthority();
                Log.i("ccc", "UserAuthorityLoader  userAuthority  --   " + userAuthority);
                if (!userAuthority) {
                    RebateCouponManager.getInstance().setCanReceiver(false);
                }
            }
        });
        HashMap<String, String> param = new HashMap<>();
        param.put("type", "receiveTlj");
        loader.loadWithParams(param);
    }

    @Override
    public void goToLoad(LoadParam loadParam) {
        // Delegates unchanged to the base class.
        super.goToLoad(loadParam);

    }

    private void loadGoods() {
        Log.i("onresume", "loadGoods       ");
        LoadParam param = new LoadParam();
        // Requests classify 8 with the device id, a statistics source and a position value.
        // "randome" is the current time in milliseconds followed by "a", so its value changes from
        // call to call.
        param.addParams("classify_id", "8");
        param.addParams("did", DeviceData.getDid(getContext()));
        param.addParams("from_where", getString(R.string.statistics_click_coupon_main));
        param.addParams(getString(R.string.position_name), getString(R.string.position_material));
        param.addParams("randome", System.currentTimeMillis() + "a");
        goToLoad(param);
    }

    public void setmViewPager(ViewPager mViewPager) {
        this.mViewPager = mViewPager;
    }

    /**
     * Clears the existing top modules first, so repeated refresh broadcasts rebuild rather than
     * stack modules. Modules are added in config order, and every call ends with the recommend
     * title and a goods load.
     */
    private void initTopModule(String listId) {
        Log.i("entry_test", "initTopModule   ");
        mEntrysId = listId;
        removeTopModules();

        for (int i = 0; i < moduleIdList.size(); i++) {
            String module = moduleIdList.get(i);
            // The banner module is added only for "baicai", and only when the refreshed id
            // includes the banner list. Other apps show the banner through layout_banner in the
            // receiver.
            if (!TextUtils.isEmpty(appName) && appName.equals("baicai") && module.equals("banner")) {//轮播图
                Log.i("entry_test", "loadRebateCoupon   ");
                if (EntryManager.entryContains(mBanner, listId)) {
                    EntryManager.getInstance(App.mContext).get(mBanner);
                    BannerModule bannerModule = new BannerModule(R.layout.layout_home_banner, mBanner);
                    bannerModule.setmViewPager(mViewPager);
                    addTopModule(bannerModule);
                }

            }
            // Reads list_id from the module JSON at the same index and uses 4 columns for
            // "baicai", 5 otherwise. Any exception skips the grid.
            if (module.equals("gride")) {//入口
                try {
                    String s = moduleList.get(i).getJSONObject("attribute").getString("list_id");
                    ArrayList<Entry> itemBeans = EntryManager.getInstance(App.mContext).get(s);
                    EntranceGridModule entranceModule = new EntranceGridModule(itemBeans);
                    if (!TextUtils.isEmpty(appName) && appName.equals("baicai")) {
                        entranceModule.setNumColumns(4);
                    } else {
                        entranceModule.setNumColumns(5);
                    }
                    addTopModule(entranceModule);
                } catch (Exception e) {
                }
            } else if (module.equals("free_buy")) {//免费购
                // Added only while isNewUser holds. A new_user_coupon tag earlier in the config
                // clears that flag when coupons exist, so config order decides whether free_buy
                // appears in the same pass.
                if (isNewUser) {//新人
                    EntryMarginModule modulePreserve = new EntryMarginModule(mFreeBuyEntry);
                    modulePreserve.setSpan(60);
                    addTopModule(modulePreserve);
                }
            } else if (module.equals("limit_buy")) {
                // An ext beginning with "http" becomes the limit-free header image; any other ext
                // becomes an empty string. An exception here, including a null mLimitFreeJson,
                // only skips the override, and TLJModule is still added.
                try {
                    JSONObject jsonObject = moduleList.get(i);
                    if (jsonObject.getJSONObject("attribute").has("ext")) {
                        String ext = jsonObject.getJSONObject("attribute").getString("ext");
                        if (TextUtils.isEmpty(ext) || !ext.startsWith("http")) {
                            ext = "";
                        }
                        mLimitFreeJson.getJSONObject("header").put("image", ext);
                    }
                } catch (Exception E) {
                }

                addTopModule(new TLJModule(getContext(), mLimitFreeJson));

            } else if (module.equals("new_user_coupon")) {//新人
                // The coupon module needs new-user coupons and at least one usable coupon from
                // getCanUserCoupon. isNewUser is cleared whenever new-user coupons exist, even if
                // none are usable.
                if (RebateCouponManager.getInstance().getNewUserCoupon() != null && RebateCouponManager.getInstance().getNewUserCoupon().size() > 0) {
                    List<RebateCouponBean> rebateCouponBeen = RebateCouponManager.getInstance().getCanUserCoupon();
                    if (rebateCouponBeen != null && rebateCouponBeen.size() > 0) {
                        addTopModule(new NewUserCouponModule(getContext()));
                    }
                    isNewUser = false;
                }
            } else if (module.equals("entry")) {//入口
                try {
                    JSONObject jsonObject = moduleList.get(i);
                    // Modules without attribute.list_id are skipped by moving to the next tag.
                    if (!jsonObject.has("attribute") || !jsonObject.getJSONObject("attribute").has("list_id")) {//ignore
                        continue;
                    }
                    String s = jsonObject.getJSONObject("attribute").getString("list_id");
                    EntryModule entryMode1 = new EntryModule(s, true);
                    // A span of 60 is the full row in the same 60-based scale used for spanMap.
                    entryMode1.setSpan(60);
                    addTopModule(entryMode1);
                } catch (Exception e) {
                }
            } else if (module.equals("entry_margin")) {//入口
                try {
                    JSONObject jsonObject = moduleList.get(i);
                    if (!jsonObject.has("attribute") || !jsonObject.getJSONObject("attribute").has("list_id")) {//ignore
                        continue;
                    }
                    String s = jsonObject.getJSONObject("attribute").getString("list_id");
                    // Same as "entry" but builds the margin variant, again at full-row span.
                    EntryMarginModule entryMode1 = new EntryMarginModule(s);
                    entryMode1.setSpan(60);
                    addTopModule(entryMode1);
                } catch (Exception e) {
                }
            } else if (module.equals("image")) {//单图
                Log.i("ccc", "module ViewConfig.MODULE_IMAGE ");
                try {
                    JSONObject jsonObject = moduleList.get(i);
                    // Adds a single image from attribute.image; a module without it adds nothing.
                    if (jsonObject.has("attribute") && jsonObject.getJSONObject("attribute").has("image")) {
                        addTopModule(new ImageModule(jsonObject.getJSONObject("attribute").getString("image")));
                    }
                } catch (Exception e) {

                }
            } else if (module.equals("entry_gride_2")) {//入口
                Log.i("entry_test", "addTopModule entry_gride_2");
                try {
                    JSONObject jsonObject = moduleList.get(i);
                    if (!jsonObject.has("attribute") || !jsonObject.getJSONObject("attribute").has("list_id")) {//ignore
                        continue;
                    }
                    String id = jsonObject.getJSONObject("attribute").getString("list_id");
                    Log.i("entry_test", "addTopModule listId " + id);
                    addTopModule(new EntryGrid2Module(id));
                } catch (Exception e) {

                }
            } else if (module.equals("entry_column_2")) {//入口
                try {
                    JSONObject jsonObject = moduleList.get(i);
                    if (!jsonObject.has("attribute") || !jsonObject.getJSONObject("attribute").has("list_id")) {//ignore
                        continue;
                    }
                    String id = jsonObject.getJSONObject("attribute").getString("list_id");
                    addTopModule(new EntryH2Module(id));
                } catch (Exception e) {
                }
            } else if (module.equals("entry_group_1")) {//入口组
                try {
                    JSONObject jsonObject = moduleList.get(i);
                    if (!jsonObject.has("attribute") || !jsonObject.getJSONObject("attribute").has("list_id")) {//ignore
                        continue;
                    }
                    String id = jsonObject.getJSONObject("attribute").getString("list_id");
                    // The top image falls back to an empty string when ext is missing, empty or
                    // does not begin with "http".
                    String topImage = "";
                    if (jsonObject.getJSONObject("attribute").has("ext")) {
                        topImage = jsonObject.getJSONObject("attribute").getString("ext");
                        if (TextUtils.isEmpty(topImage) || !topImage.startsWith("http")) {
                            topImage = "";
                        }
                    }
                    addTopModule(new EntryGroupModule(id, topImage));
                } catch (Exception e) {

                }
            } else if (module.equals("entry_group_2")) {//入口组
                try {
                    JSONObject jsonObject = moduleList.get(i);
                    if (!jsonObject.has("attribute") || !jsonObject.getJSONObject("attribute").has("list_id")) {//ignore
                        continue;
                    }
                    Log.i("entry_test", "MODULE_ENTRYS_GROUP_2  " + jsonObject.getJSONObject("attribute"));
                    String id = jsonObject.getJSONObject("attribute").getString("list_id");
                    // The whole attribute object is handed over along with the list id.
                    addTopModule(new EntryGroupModule2(id, jsonObject.getJSONObject("attribute")));
                } catch (Exception e) {

                }
            } else if (module.equals("module_rebate_info")) {//返利提示
                addTopModule(new RebateTitleModule(R.layout.qq_layout_home_rebate));
            }

        }
        // Always appended after the configured modules, followed by the goods load.
        addTopModule(new RecommendTitleModule(R.layout.layout_home_recommend_title));
        loadGoods();


    }

    /**
     * 0 while the list is idle, 1 while dragging or settling.
     */
    private int scrollState = 0;

    private FragmentScrollListener mFragmentScrollListener = new FragmentScrollListener() {
        @Override
        public void onScroll(RecyclerView recyclerView, int state) {
            if (state == RecyclerView.SCROLL_STATE_IDLE) {//停止滚动
                scrollState = 0;
            } else if (state == RecyclerView.SCROLL_STATE_DRAGGING) {//拖动
                scrollState = 1;
            } else if (state == RecyclerView.SCROLL_STATE_SETTLING) {//滚动
                scrollState = 1;
            }

            // Idle schedules the button to slide back; any movement slides it out.
            if (scrollState == 0) {//停止滚动显示
                showEntry();
            } else {
                hideEntry();
            }
        }
    };
    /**
     * Floating-button state: 0 shown, 2 hidden, 1 while the slide-back animation runs. hideEntry
     * sets 2 right after starting its animation, so a show can be scheduled while the hide is
     * still playing.
     */
    private int hideStatue = 0;

    /**
     * 隐藏首页的悬浮入口
     */
    private void hideEntry() {
        // Only a shown button is hidden, so the stream of scroll events during one drag starts a
        // single animation.
        if (hideStatue != 0) {
            return;
        }
        // With no home-button entries the button was never set up, so nothing moves.
        if (EntryManager.getInstance(getContext()).get(mEntryButtonId).size() <= 0) {//没有信息
            return;
        }
        View entranceButton = getView().findViewById(App.id("layout_home_entrance_button"));
        hideStatue = 1;
        // Slides the button 200 px to the right over 500 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(entranceButton, "translationX", 0f, 200f);
        objectAnimator.setDuration(500);
        objectAnimator.start();
        hideStatue = 2;
        objectAnimator.addListener(new Animator.AnimatorListener() {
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

    private Handler mHandler = new Handler();

    /**
     * Only a hidden button is brought back, and only after a 600 ms delay. The delayed task checks
     * the state again, so a new drag within the delay cancels the return. Extra idle events post
     * extra tasks, but the first one to run sets state 1 and the rest then return.
     */
    private void showEntry() {
        Log.i("ccc", "====  showEntry");
        if (hideStatue != 2) {
            return;
        }
        if (EntryManager.getInstance(getContext()).get(mEntryButtonId).size() <= 0) {//没有信息
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view may be gone by the time the delay elapses.
                if (getView() == null) {
                    return;
                }
                if (scrollState != 0 || hideStatue != 2) {//还是隐藏状态中
                    return;
                }
                hideStatue = 1;
                // Slides from 200 px back to 0 over 500 ms; hideStatue returns to 0 when it ends.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(getView().findViewById(App.id("layout_home_entrance_button")), "translationX", 200f, 0f);
                objectAnimator.setDuration(500);
                objectAnimator.start();
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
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
        }, 600L);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The message menu item opens the IM conversation screen for a logged-in user and returns
        // true. Otherwise it shows a login prompt and returns false.
        if (item.getItemId() == (R.id.base)) {
            if (UserManager.getInstance().isLogin()) {
                startActivity(ImManager.getInstance().getIMKit().getConversationActivityIntent());
                return true;
            } else {
                Toast.makeText(getContext(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onViewCreated.
        getContext().unregisterReceiver(mBroadcastReceiver);
    }


}
