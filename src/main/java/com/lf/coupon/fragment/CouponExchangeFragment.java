/*
 * Loads the list of exchangeable goods and builds tab pages from it. Once the activity is created
 * it registers a receiver for the goods loader's action and requests the list with its own
 * LoadParam. On a successful broadcast it reads the result for that same param and makes one
 * Alipay exchange page for each goods item of type "6", handing the pages to the inherited
 * setupViewPager. The receiver is unregistered in onDestroyView.
 */
package com.lf.coupon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.exchange.bean.GoodsBean;
import com.lf.exchange.tool.ExchangeGoodsLoader;
import com.lf.exchange.tool.TabFragment;

import java.util.ArrayList;
import java.util.List;

public class CouponExchangeFragment extends TabFragment {
    /**
     * The same instance is used to request and to read the result, so the lookup in the receiver
     * finds the data loaded for this request.
     */
    private LoadParam mLoadParam = new LoadParam();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exchange_fragment_tab_1, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering before the load request means the broadcast for this request reaches the
        // receiver.
        IntentFilter intentFilter = new IntentFilter(ExchangeGoodsLoader.getInstance(getContext()).getAction());
        getContext().registerReceiver(mBroadcastReceiver, intentFilter);
        ExchangeGoodsLoader.getInstance(getContext()).loadResource(mLoadParam);
    }

    @Override
    public void onDestroyView() {
        getContext().unregisterReceiver(mBroadcastReceiver);
        super.onDestroyView();
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ExchangeGoodsLoader.getInstance(getContext()).getAction().equals(intent.getAction()))
            {
                // A failed load leaves the tabs unbuilt.
                if (intent.getBooleanExtra("baseloader_status", false))
                {
                    ArrayList<GoodsBean> goodsList = ExchangeGoodsLoader.getInstance(getContext()).get(mLoadParam);
                    initTab(goodsList);
                }
            }
        }
    };

    private void initTab(ArrayList<GoodsBean> goodsList) {
        List<Page> pages = new ArrayList<Page>();
        ArrayList<CouponExchangeFragment> fiList = new ArrayList<CouponExchangeFragment>();
        for (GoodsBean bean : goodsList) {
            // Only goods of type "6" get a page; when none match, setupViewPager receives an empty
            // list.
            if ("6".equals(bean.getmType())){
                CouponAliPayFragment f1 = new CouponAliPayFragment();
                f1.setGoodsBean(bean);
                pages.add(new Page(getString(R.string.exchange_alipay), f1));
            }
        }
        setupViewPager(pages);
    }
}
