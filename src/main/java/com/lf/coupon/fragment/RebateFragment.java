package com.lf.coupon.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.lf.chat.view.MessageView;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.activity.ApplyRebateActivity;
import com.lf.coupon.activity.RebateActivity;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.lf.view.tools.UnitConvert;
import com.my.m.user.UserManager;
import com.my.ui.TabFragment;
import com.my.ui.m.OrderChangeHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rebate list with three tabs: buy rebates, share rebates, and a third tab chosen by
 * CouponManager.teamSwitch(). The page and status code set beforehand pick the starting tab and
 * the filter button.
 */
public class RebateFragment extends TabListFragment {

    private MessageView mMessageView;
    private SimpleFenYeFragment3 mRebateDetailFragment;//购买返利
    private SimpleFenYeFragment3 mfriendRebateFragment;//分享返利
    private SimpleFenYeFragment3 mTeamFragment;//下线返利
    private SimpleFenYeFragment3 mUnderLineRebateFragment;//下线订单
    private LoadParam mPageSelectedParam;
    private Button mCurRebateView;
    private SimpleFenYeFragment3 mCurFragment;
    int mCurPage = 0;
    /**
     * -1 means no status filter. 0, 1 and 2 select the wait, done and expired buttons in init().
     */
    int mCurStatue = -1;//要求通过状态码加载的
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rebate_tab,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When hosted in RebateActivity, initToolbar calls init(), which sets up the pager, so it
        // has to run before setCurrentItem.
        initToolbar();

        getViewPager().setCurrentItem(mCurPage);
    }

    /**
     * Outside RebateActivity the toolbar shows the logo, message menu and search hint, and init()
     * is not called here. Inside it, the toolbar is hidden and the tabs are built at once.
     */
    public void initToolbar(){
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        if(!(getActivity() instanceof RebateActivity)) {
            toolbar.setTitle("");
            if(getContext().getPackageName().equals("com.lf.coupon")){
                toolbar.setNavigationIcon(R.drawable.main_logo_bc);
            }
            toolbar.inflateMenu(R.menu.base);

            mMessageView = new MessageView(getContext());
            toolbar.getMenu().getItem(0).setActionView(mMessageView);
            Toolbar.LayoutParams lp = new Toolbar.LayoutParams(-1, UnitConvert.DpToPx(getContext(),32));
            lp.gravity = Gravity.CENTER;
            toolbar.setContentInsetStartWithNavigation(0);
            toolbar.addView(View.inflate(getContext(), R.layout.base_layout_search_hint,null),lp);
        }else{
            toolbar.setVisibility(View.GONE);
            init();
        }
    }

    /**
     * This only takes effect if called before init(), which reads it once while building the load
     * params.
     */
    public void setCurPage(int page) {
        mCurPage = page;
    }

    public void setCurStatue(int curStatue) {
        mCurStatue = curStatue;
    }

    public MessageView getmMessageView() {
        return mMessageView;
    }

    public void setmMessageView(MessageView mMessageView) {
        this.mMessageView = mMessageView;
    }

    /**
     * This guard makes pages, params and listeners get set up at most once per instance.
     */
    public boolean isInit = false;
    /**
     * The view must already exist, because the buttons and the apply layout are found through
     * getView().
     */
    public void init(){
        if(isInit){
            return;
        }
        isInit = true;
        List<TabFragment.Page> pages = new ArrayList<>();
        {
            mRebateDetailFragment = new RebateDetailFragment();
            mfriendRebateFragment = new com.lf.coupon.fragment.ShareRebateDetailFragment();
            pages.add(new TabFragment.Page("购买返利",mRebateDetailFragment));
            pages.add(new TabFragment.Page("分享返利",mfriendRebateFragment));
        }

        String formatStr ="yyyyMMddHHmmss";
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        String currTime = format.format(new Date());
        // There is one LoadParam per page, in the same order as pages. onPageSelected indexes this
        // list by page position.
        List<LoadParam> mLoadParams = new ArrayList<>();
        {
            LoadParam param = new LoadParam();
            param.addParams("user_id", UserManager.getInstance().getUser().getId());
            // Page 0 maps the status code to order_status: 2 gives "4" (expired), 1 gives "6"
            // (done), 0 gives "2" (waiting). The filter buttons send these same values. With no
            // code, "0" is used.
            param.addParams("order_status","0");
            if(mCurPage == 0 && mCurStatue == 2){//有传入用传入的，没有就用默认的
                param.addParams("order_status","4");
            }else if(mCurPage == 0 && mCurStatue == 1){
                param.addParams("order_status","6");
            } else if(mCurPage == 0 && mCurStatue == 0){
                param.addParams("order_status","2");
            }
            mLoadParams.add(param);

            param = new LoadParam();
            param.addParams("user_id", UserManager.getInstance().getUser().getId());
            param.addParams("order_from", "分享有赏");
            param.addParams("order_status","0");
            // Page 1 passes the status code through as is, so 1 becomes order_status "1".
            if(mCurPage == 1 && mCurStatue != -1){
                param.addParams("order_status",mCurStatue+"");
            }
            mLoadParams.add(param);
        }


        // The third tab depends on the switch. TeamOrderFragment filters by "status" (-1 is all).
        // Otherwise a share-rebate list is filtered by order_from.
        if(CouponManager.teamSwitch()){
            mTeamFragment = new com.lf.coupon.fragment.TeamOrderFragment();
            pages.add(new TabFragment.Page("下线返利",mTeamFragment));

            LoadParam param = new LoadParam();
            param.addParams("user_id", UserManager.getInstance().getUser().getId());
            param.addParams("status","-1");
            mLoadParams.add(param);
        }else{
            mUnderLineRebateFragment = new com.lf.coupon.fragment.ShareRebateDetailFragment();
            pages.add(new TabFragment.Page("下线订单",mUnderLineRebateFragment));

            LoadParam param = new LoadParam();
            param.addParams("user_id", UserManager.getInstance().getUser().getId());
            param.addParams("order_from", "邀请好友");
            param.addParams("order_status","0");
            mLoadParams.add(param);
        }

        // The button matching the incoming status code is highlighted, so it agrees with the
        // params above. mCurRebateView stays null when no code was given.
        if(mCurStatue == 2){
            Button button = (Button) getView().findViewById(R.id.btn_rebate_expired);
            button.setBackgroundResource(R.drawable.button_1_bg);
            button.setTextColor(getContext().getResources().getColor(R.color.button_1_text_normal));
            mCurRebateView = button;
        }else if(mCurStatue == 1){
            Button button = (Button) getView().findViewById(R.id.btn_rebate_done);
            button.setBackgroundResource(R.drawable.button_1_bg);
            button.setTextColor(getContext().getResources().getColor(R.color.button_1_text_normal));
            mCurRebateView = button;
        }else  if(mCurStatue == 0){
            Button button = (Button) getView().findViewById(R.id.btn_wait_rebate);
            button.setBackgroundResource(R.drawable.button_1_bg);
            button.setTextColor(getContext().getResources().getColor(R.color.button_1_text_normal));
            mCurRebateView = button;
        }

        setupViewPager(pages,mLoadParams,mCurPage);
        //固定标签模式
        getTabLayout().setTabMode(1);
        getView().findViewById(R.id.layout_rebate_applylayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),ApplyRebateActivity.class);
                getActivity().startActivity(intent);
            }
        });

        getView().findViewById(R.id.btn_wait_rebate).setOnClickListener(mClickListener);
        getView().findViewById(R.id.btn_rebate_done).setOnClickListener(mClickListener);
        getView().findViewById(R.id.btn_rebate_expired).setOnClickListener(mClickListener);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mRebateDetailFragment != null){
            mRebateDetailFragment.releaseAll();
        }
        if(mfriendRebateFragment != null){
            mfriendRebateFragment.releaseAll();
        }
        if(mTeamFragment != null){
            mTeamFragment.releaseAll();
        }

    }

    /**
     * Moves the highlight to the tapped button and reloads the current page. RebateDetailFragment
     * takes order_status (wait "2", done "6", expired "4"). Every other page takes status (wait
     * "0", done "1", expired "2").
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mCurRebateView != null){
                mCurRebateView.setBackgroundResource(R.drawable.button_3_bg);
                mCurRebateView.setTextColor(getContext().getResources().getColor(R.color.module_1_text_1));
            }
            Button button = (Button)v;
            button.setBackgroundResource(R.drawable.button_1_bg);
            button.setTextColor(getContext().getResources().getColor(R.color.button_1_text_normal));
            mCurRebateView = button;
            if(v.getId() == R.id.btn_wait_rebate){
                if(mCurFragment instanceof RebateDetailFragment){
                    mCurFragment.getLoadParam().addParams("order_status","2");
                }else{
                    mCurFragment.getLoadParam().addParams("status","0");
                }
                mCurFragment.onRefresh();
            }else if(v.getId() == R.id.btn_rebate_done){
                if(mCurFragment instanceof RebateDetailFragment){
                    mCurFragment.getLoadParam().addParams("order_status","6");
                }else{
                mCurFragment.getLoadParam().addParams("status","1");
                }
                mCurFragment.onRefresh();
            }else if(v.getId() == R.id.btn_rebate_expired){
                if(mCurFragment instanceof RebateDetailFragment){
                    mCurFragment.getLoadParam().addParams("order_status","4");
                }else {
                    mCurFragment.getLoadParam().addParams("status", "2");
                }
                mCurFragment.onRefresh();
            }
        }
    };

    @Override
    public void onPageSelected(int posion) {
        // Position 0 is the buy-rebate tab, and only it shows the apply-rebate entry.
        mCurFragment = (com.lf.view.tools.SimpleFenYeFragment3)getFragment(posion);
        if(posion == 0) {
            getView().findViewById(R.id.layout_rebate_applylayout).setVisibility(View.VISIBLE);
        }else{
            getView().findViewById(R.id.layout_rebate_applylayout).setVisibility(View.GONE);
        }
        // A page that has not loaded yet has no LoadParam of its own, so the one built in init()
        // for this position is used.
        if(mCurFragment.getLoadParam() == null){
            mPageSelectedParam = getmLoadParams().get(posion);
        }else{
            mPageSelectedParam = mCurFragment.getLoadParam();
        }
        // The highlighted filter is applied to the page being shown, so it carries across tab
        // switches. With no button highlighted, the "all" values match the init() defaults.
        if(mCurRebateView == null) {
            if(mCurFragment instanceof RebateDetailFragment){
                mPageSelectedParam.addParams("order_status","0");
            }else{
                mPageSelectedParam.addParams("status","-1");
            }
        }else if(mCurRebateView.getId() == R.id.btn_wait_rebate){
            if(mCurFragment instanceof RebateDetailFragment){
                mPageSelectedParam.addParams("order_status","2");
            }else{
                mPageSelectedParam.addParams("status","0");
            }
        }else if(mCurRebateView.getId() == R.id.btn_rebate_done){
            if(mCurFragment instanceof RebateDetailFragment){
                mPageSelectedParam.addParams("order_status","6");
            }else{
            mPageSelectedParam.addParams("status","1");
            }
        }else if(mCurRebateView.getId() == R.id.btn_rebate_expired){
            if(mCurFragment instanceof RebateDetailFragment){
                mPageSelectedParam.addParams("order_status","4");
            }else {
                mPageSelectedParam.addParams("status", "2");
            }
        }
        // A page that has already loaded just refreshes. A first load goes through goToLoad after
        // a 300 ms delay posted on the pager, if the view is still there.
        if(mCurFragment.getLoadParam() != null){
            mCurFragment.onRefresh();
        }else {
            getViewPager().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() == null) return;
                    mCurFragment.goToLoad(mPageSelectedParam);
                }
            }, 300);
        }
        //清除当前页的未读数
        if(posion == 0){
            // Positions 0, 1 and 2 clear the buy, share and team unread counters.
            OrderChangeHandler.setBuyUnRead(getContext(),0);
        }else if(posion == 1){
            OrderChangeHandler.setShareUnRead(getContext(),0);
        }else if(posion == 2){
            OrderChangeHandler.setTuanUnRead(getContext(),0);
        }
    }
}
