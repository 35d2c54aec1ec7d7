/*
 * Hosts a sort bar and a PddGoodsFragment list as child fragments and turns sort keys chosen in
 * the bar into request parameters on the list's LoadParam. Every sort key is written as
 * "sort_type" with a numeric code, or as "sort" with a word code when the query has a classify_id.
 * The coupon toggle becomes with_coupon or has_coupon by the same classify_id test. A broadcast
 * receiver, registered with the view and removed with it, adds a banner above the goods once the
 * matching entry data is loaded.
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

public class PddGoodsSortFragment extends Fragment implements SearchSortFragment.SortClickListener,
        BaseSearchActivity.LoadInterface, GoodsFragment.GoodsListener {
    private SearchSortFragment mSearchSortFragment;
    private PddGoodsFragment mGoodsFragment;
    private HashMap<String, String> oldParams, pddParams;
    /**
     * Last sort key other than "coupon", reapplied to each new search in goToSearch.
     */
    private String mSortType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goods_sort, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Fragment restoredGoods = getChildFragmentManager().findFragmentById(R.id.fragment_content);
        // Reuses children restored by the child fragment manager so a recreated view does not add
        // a second copy of either fragment.
        mGoodsFragment = restoredGoods instanceof PddGoodsFragment ? (PddGoodsFragment) restoredGoods : new PddGoodsFragment();
        String showSort = getActivity().getIntent().getStringExtra("show_sort");
        // The "show_sort" extra equal to "false" hides the sort bar and skips creating it, leaving
        // mSearchSortFragment null; setSortParams and clickSort check for that.
        if (!TextUtils.isEmpty(showSort) && showSort.equals("false")) {
            View v = view.findViewById(R.id.fragment_sort);
            v.setVisibility(View.GONE);
        } else {
            Fragment restoredSort = getChildFragmentManager().findFragmentByTag("tag");
            mSearchSortFragment = restoredSort instanceof SearchSortFragment ? (SearchSortFragment) restoredSort : new SearchSortFragment();
            // The listener is set again even on a restored sort fragment, because the old instance
            // of this parent is gone.
            mSearchSortFragment.setSortClickListener(this);
            if (mSearchSortFragment != restoredSort) {
                getChildFragmentManager().beginTransaction()
                        .add(R.id.fragment_sort, mSearchSortFragment, "tag")
                        .commit();
            }
        }
        if (mGoodsFragment != restoredGoods) {
            getChildFragmentManager().beginTransaction().add(R.id.fragment_content, mGoodsFragment).commit();
        }
        // Word sort codes, used when the request carries a classify_id; for example "price_asc"
        // becomes sort "lowgoodprice".
        oldParams = new HashMap<>();
        oldParams.put("total_sales_des", "sale");
        oldParams.put("tk_total_sales_des", "highpricecoupon");
        oldParams.put("highpricecoupon", "highpricecoupon");
        oldParams.put("price_asc", "lowgoodprice");
        oldParams.put("price_des", "highgoodprice");

        // Numeric sort codes, used when there is no classify_id; for example "price_asc" becomes
        // sort_type "9", and the empty key uses "all", which is "0".
        pddParams = new HashMap<>();
        pddParams.put("total_sales_des", "6");
        pddParams.put("highpricecoupon", "8");
        pddParams.put("price_asc", "9");
        pddParams.put("price_des", "10");
        pddParams.put("all", "0");
        // hideFilter called before the view existed only set the flag, so it is applied here.
        if (isNeedHideFilter) {
            getView().findViewById(R.id.fragment_sort).setVisibility(View.GONE);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(EntryManager.getInstance(App.mContext).getAction());

        // Registered on the activity, so it must be unregistered in onDestroyView.
        getActivity().registerReceiver(mReceiver, filter);
        // With no entries cached yet a load is started and the receiver adds the banner when it
        // finishes; otherwise the banner is added right away.
        if (EntryManager.getInstance(App.mContext).get(getString(R.string.entry_search_result_id_pdd)).size() == 0) {
            EntryManager.getInstance(App.mContext).load(getString(R.string.entry_search_result_id_pdd));
        } else {
            BannerModule module = new BannerModule(R.layout.layout_search_pdd_banner, getString(R.string.entry_search_result_id_pdd));
            mGoodsFragment.addTopModule(module);
        }
    }

    @Override
    public void currentShowGoods(Object object) {

    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(EntryManager.getInstance(App.mContext).getAction())) {
                try {
                    boolean status = intent.getBooleanExtra("baseloader_status", false);
                    if (status) {
                        String id = intent.getStringExtra("id");
                        // The entry action is shared, so broadcasts for other entry ids are
                        // ignored.
                        if (!id.equals(getString(R.string.entry_search_result_id_pdd))) {
                            return;
                        }
                        BannerModule module = new BannerModule(R.layout.layout_search_pdd_banner, getString(R.string.entry_search_result_id_pdd));
                        mGoodsFragment.addTopModule(module);
                    }
                } catch (Exception e) {

                }
            }
        }
    };

    boolean isNeedHideFilter = false;

    public void hideFilter() {
        // Only sets the flag; a view already shown keeps its sort bar visible until onViewCreated
        // runs again.
        isNeedHideFilter = true;
    }

    public void showFilter() {
        isNeedHideFilter = false;
        // Needs the view to exist, since showSort reads getView() directly.
        showSort();
    }

    private void showSort() {
        if (isNeedHideFilter) {
            return;
        }
        View fragment = getView().findViewById(R.id.fragment_sort);
        fragment.setVisibility(View.VISIBLE);

    }

    @Override
    public void goToSearch(LoadParam loadParam) {
        try {
            // Only a stored sort key is reapplied; with none, the search goes out with whatever
            // sort parameters it already has.
            if (mSortType != null && !mSortType.equals("")) {
                setSortParams(loadParam, mSortType);
            }
        } catch (Exception e) {

        }

        mGoodsFragment.goToLoad(loadParam);
    }

    public void setSortParams(LoadParam loadParam, String sortType) {
        if (sortType == null) {
            sortType = "";
        }
        // Sets with_coupon from the sort bar's coupon toggle before any sort-specific parameters.
        if (mSearchSortFragment != null) {
            if (mSearchSortFragment.isHasCoupon()) {
                loadParam.addParams("with_coupon", "true");
            } else {
                loadParam.addParams("with_coupon", "false");
            }
        }
        // With a classify_id the coupon filter goes as has_coupon, which
        // PddGoodsFragment.loadNoData may later reset to "false".
        if (sortType.equals("coupon")){
            if (!loadParam.getParams().containsKey("classify_id") && !loadParam.getPostParams().containsKey("classify_id")) {
                if (mSearchSortFragment != null && mSearchSortFragment.isHasCoupon()) {
                    loadParam.addParams("with_coupon", "true");
                } else {
                    loadParam.addParams("with_coupon", "false");
                }
            } else {
                if (mSearchSortFragment != null && mSearchSortFragment.isHasCoupon()) {
                    loadParam.addParams("has_coupon", "true");
                } else {
                    loadParam.addParams("has_coupon", "false");
                }
            }
        } else if (sortType.equals("")) {
            // The empty key means the default order: sort "all" with sort_type "0".
            loadParam.addParams("sort", "all");
            loadParam.addParams("sort_type", pddParams.get("all"));
            mGoodsFragment.setSort("");
        }else {
            if (!loadParam.getParams().containsKey("classify_id") && !loadParam.getPostParams().containsKey("classify_id")) {
                loadParam.addParams("sort_type", pddParams.get(sortType));
            } else {
                loadParam.addParams("sort", oldParams.get(sortType));
            }
            // Sets the statistics label: total_sales_des is logged as "num", popular as empty, and
            // any other key as itself.
            if (sortType.equals("total_sales_des")) {
                mGoodsFragment.setSort("num");
            } else if (sortType.equals("popular")) {
                mGoodsFragment.setSort("");
            } else {
                mGoodsFragment.setSort(sortType);
            }
        }
    }

    @Override
    public void clickSort(String sortType) {
        // The coupon toggle does not replace the stored sort key, so a later search keeps the last
        // real sort.
        if (!sortType.equals("coupon")) {
            mSortType = sortType;

        }
        // Edits the list fragment's own LoadParam, so onRefresh below queries with the new values.
        LoadParam loadParam = mGoodsFragment.getLoadParam();
        setSortParams(loadParam, sortType);
        if (!loadParam.getParams().containsKey("classify_id") && !loadParam.getPostParams().containsKey("classify_id")) {
            if (mSearchSortFragment != null && mSearchSortFragment.isHasCoupon()) {
                loadParam.addParams("with_coupon", "true");
            } else {
                loadParam.addParams("with_coupon", "false");
            }
        } else {
            if (mSearchSortFragment != null && mSearchSortFragment.isHasCoupon()) {
                loadParam.addParams("has_coupon", "true");
            } else {
                loadParam.addParams("has_coupon", "false");
            }
        }

        mGoodsFragment.onRefresh();
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onViewCreated; unregistering here stops banners being added
        // to a destroyed view.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
