/*
 * A coupon screen that extends GoodsFragment. It shows a category strip above a goods list.
 * onActivityCreated sets up the toolbar and registers a receiver for the category loader's action,
 * and only then starts loading. The receiver waits for a successful load broadcast. It then adds a
 * ClassModule built from the loaded categories, then a recommend-title module, and then asks the
 * base class to load goods. onDestroy unregisters the receiver and releases the loader.
 */
package com.my.coupon;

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

import com.lf.chat.view.MessageView;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.R;
import com.lf.coupon.fragment.GoodsFragment;
import com.lf.coupon.logic.data.LocalConsts;
import com.lf.coupon.modules.RecommendTitleModule;
import com.lf.view.tools.UnitConvert;

import org.json.JSONObject;

public class ClassFragment extends GoodsFragment implements View.OnClickListener
{
    private MessageView mMessageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.qq_activity_class, null);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader must exist before the intent filter below, because the filter uses its action
        // string.
        mAllClassifyLoader = new AllClassifyLoader(getContext());
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.base);
        mMessageView = new MessageView(getContext());
        // The MessageView becomes the action view of the first item in the inflated menu, and
        // onResume refreshes it.
        toolbar.getMenu().getItem(0).setActionView(mMessageView);
        // The search hint view is 32dp tall and centred in the toolbar. The 26dp top padding below
        // pushes the toolbar content down.
        Toolbar.LayoutParams lparams = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.MATCH_PARENT,
                UnitConvert.DpToPx(getContext(), 32));
        lparams.gravity = Gravity.CENTER;
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.addView(View.inflate(getContext(), R.layout.qq_layout_search_hint, null), lparams);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setPadding(0, UnitConvert.DpToPx(getContext(), 26), 0, 0);

        IntentFilter filter = new IntentFilter();
        filter.addAction(mAllClassifyLoader.getAction());
        // Registered before init() starts the download, so the loader's completion broadcast
        // cannot arrive unheard.
        getContext().registerReceiver(mBroadcastReceiver,
                filter);
        init();
    }


    @Override
    public void onClick(View view)
    {

    }
    public AllClassifyLoader mAllClassifyLoader;

    class AllClassifyLoader extends
            FenYeMapLoader2<ClassifyBean>
    {
        private final String CLASSIFY_URL = LocalConsts.HOST
                + "/AppConfig/classes.json";

        private AllClassifyLoader(Context context)
        {
            super(context);
            // Uses NetEnumRefreshTime.Activity as the loader's refresh setting.
            setRefreshTime(new NetRefreshBean(NetEnumRefreshTime.Activity));
        }

        @Override
        protected DownloadCheckTask initDownloadTask()
        {
            DownloadCheckTask task = new DownloadCheckTask();
            task.mIsSimple = true;
            task.mUrl = CLASSIFY_URL;
            return task;
        }

        @Override
        public ClassifyBean onParseBean(JSONObject json)
        {
            ClassifyBean bean = new ClassifyBean();
            try
            {
                bean.parseJson(json);
            } catch (Exception e)
            {
                e.printStackTrace();
                // A JSON object that fails to parse yields null instead of a bean.
                return null;
            }
            return bean;
        }

        @Override
        protected String getPageIndexNameOnWeb()
        {
            return "start_page";
        }

        @Override
        protected String getPageCountNameOnWeb()
        {
            return "size";
        }

    }

    public void init()
    {
        // Starts the load with empty parameters. The result comes back only through
        // mBroadcastReceiver.
        mAllClassifyLoader.loadResource(new LoadParam());
    }
    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return (SwipeRefreshLayout) getView().findViewById(R.id.simple_fenye_swipe);
    }

    private void loadGoods()
    {
        LoadParam param = new LoadParam();
        // Fixed material ID and source tag for the recommended goods. goToLoad is inherited from
        // GoodsFragment.
        param.addParams("material_id", "31362");
        param.addParams("from_where",
                getString(R.string.collect_home_recommend));
        goToLoad(param);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only broadcasts carrying this loader's action with "baseloader_status" true are
            // used. A missing extra counts as false.
            if (intent.getAction().equals(
                    mAllClassifyLoader.getAction())
                    && intent.getBooleanExtra(
                    "baseloader_status", false))
            {
                // Modules are added in order, categories first and then the title, so they stack
                // above the goods list. Each successful broadcast adds both modules again and
                // starts another goods load.
                ClassModule ClassModule = new ClassModule(
                        mAllClassifyLoader.get());
                addTopModule(ClassModule);
                RecommendTitleModule rTitleModule = new RecommendTitleModule(
                        R.layout.layout_class_recommend_title);
                addTopModule(rTitleModule);
                loadGoods();
            }
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();
        if (mMessageView != null)
        {
            mMessageView.refreshMsg();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registerReceiver call in onActivityCreated.
        getContext().unregisterReceiver(mBroadcastReceiver);
        mAllClassifyLoader.release();
    }

}
