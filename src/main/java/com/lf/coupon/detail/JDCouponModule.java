/*
 * Builds the coupon and rebate block of a JD goods detail page: the first coupon's amount and
 * validity, the estimated rebate text and an optional team-rebate hint. Tapping the coupon area
 * asks JDUrlCallBackLoader for a click URL for the material and, on success, opens it through
 * OpenJDManager. Tapping either rebate area shows a bottom popup explaining the rebate. The popup
 * dims the activity window while shown and restores it on dismiss. The rebate text view is kept in
 * a field so refresh can rewrite it after the current rebate coupon changes.
 */
package com.lf.coupon.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.RebateCouponManager;
import com.lf.coupon.logic.goods.JDUrlCallBackLoader;
import com.lf.coupon.logic.goods.OpenJDManager;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.RVNoDataModule;
import com.my.ui.m.IncomeUtils;
import com.zc.coupon.zc.loader.TeamBean;
import com.zc.coupon.zc.loader.TeamInfoLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import jd.sdk.tool.bean.JDCouponBean;
import jd.sdk.tool.bean.JDGoodsBean;

public class JDCouponModule extends RVNoDataModule {

    private JDGoodsBean mGoodsBean;
    private Activity mActivity;
    /**
     * Rebate text view of the most recently built view; null until initView runs, and refresh
     * writes only to it.
     */
    private TextView coupon_rebate;

    public JDCouponModule(Activity acvitity, int layoutID, JDGoodsBean goodsBean) {
        super(layoutID);
        mGoodsBean = goodsBean;
        mActivity = acvitity;
    }

    /**
     * Asynchronous: the loader reports through onloadOver, only a successful load opens a link,
     * and failures are ignored.
     */
    private void openJD(String materialId, String couponUrl) {
        JDUrlCallBackLoader accebss = new JDUrlCallBackLoader(mActivity, new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean success, String msg, HashMap<String, String> params, BaseCallBackLoader loader) {
                if (success) {
                    String url = ((JDUrlCallBackLoader) loader).getClickURL();
                    OpenJDManager.getInstance().open(mActivity, url);
                }
            }
        });
        HashMap<String, String> param = new HashMap<>();
        param.put("materialId", materialId);
        // An empty or null coupon link is left out of the request entirely, so the loader gets
        // only the material id and the position.
        if (!TextUtils.isEmpty(couponUrl)) {
            param.put("couponUrl", couponUrl);
        }

        // The key comes from the position_name string resource, and the promoted position is sent
        // in its string form.
        param.put(mActivity.getString(R.string.position_name), mGoodsBean.getPromoted_position() + "");
        accebss.loadWithParams(param);
    }

    @Override
    public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
        // Each holder gets a freshly inflated and fully populated view; nothing is rebound later.
        return new MyRVBaseViewHolder(initView(parent, context));
    }

    public View initView(ViewGroup parent, final Context context) {
        View view = LayoutInflater.from(context).inflate(mLayoutId, parent, false);

        // Only the first coupon is used. Without coupons, both coupon layouts are hidden and the
        // standalone rebate layout is shown.
        if (mGoodsBean.getCouponInfo().getCouponList().size() > 0) {
            // Coupon entries are JSON strings that fastjson parses into JDCouponBean.
            JDCouponBean bean = JSON.parseObject(mGoodsBean.getCouponInfo().getCouponList().get(0), JDCouponBean.class);
            ((TextView) view.findViewById(R.id.tv_coupon_value)).setText(bean.getDiscount() + "");
            // Start and end are passed to Date as millisecond timestamps and shown as
            // year-month-day in the device time zone, joined by "~".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date start = new Date(bean.getUseStartTime());
            Date end = new Date(bean.getUseEndTime());
            ((TextView) view.findViewById(R.id.tv_useduration)).setText("有效期:" + sdf.format(start) + "~" + sdf.format(end));
        } else {
            view.findViewById(R.id.layout_coupon).setVisibility(View.GONE);
            view.findViewById(R.id.layout_coupon_all).setVisibility(View.GONE);
            view.findViewById(R.id.layout_rebate).setVisibility(View.VISIBLE);
        }

        TextView rebate = ((TextView) view.findViewById(R.id.tv_rebate_value));
        // Replaces every "x" in the layout's text with the rebate amount.
        rebate.setText(rebate.getText().toString().replace("x", mGoodsBean.getRebate_money() + ""));

        view.findViewById(R.id.layout_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCollect.getInstance(context).addEvent(context, context.getString(R.string.statistics_new_click_jdcoupon), "coupon_details");

                // The coupon list is checked again at click time. If parsing the first coupon
                // fails, the material is still opened, just without a coupon link.
                if (mGoodsBean.getCouponInfo().getCouponList().size() > 0) {
                    try {
                        JDCouponBean bean = JSON.parseObject(mGoodsBean.getCouponInfo().getCouponList().get(0), JDCouponBean.class);
                        openJD(mGoodsBean.getMaterialUrl(), bean.getLink());
                    } catch (Exception e) {
                        openJD(mGoodsBean.getMaterialUrl(), null);

                    }

                } else {
                    openJD(mGoodsBean.getMaterialUrl(), null);
                }
            }
        });
        // Both rebate areas log the same event and toggle the same popup.
        view.findViewById(R.id.layout_rebate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCollect.getInstance(context).addEvent(context, context.getString(R.string.statistics_new_coupon_jddetails), "details_rewards");
                showSharePopWindow();
            }
        });

        view.findViewById(R.id.layout_coupon_rebate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCollect.getInstance(context).addEvent(context, context.getString(R.string.statistics_new_coupon_jddetails), "details_rewards");
                showSharePopWindow();
            }
        });

        // At least one integer digit and at most two decimals: 1.5 formats as "1.5" and 3.456 as
        // "3.46".
        DecimalFormat format = new DecimalFormat("##################0.##");

        // Same view as the rebate text above; kept so refresh can rewrite it, and the HTML text
        // set next replaces the placeholder result.
        coupon_rebate = ((TextView) view.findViewById(R.id.tv_rebate_value));

        // With a positive current rebate coupon value, a "+多返券" part is appended. For example,
        // rebate 3.2 and coupon value 1.5 give "收货预估返利¥3.2+多返券¥1.5", with both amounts in red
        // through the font tags that Html.fromHtml renders.
        if (RebateCouponManager.getInstance().getCurRebateCouponValue() > 0) {
            String afterConcpon = "收货预估返利" + "<font color='#FF0000'>" + "¥" + mGoodsBean.getRebate_money() + "</font>" + "+多返券<font color='#FF0000'>¥" + format.format(RebateCouponManager.getInstance().getCurRebateCouponValue()) + "</font>";
            coupon_rebate.setText(Html.fromHtml(afterConcpon));
        } else {
            String afterConcpon = "收货预估返利" + "<font color='#FF0000'>" + "¥" + mGoodsBean.getRebate_money() + "</font>";
            coupon_rebate.setText(Html.fromHtml(afterConcpon));
        }

        // Any exception in the team block is swallowed, leaving the team views as far as they were
        // filled.
        try {
            // The team hint shows only when the team switch is on and the loaded team info is null
            // or has no team id; otherwise layout_zc_tuan is hidden.
            if (CouponManager.teamSwitch()) {

                TeamBean teamBean = (TeamBean) TeamInfoLoader.getInstance(context).get();
                View teamView = view.findViewById(R.id.layout_zc_tuan);
                if (teamBean == null || TextUtils.isEmpty(teamBean.getTeam_id())) {

                    //未加入团队时，显示组队返利说明
                    ((TextView) view.findViewById(R.id.tv_tuan)).setText("了解详情");
                    // The team estimate is the rebate scaled by 1.18, converted to hundredths and
                    // truncated to int, then passed to IncomeUtils.divide100. That result replaces
                    // "x" in the team_rebate_des resource.
                    String des = context.getString(R.string.team_rebate_des).replace("x", "" + IncomeUtils.divide100((int) (mGoodsBean.getRebate_money() * 1.18 * 100)));
                    ((TextView) view.findViewById(R.id.tv_tuan_rebate)).setText(des);
                    teamView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens help with the value App.string returns for url_tuan_rc_power.
                            CouponManager.openHelp(context, App.string("url_tuan_rc_power"));
                        }
                    });
                } else {

                    view.findViewById(R.id.layout_zc_tuan).setVisibility(View.GONE);
                }
            } else {
                view.findViewById(R.id.layout_zc_tuan).setVisibility(View.GONE);

            }


        } catch (Exception e) {

        }


        return view;
    }

    /**
     * 弹框关闭监听
     */
    PopupWindow.OnDismissListener mPopWindowDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            recoverSharePopWindow();
        }
    };

    /**
     * Rebate explanation popup, built on first use and reused afterwards.
     */
    private PopupWindow mItemPropsPop;

    /**
     * A tap while the popup is showing dismisses it instead of opening a second one.
     */
    private void showSharePopWindow() {
        if (mItemPropsPop == null) {
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            WindowManager windowManager = mActivity.getWindow().getWindowManager();
            windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);

            //创建弹框视图
            View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_goods_detail_rebate_pop, null);
            view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemPropsPop.dismiss();
                }
            });


            // Full display width, with height wrapping the content.
            mItemPropsPop = new PopupWindow(view, mDisplayMetrics.widthPixels, WindowManager.LayoutParams.WRAP_CONTENT);
            mItemPropsPop.setFocusable(true);
            mItemPropsPop.setBackgroundDrawable(new BitmapDrawable());
            //设置动画
            mItemPropsPop.setAnimationStyle(R.style.PopupAnimation);
            mItemPropsPop.setOnDismissListener(mPopWindowDismissListener);
        }

        if (mItemPropsPop != null && !mItemPropsPop.isShowing()) {
            //当弹框出现时候需要将后面背景置灰色
            WindowManager.LayoutParams params = mActivity.getWindow()
                    .getAttributes();
            // Dims the activity window to 70% opacity; recoverSharePopWindow restores it on any
            // dismissal.
            params.alpha = 0.7f;
            mActivity.getWindow().setAttributes(params);
            View parent = mActivity.getWindow().getDecorView();
            mItemPropsPop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else if (mItemPropsPop != null && mItemPropsPop.isShowing()) {
            mItemPropsPop.dismiss();
        }

    }

    /**
     * Does nothing while no current rebate coupon bean exists or before initView has built a view.
     * It rewrites only the rebate text view of the last built view.
     */
    public void refresh() {
        if (RebateCouponManager.getInstance().getCurRebateCouponBean() != null) {
            if (coupon_rebate != null) {
                DecimalFormat format = new DecimalFormat("##################0.##");
                String afterConcpon = "收货预估返利" + "<font color='#FF0000'>" + "¥" + mGoodsBean.getRebate_money() + "</font>" + "+多返券<font color='#FF0000'>¥" + format.format(RebateCouponManager.getInstance().getCurRebateCouponValue()) + "</font>";
                coupon_rebate.setText(Html.fromHtml(afterConcpon));
            }
        }
    }

    /**
     * 恢复各种分享弹框的背景颜色
     */
    private void recoverSharePopWindow() {
        if (mItemPropsPop != null) {
            WindowManager.LayoutParams params = mActivity.getWindow()
                    .getAttributes();
            // Full opacity again; runs through the dismiss listener however the popup closes.
            params.alpha = 1;
            mActivity.getWindow().setAttributes(params);
        }
    }
}
