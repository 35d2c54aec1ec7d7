/*
 * Hosts a sort bar (SearchSortFragment) and the GoodsFragment list as child fragments, and turns
 * search requests and sort clicks into the list's LoadParam before refreshing it. goToSearch adds
 * the last chosen sort to an incoming request, and holds the request in delayLoadParam until
 * onViewCreated has created the list. clickSort rewrites the sort and has_coupon parameters,
 * mapping sort keys through oldParams when the request carries classify_id. A receiver registered
 * in onViewCreated and removed in onDestroyView adds a banner top module once the banner entries
 * have loaded.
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
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.TaoKeBean;
import com.lf.coupon.modules.BannerModule;
import com.lf.entry.EntryManager;
import com.my.ui.BaseSearchActivity;

import java.util.HashMap;

/**
 * 此碎片参数由前面的界面传过来
 */
public class GoodsSortFragment extends Fragment implements SearchSortFragment.SortClickListener, BaseSearchActivity.LoadInterface, GoodsFragment.GoodsListener {

    private GoodsFragment mGoodsFragment;
    private SearchSortFragment mSearchSortFragment;
    /**
     * Maps sort keys from the sort bar to the values sent when the request has a classify_id, for
     * example price_asc to lowgoodprice.
     */
    private HashMap<String, String> oldParams;
    /**
     * Last sort picked through clickSort. goToSearch copies it into each new request unless it is
     * null or empty.
     */
    private String mSortType;

    /**
     * Holds a request that arrives before onViewCreated has created mGoodsFragment. It is replayed
     * once there and then cleared.
     */
    private LoadParam delayLoadParam;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only successful broadcasts for the search-result banner entry add the banner. Other
            // ids and failed loads are skipped, and any exception is swallowed.
            if (intent.getAction().equals(EntryManager.getInstance(App.mContext).getAction())) {
                try {

                    boolean status = intent.getBooleanExtra("baseloader_status", false);
                    if (!status) {//没加载成功
                        return;
                    }
                    String id = intent.getStringExtra("id");
                    if (!id.equals(getString(R.string.entry_search_result_id_tb))) {
                        return;
                    }
                    BannerModule mBannerModule = new BannerModule(R.layout.layout_search_tb_banner, getString(R.string.entry_search_result_id_tb));
                    mGoodsFragment.addTopModule(mBannerModule);
                } catch (Exception e) {
                }
            }
        }

    };
    /**
     * When true, showSort does nothing and hideSort hides the sort bar. hideFilter only sets the
     * flag, so the bar disappears on the next hideSort call.
     */
    boolean isNeedHideFilter = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goods_sort, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Fragment restoredGoods = getChildFragmentManager().findFragmentById(R.id.fragment_content);
        // Reuses a GoodsFragment restored by the child manager and adds a new one only when none
        // exists, so recreating the view does not stack a second list. The sort bar below is
        // handled the same way under the tag "tag".
        mGoodsFragment = restoredGoods instanceof GoodsFragment ? (GoodsFragment) restoredGoods : new GoodsFragment();
        //gone，不需要筛选条件,为了兼容String 转换boolean会出问题
        String show_sort = getActivity().getIntent().getStringExtra("show_sort");
        // Only the exact string "false" hides the sort bar. mSearchSortFragment then stays null,
        // which clickSort and currentShowGoods check for.
        if (!TextUtils.isEmpty(show_sort) && show_sort.equals("false")) {
            view.findViewById(R.id.fragment_sort).setVisibility(View.GONE);
        } else {
            Fragment restoredSort = getChildFragmentManager().findFragmentByTag("tag");
            mSearchSortFragment = restoredSort instanceof SearchSortFragment ? (SearchSortFragment) restoredSort : new SearchSortFragment();
            mSearchSortFragment.setSortClickListener(this);
            if (mSearchSortFragment != restoredSort) {
                getChildFragmentManager().beginTransaction().add(R.id.fragment_sort, mSearchSortFragment, "tag").commit();
            }
        }
        if (mGoodsFragment != restoredGoods) {
            getChildFragmentManager().beginTransaction().add(R.id.fragment_content, mGoodsFragment).commit();
        }
        oldParams = new HashMap<>();
        oldParams.put("total_sales_des", "sale");
        oldParams.put("tk_total_sales_des", "highpricecoupon");
        oldParams.put("highpricecoupon", "highpricecoupon");
        oldParams.put("price_asc", "lowgoodprice");
        oldParams.put("price_des", "highgoodprice");

        hideSort();
        if (delayLoadParam != null) {
            mGoodsFragment.goToLoad(delayLoadParam);
            delayLoadParam = null;
        }


        //淘宝搜索结果的横幅
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EntryManager.getInstance(App.mContext).getAction());
        // The receiver is registered before the load below is started, so the completion broadcast
        // is not missed. onDestroyView unregisters it.
        getActivity().registerReceiver(mReceiver, intentFilter);

        // With no cached entries, a load is started and the receiver adds the banner later;
        // otherwise the banner is added at once.
        if (EntryManager.getInstance(App.mContext).get(getString(R.string.entry_search_result_id_tb)).size() == 0) {
            EntryManager.getInstance(App.mContext).load(getString(R.string.entry_search_result_id_tb));
        } else {
            BannerModule mBannerModule = new BannerModule(R.layout.layout_search_tb_banner, getString(R.string.entry_search_result_id_tb));
            mGoodsFragment.addTopModule(mBannerModule);
        }
    }

    /***
     * 筛选必须要先有商品才显示
     */
    private void hideSort() {
        if (isNeedHideFilter) {
            getView().findViewById(R.id.fragment_sort).setVisibility(View.GONE);
        }
    }

    private void showSort() {
        if (!isNeedHideFilter) {
            getView().findViewById(R.id.fragment_sort).setVisibility(View.VISIBLE);
        }
    }

    public void hideFilter(){
        isNeedHideFilter =true;
    }

    public void showFilter(){
        isNeedHideFilter =false;
        showSort();
    }

    @Override
    public void goToSearch(LoadParam loadParam) {
        try {
            if (mSortType != null && !mSortType.equals("")) {
                loadParam.addParams("sort", mSortType);
            }
        } catch (Exception e) {
        }
        if (mGoodsFragment == null) {
            delayLoadParam = loadParam;
        } else {
            mGoodsFragment.goToLoad(loadParam);
        }
    }

    @Override
    public void clickSort(String sortType) {
        // The coupon toggle keeps the current sort and only sets has_coupon from the sort bar's
        // state, or "false" when there is no sort bar.
        if (sortType.equals("coupon")) {
            LoadParam loadParam = mGoodsFragment.getLoadParam();
            if (mSearchSortFragment != null && mSearchSortFragment.isHasCoupon()) {
                loadParam.addParams("has_coupon", "true");
            } else {
                loadParam.addParams("has_coupon", "false");
            }
            mGoodsFragment.onRefresh();
        } else {
            mSortType = sortType;
            LoadParam loadParam = mGoodsFragment.getLoadParam();
            // An empty key resets the request sort to "all" and clears the statistics sort label.
            if (sortType.equals("")) {
                loadParam.addParams("sort", "all");
                mGoodsFragment.setSort("");
            } else {
                // A classify_id in either the query or the post parameters switches to the
                // oldParams value, so total_sales_des is sent as sale.
                if ((loadParam.getParams().containsKey("classify_id") || loadParam.getPostParams().containsKey("classify_id"))) {
                    loadParam.addParams("sort", oldParams.get(sortType));
                } else {
                    loadParam.addParams("sort", sortType);
                }
                // The statistics label differs from the request value: total_sales_des becomes
                // num, popular becomes empty, and any other key is kept as is.
                if (sortType.equals("total_sales_des")) {
                    mGoodsFragment.setSort("num");
                } else if (sortType.equals("popular")) {
                    mGoodsFragment.setSort("");
                } else {
                    mGoodsFragment.setSort(sortType);
                }
            }
            if (mSearchSortFragment != null && mSearchSortFragment.isHasCoupon()) {
                loadParam.addParams("has_coupon", "true");
            } else {
                loadParam.addParams("has_coupon", "false");
            }
            mGoodsFragment.onRefresh();
        }
    }

    @Override
    public void currentShowGoods(Object object) {
        //有券就显示
        if (mSearchSortFragment == null) {
            return;
        }
        // Goods rows show the sort bar unless it is locked hidden, and TaoKeBean rows hide it only
        // when isNeedHideFilter is set.
        if (object instanceof GoodsBean) {
            showSort();
        } else if (object instanceof TaoKeBean) {
            hideSort();
        }
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
