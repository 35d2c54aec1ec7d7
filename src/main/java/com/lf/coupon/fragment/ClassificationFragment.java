/*
 * Builds a category page on top of GoodsFragment. onActivityCreated sets up a toolbar with a
 * message view and a search hint, and parses the classify_list config into entry ids and their
 * spans. The first goToLoad call does not load goods; it asks EntryManager for those entries. When
 * EntryManager's broadcast comes back for the same ids, one EntryModule per id is added as a top
 * module and loadGoods calls goToLoad again, which now passes through to GoodsFragment. The isInit
 * flag is what switches goToLoad between these two paths.
 */
package com.lf.coupon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lf.app.App;
import com.lf.chat.view.MessageView;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.modules.EntryModule;
import com.lf.daguan.UploadManager;
import com.lf.entry.EntryManager;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.UnitConvert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassificationFragment extends GoodsFragment {
    private MessageView mMessageView;
    private List<String> entryList = new ArrayList<>();
    /**
     * Span for each entry id, filled together with entryList, so every listed id has a span.
     */
    private HashMap<String, Integer> spanMap = new HashMap<>();
    private boolean isInit = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Toolbar mToolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        // The logo navigation icon appears only when the app's package name is com.lf.coupon.
        if(getContext().getPackageName().equals("com.lf.coupon"))
            mToolbar.setNavigationIcon(R.drawable.main_logo_bc);
        mToolbar.inflateMenu(R.menu.base);
        mMessageView = new MessageView(getContext());
        // The message view takes the place of the first item of R.menu.base and is refreshed in
        // onResume.
        mToolbar.getMenu().getItem(0).setActionView(mMessageView);
        // The search hint view spans the toolbar's width at 32 dp high and is centered.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConvert.DpToPx(getContext(), 32));
        params.gravity = Gravity.CENTER;
        //让搜索框左边没有一部分的边距
        mToolbar.setContentInsetStartWithNavigation(0);
        mToolbar.addView(View.inflate(getContext(), R.layout.base_layout_search_hint, null), params);

        // The expected format is "id-span,id-span". For example, "12-4,15-2" gives entryList [12,
        // 15] and spanMap {12:4, 15:2}. Parsing stops at the first malformed entry, and the
        // entries before it are kept. An empty config splits to [""], which has no "-", so the
        // error event is logged and the list stays empty. A non-numeric span also stops parsing.
        String strs[] = Config.getConfig().getString("classify_list", "").split(",");
        for (String str : strs) {
            if (!str.contains("-")) {
                DataCollect.getInstance(getContext()).addEvent(getContext(), "entrylist_error", "class-" + str + "-" + strs.length);
                break;
            }
            String xxs[] = str.split("-");
            if (xxs.length != 2) {
                break;
            }
            int span;
            try {
                span = Integer.parseInt(xxs[1]);
            } catch (NumberFormatException e) {
                break;
            }
            entryList.add(xxs[0]);
            spanMap.put(xxs[0], span);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_classify, null);
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return (SwipeRefreshLayout) getView().findViewById(R.id.simple_fenye_swipe);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EntryManager.getInstance(App.mContext).getAction());
        // Registered on the context here and unregistered in onDestroy.
        getContext().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        UploadManager.getInstance(getContext()).uploadShow(getActivity().getApplicationContext());
    }

    @Override
    public void goToLoad(LoadParam loadParam) {
        // Joins the ids with commas, so [12, 15] becomes "12,15", and an empty list sends "".
        // isInit is set even then, so every later call goes to GoodsFragment.
        if (!isInit) {
            String ids = "";
            for (String classify_id : entryList) {
                if (ids.length() == 0) {
                    ids = classify_id;
                } else {
                    ids += "," + classify_id;
                }
            }
            EntryManager.getInstance(App.mContext).load(ids);
            isInit = true;
        } else {
            super.goToLoad(loadParam);
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(EntryManager.getInstance(App.mContext).getAction())) {//入口
                boolean status = intent.getBooleanExtra("baseloader_status", false);
                if (status) {
                    String ids = intent.getStringExtra("id");
                    // Replies for other id sets are ignored: the reply's id string must contain
                    // the first configured id, as "12,15" contains "12". With an empty entryList
                    // nothing is added and goods are not loaded from here.
                    if (entryList.size() > 0 && ids.contains(entryList.get(0))) {//确保是相同的类
                        for (String entry_id : entryList) {
                            EntryModule entryModule = new EntryModule(entry_id);
                            // Unboxes the span, which exists for each id in entryList.
                            entryModule.setSpan(spanMap.get(entry_id));
                            addTopModule(entryModule);
                        }
                        // Goods load only after the top modules are in place; isInit is already
                        // true, so this call reaches GoodsFragment.goToLoad.
                        loadGoods();
                    }

                }
            }
        }
    };

    private void loadGoods() {
        LoadParam loadParam = new LoadParam();
        // Sends a fixed classify_id and the main-page statistics source as query params.
        loadParam.addParams("classify_id", "344");
        loadParam.addParams("from_where", getString(R.string.statistics_click_coupon_main));
        goToLoad(loadParam);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mMessageView!=null){
            mMessageView.refreshMsg();
        }
    }
}
