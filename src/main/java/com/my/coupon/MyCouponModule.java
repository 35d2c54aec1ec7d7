/*
 * A CouponModule subclass that fills two more text views on the coupon card. One shows the
 * estimated rebate in red HTML, with an extra "more rebate coupon" amount when RebateCouponManager
 * reports one above zero. The other shows the coupon's start and end dates as yyyy-MM-dd.
 * refresh() rebuilds the rebate text later. It needs initView to have run first, because it writes
 * to the TextView that initView found.
 */
package com.my.coupon;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.coupon.RebateCouponManager;
import com.lf.coupon.detail.CouponModule;
import com.lf.coupon.logic.goods.GoodsBean;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyCouponModule extends CouponModule {

    private GoodsBean mGoodsBean;
    private TextView coupon_rebate;

    public MyCouponModule(Activity act, int layoutRes, GoodsBean bean) {
        super(act, layoutRes, bean);
        mGoodsBean = bean;
    }

    @Override
    public View initView(ViewGroup parent, Context context) {
        View v = super.initView(parent, context);
        mGoodsBean.getCut_money();
        // Up to two decimal places, with trailing zeros dropped: 10.0 prints "10" and 3.5 prints
        // "3.5".
        DecimalFormat d = new DecimalFormat("##################0.##");
        // Any exception, including a date that fails to parse, silently skips the remaining
        // updates, and the view is still returned.
        try {

            coupon_rebate = (TextView) v.findViewById(R.id.tv_rebate_value);
            // The bonus part appears only when the current rebate coupon value is above zero.
            if (RebateCouponManager.getInstance().getCurRebateCouponValue() > 0) {
                String rebate =
                        "收货预估返利<font color='#FF0000'>" + "¥" + mGoodsBean.getRebate_money()
                                + "</font>" + "+" + "多返券<font color='#FF0000'>" + "¥" + d.format(
                                RebateCouponManager.getInstance().getCurRebateCouponValue())
                                + "</font>";
                // Html.fromHtml turns the font tags into red spans around each amount.
                coupon_rebate.setText(Html.fromHtml(rebate));
            } else {
                String rebate =
                        "收货预估返利<font color='#FF0000'>" + "¥" + mGoodsBean.getRebate_money()
                                + "</font>";
                coupon_rebate.setText(Html.fromHtml(rebate));

            }

		/*开始与结束时间按 yyyy-MM-ddHH:mm:ss.0 格式解析*/

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss.0");
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
            // Both times must match the pattern above, or parse throws and the validity line is
            // left unset.
            Date start = format.parse(mGoodsBean.getStart_time());
            Date end = format.parse(mGoodsBean.getEnd_time());
            new SimpleDateFormat("yyyy.MM.dd");
            ((TextView) v.findViewById(R.id.tv_useduration))
                    .setText("有效期:" + format2.format(start) + "~" + format2.format(end));
        } catch (Exception e) {

        }
        return v;
    }

    public void refresh() {
        // Does nothing until initView has found the rebate view and a current rebate coupon
        // exists. Past that check, the bonus part is always shown, even for a zero value.
        if (null == RebateCouponManager.getInstance().getCurRebateCouponBean() || null == coupon_rebate) {
            return;
        }
        DecimalFormat d = new DecimalFormat("##################0.##");
        String rebate = "收货预估返利<font color='#FF0000'>" + "¥" + mGoodsBean.getRebate_money()
                + "</font>" + "+" + "多返券<font color='#FF0000'>" + "¥" + d.format(
                RebateCouponManager.getInstance().getCurRebateCouponValue())
                + "</font>";
        coupon_rebate.setText(Html.fromHtml(rebate));
    }
}
