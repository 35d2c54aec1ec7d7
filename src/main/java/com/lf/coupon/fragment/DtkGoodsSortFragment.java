/*
 * Builds a search results screen from two child fragments: a sort bar (DtkSearchSortFragment) and
 * the goods list (DtkGoodsFragment). Sort clicks are turned into a numeric "sort" parameter on the
 * list's LoadParam, and the list is then refreshed. goToSearch reuses the last sort value and
 * holds the request until the list exists. A broadcast receiver, registered in onViewCreated and
 * removed in onDestroyView, adds a banner above the list when the banner entry finishes loading.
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

public class DtkGoodsSortFragment extends Fragment implements DtkSearchSortFragment.SortClickListener, BaseSearchActivity.LoadInterface
        ,GoodsFragment.GoodsListener{


    private DtkSearchSortFragment mSearchSortFragment;
    private DtkGoodsFragment mGoodsFragment;
    /**
     * Holds a search that arrived before onViewCreated created the list; it is replayed and
     * cleared there.
     */
    private LoadParam delayLoadParam;
    private String mSortType;
    // The sort value (0, 2, 4, 5 or 6) clickSort last sent; a new search sends it again.
    private String mSortValue;
    //旧版本排序HashMap
    private HashMap<String, String> oldParams;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a successful load of the banner entry id adds a banner. Other entry ids and
            // failed loads are ignored.
            if (intent.getAction().equals(EntryManager.getInstance(App.mContext).getAction())) {
                try {
                    if (intent.getBooleanExtra("baseloader_status", false)) {
                        String id = intent.getStringExtra("id");
                        if(id.equals(getString(R.string.entry_search_result_id_tb))){
                            BannerModule module = new BannerModule(R.layout.layout_search_tb_banner,getString(R.string.entry_search_result_id_tb));
                            mGoodsFragment.addTopModule(module);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goods_sort,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        {

            // Child fragments restored after recreation are reused and not added a second time.
            // The list is found by its container id and the sort bar by the tag "tag".
            Fragment restoredGoods = getChildFragmentManager().findFragmentById(R.id.fragment_content);
            mGoodsFragment = restoredGoods instanceof DtkGoodsFragment ? (DtkGoodsFragment) restoredGoods : new DtkGoodsFragment();

            String extra = getActivity().getIntent().getStringExtra("show_sort");
            // When show_sort is "false", no sort fragment is created. mSearchSortFragment then
            // stays null, and currentShowGoods does nothing.
            if(!TextUtils.isEmpty(extra) && extra.equals("false")){
                view.findViewById(R.id.fragment_sort).setVisibility(View.GONE);
            }else {
                Fragment restoredSort = getChildFragmentManager().findFragmentByTag("tag");
                mSearchSortFragment = restoredSort instanceof DtkSearchSortFragment ? (DtkSearchSortFragment) restoredSort : new DtkSearchSortFragment();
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

            // This hides the bar only if hideFilter was already called before the view was
            // created.
            hideSort();//初始化隐藏一下   根据mGoodsFragment的currentShowGoods中返回下次是否显示

            if (delayLoadParam != null) {
                mGoodsFragment.goToLoad(delayLoadParam);
                delayLoadParam = null;
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(EntryManager.getInstance(App.mContext).getAction());
            getActivity().registerReceiver(mReceiver, filter);

            // If the banner entry is not cached yet, a load is started and the receiver adds the
            // banner when it arrives. Otherwise the banner is added at once.
            if (EntryManager.getInstance(App.mContext).get(getString(R.string.entry_search_result_id_tb)).size() == 0) {
                EntryManager.getInstance(App.mContext).load(getString(R.string.entry_search_result_id_tb));
            }else {
                BannerModule module = new BannerModule(R.layout.layout_search_tb_banner,getString(R.string.entry_search_result_id_tb));
                mGoodsFragment.addTopModule(module);
            }
        }
    }
    /**
     * When true, this flag allows only hiding the sort bar; when false, it allows only showing it.
     * hideFilter just sets the flag, which takes effect at the next hideSort call.
     */
    boolean isNeedHideFilter = false;
    private void hideSort(){
        if(isNeedHideFilter){
            getView().findViewById(R.id.fragment_sort).setVisibility(View.GONE);
        }
    }
    private void showSort(){
        if(!isNeedHideFilter){
            getView().findViewById(R.id.fragment_sort).setVisibility(View.VISIBLE);
        }
    }
    public void hideFilter(){
        isNeedHideFilter = true;
    }
    public void showFilter(){
        isNeedHideFilter = false;
        showSort();
    }


    @Override
    public void goToSearch(final LoadParam param) {
        try {
            // A new search keeps the order the user last picked. For example, after "price_asc"
            // every later search carries sort=6.
            if (mSortValue != null) {
                param.addParams("sort", mSortValue);
            }
        } catch (Exception e) {

        }
        if (mGoodsFragment == null) {
            delayLoadParam = param;
        } else {
            mGoodsFragment.goToLoad(param);
        }
    }

    @Override
    public void clickSort(String sort) {
        mSortType = sort;
        LoadParam loadParam = mGoodsFragment.getLoadParam();
        if (sort.equals("")) {
            loadParam.addParams("sort", "0");
            mGoodsFragment.setSort("");
        } else {
            if (sort.equals("total_sales_des")) {
                loadParam.addParams("sort", "2");
            } else if (sort.equals("highpricecoupon")) {
                loadParam.addParams("sort", "4");
            } else if (sort.equals("price_asc")) {
                loadParam.addParams("sort", "6");
            } else if (sort.equals("price_des")) {
                loadParam.addParams("sort", "5");
            }
            // Sets the statistics label that DtkGoodsFragment adds to click events: "num" for
            // sales, "" for popular, and the raw sort name otherwise.
            if (sort.equals("total_sales_des")) {
                mGoodsFragment.setSort("num");
            } else if (sort.equals("popular")) {
                mGoodsFragment.setSort("");
            } else {
                mGoodsFragment.setSort(sort);
            }

        }
        mSortValue = loadParam.getParams().get("sort");
        mGoodsFragment.onRefresh();
    }

    @Override
    public void currentShowGoods(Object item) {
        if(mSearchSortFragment == null){
            return;
        }
        if(item instanceof GoodsBean){
            showSort();
        }else if(item instanceof TaoKeBean){
            hideSort();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver that onViewCreated registered, before the view goes away, so a
        // late broadcast cannot reach a fragment whose view has been destroyed.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
