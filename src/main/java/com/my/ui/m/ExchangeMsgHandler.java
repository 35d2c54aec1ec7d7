/*
 * Turns an exchange status push into a notification that opens ExchangeHistoryActivity. The
 * message content is parsed as JSON into an ExchangeDetailBean, and its status picks the title and
 * text. On failure the error is logged and no notification is posted.
 */
package com.my.ui.m;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lf.coupon.activity.ExchangeHistoryActivity;
import com.lf.exchange.bean.ExchangeDetailBean;
import com.lf.tool.NotificationTool;
import com.lf.tools.comm.MsgBean;
import com.lf.tools.comm.MyMsgHandler;

import org.json.JSONObject;

public class ExchangeMsgHandler implements MyMsgHandler.MsgListener{
    public static final String DO_WHAT = "shop_exchange";

    private Context mContext;

    public ExchangeMsgHandler(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onMsg(MsgBean msg) {
        try {
            String title = "兑换成功";
            String text = "";
            Log.i("ccc", "msg.getContent()  " + msg.getContent());
            JSONObject jsonObject = new JSONObject(msg.getContent());
            ExchangeDetailBean bean = new ExchangeDetailBean(jsonObject);
            // Success shows the product format, failure shows the fail reason, and the review
            // status shows a fixed weekly payout note; any other status leaves both title and text
            // empty.
            if ("兑换成功".equals(bean.getStatus())) {
                text = "兑换成功:  "+bean.getProductFormat();
            } else if ("兑换失败".equals(bean.getStatus())) {
                title = "兑换失败";
                text = bean.getFailReason();
            }else if ("审核中".equals(bean.getStatus())) {
                title = "审核中";
                text = "每周五充值到账";
            } else {
                title = "";
            }
            Intent intent = new Intent(mContext, ExchangeHistoryActivity.class);
            // NEW_TASK is set every time, because mContext need not be an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            NotificationTool.notify(mContext, title, text, "msg", intent);
        } catch (Exception e) {
            Log.i("ccc", "msg.getContent()  " + e.toString());
            e.printStackTrace();
        }
    }
}
