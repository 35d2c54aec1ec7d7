/*
 * Shows the team's orders as a paged, pull-to-refresh list: the base paging fragment gets
 * TeamOrderBean pages from the loader returned by RebateTeamLoader.getInstance and renders each
 * one through MyModule. MyModule inflates one row layout per item. Its view holder fills in the
 * order number, the buyer, the order and arrival times, and a status label with a colored share
 * amount. Tapping a row opens OrderDetailActivity with the bean's fields as extras, tagged with
 * order_by "team". onDestroy runs the superclass teardown first and then calls release().
 */
package com.lf.coupon.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.activity.OrderDetailActivity;
import com.lf.coupon.logic.rebate.RebateRecord;
import com.lf.coupon.modules.CouponRVLoadModule;
import com.lf.tool.TimeFormat;
import com.lf.view.tools.RVLoadModule;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.zc.coupon.zc.loader.RebateTeamLoader;
import com.zc.coupon.zc.loader.TeamOrderBean;

import java.text.DecimalFormat;

public class TeamOrderFragment extends SimpleFenYeFragment3<TeamOrderBean> {

    private RebateRecord mCurDelRebateRecord;

    public TeamOrderFragment(){
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       // The view is inflated with no parent, so layout params on the XML root are not resolved
       // against a container. The layout must contain the simple_fenye_swipe view that
       // getSwipeRefreshLayout looks up.
       return View.inflate(getContext(), R.layout.fragment_rebate_detail, null);
    }

    @Override
    protected RVLoadModule initLoadModule() {
        return  new CouponRVLoadModule(getContext(), R.layout.layout_load);
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        // This works only once onCreateView has returned, because getView() is null before then.
        return (SwipeRefreshLayout) getView().findViewById(R.id.simple_fenye_swipe);
    }

    @Override
    public FenYeMapLoader2<TeamOrderBean> getLoader() {
        // The loader is fetched with the hosting activity on every call, so the fragment must be
        // attached when this runs.
        return RebateTeamLoader.getInstance(getActivity());
    }

    @Override
    protected BaseFenYeModule getRVModule(LoadParam setParams) {
        // Each call builds a new module that holds the given parameters, so its rows come from the
        // data for exactly that parameter set.
        MyModule myModule = new MyModule(setParams);
        return myModule;
    }

    @Override
    public void goToLoad(LoadParam loadParam) {
        super.goToLoad(loadParam);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    //  --------------module类  --------------

    public  class MyModule extends BaseFenYeModule {

        public MyModule(LoadParam setParams) {
            super(setParams);
        }

        @Override
        public RVModule<TeamOrderBean>.RVBaseViewHolder getViewHolder(ViewGroup mRecyclerView, Context mContext, int viewType) {

            // Every view type gets the same row layout, because viewType is not consulted.
            return new MySimpleViewHolder(View.inflate(getContext(), R.layout.fragment_sharereward_recycleritem_receive,null),TeamOrderBean.class);
        }

        @Override
        public void onItemClick(View v, final TeamOrderBean bean) {
            // All extras are copied from the tapped bean when it is clicked. getContext() must
            // still be non-null, so the fragment has to be attached.
            Intent intent = new Intent(getContext(), OrderDetailActivity.class);
            intent.putExtra("num",bean.getOrder_num());
            intent.putExtra("create_time",bean.getCreate_time());
            intent.putExtra("status",bean.getStatus());
            intent.putExtra("goods_name","购买者：" + bean.getBuyer_name());

            // Both money extras carry the same share amount. Appending "" turns the number into
            // its default string form, unlike the two-decimal format used for expired rows.
            intent.putExtra("wait_rebate_money",bean.getShare_money() + "");
            intent.putExtra("rebate_money",bean.getShare_money() + "");
            intent.putExtra("update_time",bean.getUpdate_time());
            intent.putExtra("user_id",bean.getClick_user_id());
            intent.putExtra("order_by","team");
            getContext().startActivity(intent);
        }

        public class MySimpleViewHolder extends RVModule<TeamOrderBean>.SimpleViewHolder {

            public MySimpleViewHolder(View itemView, Class<TeamOrderBean> modleClass) {
                super(itemView, modleClass);
            }

            @Override
            public void onBindViewHolder(TeamOrderBean itembean) {
                // The views are looked up from the held row view on every bind instead of being
                // cached in fields.
                TextView textContent = (TextView) mView.findViewById(R.id.text_content);
                TextView textTime = (TextView) mView.findViewById(R.id.text_time_2);

                textContent.setText("下单 " + TimeFormat.formatTime(itembean.getCreate_time()));
                // The update time is only set when present. An empty value clears the arrival-time
                // text.
                if (!TextUtils.isEmpty(itembean.getUpdate_time())){
                    textTime.setVisibility(View.VISIBLE);
                    textTime.setText(" － 到账" + TimeFormat.formatTime(itembean.getUpdate_time()));
                } else {
                    textTime.setText("");
                }
                // Whatever the branch above did, the arrival-time view ends up hidden here. Only
                // the status 1 branch below shows it again, so rows in other states never display
                // it.
                textTime.setVisibility(View.GONE);


                // setup subheader  省助列表的头部
                TextView goods_name = (TextView) mView.findViewById(R.id.goods_name);
                TextView buyerName = (TextView) mView.findViewById(R.id.buyer_name);

                goods_name.setText("订单号：" + itembean.getOrder_num());

                buyerName.setVisibility(View.VISIBLE);
                // These values are set on every bind, so a reused row view ends up with the buyer
                // line shown and the padding hidden, whatever it showed before.
                mView.findViewById(R.id.name_padding).setVisibility(View.GONE);
                buyerName.setText("购买者：" + itembean.getBuyer_name());



                //set item show


                TextView text_status = (TextView) mView.findViewById(R.id.text_statue);
                TextView rebate_des_text = (TextView) mView.findViewById(R.id.rebate_des_text);
                TextView rebate_money_text = (TextView) mView.findViewById(R.id.rebate_value_text);

                // setup status
                if (itembean.getStatus() == 1) {//已经到账
                    text_status.setText(getContext().getString(R.string.fragment_rebate_tab_rebatedone));
                    text_status.setTextColor(getResources().getColor(R.color.module_1_text_6));
                    // The amount is wrapped in a font tag and turned into styled text by
                    // Html.fromHtml. The raw value is concatenated in its default string form,
                    // with no rounding.
                    final String money = "<font color=\"#ed4e17\">¥" + itembean.getShare_money() + "</font>";

                    rebate_des_text.setText(getContext().getString(R.string.fragment_sharereward_recycleritem_arriveddes));
                    rebate_money_text.setText(Html.fromHtml(money));

                    textTime.setVisibility(View.VISIBLE);
                } else if (itembean.getStatus() == 0) {//未到账
                    text_status.setText(getContext().getString(R.string.fragment_rebate_tab_waitrebate));
                    text_status.setTextColor(getResources().getColor(R.color.color_green));
                    final String money = "<font color=\"#23a664\">¥" + itembean.getShare_money() + "</font>";

                    rebate_des_text.setText(getContext().getString(R.string.fragment_sharereward_recycleritem_waitdes));
                    rebate_money_text.setText(Html.fromHtml(money));

                } else {//已失效
                    text_status.setText(getContext().getString(R.string.fragment_rebate_tab_expired));
                    text_status.setTextColor(getResources().getColor(R.color.module_1_text_3));
                    // Only this branch formats to two decimals, for example 3.5 shows as ¥3.50,
                    // and wraps the amount in a strike-through tag.
                    final String money = "<font color='#999999'><s>¥" + new DecimalFormat("0.00").format(itembean.getShare_money()) + "</s></font>";

                    // This branch looks up its text by resource name through App.string, whereas
                    // the other branches use getContext().getString with a resource id.
                    rebate_des_text.setText(App.string("fragment_sharereward_recycleritem_faildes"));
                    rebate_money_text.setText(Html.fromHtml(money));

                }

            }
        }

    }

}
