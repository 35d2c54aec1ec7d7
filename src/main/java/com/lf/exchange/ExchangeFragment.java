/*
 * Fetches the list of exchangeable goods and turns it into tab pages. The receiver is registered
 * and the load started in onActivityCreated, and the receiver is unregistered in onDestroyView. On
 * a successful broadcast, the loader's data is read back with the same mLoadParam and passed to
 * initTab. initTab makes an AliPayFragment page for each goods item of type "6" and hands the
 * pages to setupViewPager from TabFragment.
 */
package com.lf.exchange;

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
import com.lf.exchange.bean.GoodsBean;
import com.lf.exchange.tool.ExchangeGoodsLoader;
import com.lf.exchange.tool.TabFragment;

import java.util.ArrayList;
import java.util.List;

import lf.com.exchangemodule.R;

public class ExchangeFragment extends TabFragment{

    /**
     * The same instance is used both to start the load and to read its result, so the two calls
     * refer to the same request.
     */
    private LoadParam mLoadParam = new LoadParam();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.exchange_fragment_tab_1, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter(ExchangeGoodsLoader.getInstance(getContext()).getAction());
        getContext().registerReceiver(mBroadcastReceiver, intentFilter);
        // 请求数据
        ExchangeGoodsLoader.getInstance(getContext()).loadResource(mLoadParam);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(mBroadcastReceiver);
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A failed load leaves the tabs unset, because only a true "baseloader_status" builds
            // pages.
            if (ExchangeGoodsLoader.getInstance(getContext()).getAction().equals(intent.getAction())) {
                boolean isLoadSuccess = intent.getBooleanExtra("baseloader_status", false);
                if (isLoadSuccess) {
                    ArrayList<GoodsBean> data = ExchangeGoodsLoader.getInstance(getContext()).get(mLoadParam);
                    initTab(data);
                }
            }
        }
    };


    private void initTab(ArrayList<GoodsBean> data) {
        List<Page> pages = new ArrayList<>();
        List<Integer> keyIds = new ArrayList<>();
        for (GoodsBean item : data) {

            // Goods of any other type are skipped. If none match, setupViewPager receives an empty
            // list.
            if ("6".equals(item.getmType())) {
                AliPayFragment f1;
                f1 = new AliPayFragment();
                // Set before the page is shown, because AliPayFragment.onStart reads the goods id
                // to request its detail.
                f1.setGoodsBean(item);
                Page p1 = new Page(getString(R.string.exchange_alipay), f1);
                pages.add(p1);
            }
        }

        setupViewPager(pages);

    }


}
