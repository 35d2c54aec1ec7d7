/*
 * Hosts two child fragments: an optional sort bar (a SearchSortFragment, created as
 * JDSearchSortFragment) above a JDGoodsFragment list. On recreation it reuses the children the
 * child fragment manager restored instead of adding duplicates. Sort keys from the bar are turned
 * into load params in setSortParams. Requests carrying classify_id get a single "sort" value from
 * oldParams, while other requests get a sortName/sort pair. clickSort applies a sort and refreshes
 * the list, and goToSearch reapplies the remembered sort before loading. A banner top module is
 * added to the list once entry data for the search-result id is available, either at once or when
 * the EntryManager broadcast reports it loaded.
 */
package com.lf.coupon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.modules.BannerModule;
import com.lf.entry.EntryManager;
import com.my.ui.BaseSearchActivity;

import java.util.HashMap;

public class JDGoodsSortFragment extends Fragment implements SearchSortFragment.SortClickListener, BaseSearchActivity.LoadInterface, GoodsFragment.GoodsListener {

    private JDGoodsFragment mGoodsFragment;
    /**
     * The last sort key clicked other than "coupon". goToSearch reapplies it to each new search.
     */
    private String mSortType;
    private SearchSortFragment mSearchSortFragment;
    /**
     * Maps sort keys to the single "sort" value used for classify_id requests. For example,
     * "price_asc" maps to "lowgoodprice".
     */
    private HashMap<String, String> oldParams;
    private HashMap<String, String> pddParams;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts with other actions. Only a successful load whose id is the
            // search-result id adds the banner. Any exception here, such as a missing id extra, is
            // caught and the banner is skipped.
            if (!intent.getAction().equals(EntryManager.getInstance(App.mContext).getAction())) {
                return;
            }
            try {
                if (intent.getBooleanExtra("baseloader_status", false)) {
                    String id = intent.getStringExtra("id");
                    if (!id.equals(getString(R.string.entry_search_result_id_jd))) {
                        return;
                    }
                    BannerModule mBannerModule = new BannerModule(R.layout.layout_search_jd_banner, getString(R.string.entry_search_result_id_jd));
                    mGoodsFragment.addTopModule(mBannerModule);
                }
            } catch (Exception ex) {

            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_goods_sort, null);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation, the restored goods fragment is reused and not added a second time, so
        // the container never holds two lists.
        Fragment restoredGoods = getChildFragmentManager().findFragmentById(R.id.fragment_content);
        boolean goodsRestored = restoredGoods instanceof JDGoodsFragment;
        mGoodsFragment = goodsRestored ? (JDGoodsFragment) restoredGoods : new JDGoodsFragment();

        // When show_sort is "false", the sort container is hidden and no sort fragment exists.
        // mSearchSortFragment then stays null, and every coupon flag falls back to "0" or "false".
        String show_sort = getActivity().getIntent().getStringExtra("show_sort");
        if (!TextUtils.isEmpty(show_sort) && show_sort.equals("false")) {
            view.findViewById(R.id.fragment_sort).setVisibility(View.GONE);
        } else {

            Fragment restoredSort = getChildFragmentManager().findFragmentByTag("tag");
            // A recreated child is a new instance, so the listener has to be attached again.
            if (restoredSort instanceof SearchSortFragment) {
                mSearchSortFragment = (SearchSortFragment) restoredSort;
                mSearchSortFragment.setSortClickListener(this);
            } else {
                mSearchSortFragment = new JDSearchSortFragment();
                mSearchSortFragment.setSortClickListener(this);
                getChildFragmentManager().beginTransaction().add(R.id.fragment_sort, mSearchSortFragment, "tag").commit();
            }
        }
        if (!goodsRestored) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment_content, mGoodsFragment)
                    .commit();
        }

        oldParams = new HashMap<>();
        oldParams.put("total_sales_des", "sale");
        oldParams.put("tk_total_sales_des", "highpricecoupon");
        oldParams.put("highpricecoupon", "highpricecoupon");
        oldParams.put("price_asc", "lowgoodprice");
        oldParams.put("price_des", "highgoodprice");


        pddParams = new HashMap<>();
        pddParams.put("total_sales_des", "inOrderCount30Days");
        pddParams.put("highpricecoupon", "commissionShare");
        pddParams.put("price_asc", "asc");
        pddParams.put("price_des", "desc");

        // Applies a hideFilter call made before the view existed.
        if (isNeedHideFilter) {
            getView().findViewById(R.id.fragment_sort).setVisibility(View.GONE);
        }

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(EntryManager.getInstance(App.mContext).getAction());
        // Registered on the activity here and unregistered in onDestroyView, matching the view's
        // lifetime.
        getActivity().registerReceiver(mReceiver, mFilter);

        // If entries for the search-result id are already cached, the banner is added now.
        // Otherwise a load is started and the receiver adds the banner when it finishes.
        if (EntryManager.getInstance(App.mContext).get(getString(R.string.entry_search_result_id_jd)).size() == 0) {
            EntryManager.getInstance(App.mContext).load(getString(R.string.entry_search_result_id_jd));
        } else {
            BannerModule mBannerModule = new BannerModule(R.layout.layout_search_jd_banner, getString(R.string.entry_search_result_id_jd));
            mGoodsFragment.addTopModule(mBannerModule);
        }
    }


    @Override
    public void goToSearch(LoadParam loadParam) {
        try {
            // A sort is applied only after one was clicked. Any exception is swallowed, so the
            // load always goes ahead.
            if (mSortType != null && !mSortType.equals("")) {
                setSortParams(loadParam, mSortType);
            }
        } catch (Exception ex) {
        }
        mGoodsFragment.goToLoad(loadParam);
    }

    /**
     * Example: "price_asc" without classify_id sets sortName "price" and sort "asc", and passes
     * "price_asc" to the list as its sort label. With classify_id, it sets sort "lowgoodprice"
     * instead. "total_sales_des" becomes the label "num". A null or empty key clears both sortName
     * and sort. "coupon" only sets the coupon flags.
     */
    public void setSortParams(LoadParam loadParam, String sort) {
        if (sort == null) {
            sort = "";
        }
        // The coupon flag is taken from the bar's coupon state before any sort handling.
        if (mSearchSortFragment != null) {
            if (mSearchSortFragment.isHasCoupon()) {
                loadParam.addParams("isCoupon", "1");
            } else {
                loadParam.addParams("isCoupon", "0");
            }
        }
        if (sort.equals("coupon")) {
            //获取帅选条件
            if (loadParam.getParams().containsKey("classify_id") || loadParam.getPostParams().containsKey("classify_id")) {
                if (mSearchSortFragment != null && mSearchSortFragment.isHasCoupon()) {
                    loadParam.addParams("has_coupon", "true");
                } else {
                    loadParam.addParams("has_coupon", "false");
                }
            } else {
                if (mSearchSortFragment != null && mSearchSortFragment.isHasCoupon()) {
                    loadParam.addParams("isCoupon", "1");
                } else {
                    loadParam.addParams("isCoupon", "0");
                }
            }
        } else if (sort.equals("")) {
            loadParam.addParams("sortName", "");
            loadParam.addParams("sort", "");
            mGoodsFragment.setSort("");
        } else {
            //获取帅选条件
            if (loadParam.getParams().containsKey("classify_id") || loadParam.getPostParams().containsKey("classify_id")) {
                loadParam.addParams("sort", oldParams.get(sort));
            } else {
                // Keys outside these four add no sortName or sort, so earlier values in the params
                // remain.
                if (sort.equals("total_sales_des")) {
                    loadParam.addParams("sortName", "inOrderCount30Days");
                    loadParam.addParams("sort", "desc");
                } else if (sort.equals("highpricecoupon")) {
                    loadParam.addParams("sortName", "commissionShare");
                    loadParam.addParams("sort", "desc");
                } else if (sort.equals("price_asc")) {
                    loadParam.addParams("sortName", "price");
                    loadParam.addParams("sort", "asc");
                } else if (sort.equals("price_des")) {
                    loadParam.addParams("sortName", "price");
                    loadParam.addParams("sort", "desc");
                }
            }
            //商品点击效果
            if (sort.equals("total_sales_des")) {
                mGoodsFragment.setSort("num");
            } else if (sort.equals("popular")) {
                mGoodsFragment.setSort("");
            } else {
                mGoodsFragment.setSort(sort);
            }
        }
    }

    @Override
    public void clickSort(String sort) {
        // "coupon" toggles a filter rather than choosing an order, so it never replaces the
        // remembered sort.
        if (!sort.equals("coupon")) {
            mSortType = sort;
        }
        LoadParam loadParam = mGoodsFragment.getLoadParam();
        setSortParams(loadParam, sort);

        //获取帅选条件
        if (loadParam.getParams().containsKey("classify_id") || loadParam.getPostParams().containsKey("classify_id")) {
            if (mSearchSortFragment != null && mSearchSortFragment.isHasCoupon()) {
                loadParam.addParams("has_coupon", "true");
            } else {
                loadParam.addParams("has_coupon", "false");
            }
        } else {
            if (mSearchSortFragment != null && mSearchSortFragment.isHasCoupon()) {
                loadParam.addParams("isCoupon", "1");
            } else {
                loadParam.addParams("isCoupon", "0");
            }
        }
        mGoodsFragment.onRefresh();
    }


    @Override
    public void onDestroyView() {
        // Unregistered before super so the receiver never outlives the view it updates.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    boolean isNeedHideFilter = false;

    /**
     * Only sets the flag. It takes effect when onViewCreated runs.
     */
    public void hideFilter() {
        isNeedHideFilter = true;
    }

    /**
     * Clears the flag and shows the bar at once, which needs the view to exist.
     */
    public void showFilter() {
        isNeedHideFilter = false;
        showSort();
    }

    private void showSort() {
        if (!isNeedHideFilter) {
            getView().findViewById(R.id.fragment_sort).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void currentShowGoods(Object object) {

    }
}
