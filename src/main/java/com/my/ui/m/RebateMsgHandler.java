/*
 * Turns a shop rebate message into a notification that opens RebateActivity. The JSON content
 * becomes a RebateRecord whose order status and is_true flag choose the title and body text. The
 * title starts as 返利失败 (rebate failed) and the body as empty, so unknown statuses keep those
 * values. When the record counts as rebated, the body is replaced with the amount from the JSON's
 * "rebate_money" field. Any exception, including a missing field, is printed and no notification
 * is shown.
 */
package com.my.ui.m;

import android.content.Context;
import android.content.Intent;

import com.lf.coupon.R;
import com.lf.coupon.activity.RebateActivity;
import com.lf.coupon.logic.rebate.RebateRecord;
import com.lf.tool.NotificationTool;
import com.lf.tools.comm.MsgBean;
import com.lf.tools.comm.MyMsgHandler;

import org.json.JSONObject;

public class RebateMsgHandler implements MyMsgHandler.MsgListener {
    public static final String DO_WHAT = "shop_rebate";

    private Context mContext;

    public RebateMsgHandler(Context context) {
        mContext = context;
    }

    @Override
    public void onMsg(MsgBean msgBean) {
        try {
            JSONObject obj = new JSONObject(msgBean.getContent());
            RebateRecord record = new RebateRecord(obj);

            String text = "";
            // Holds the notification title, despite the variable name.
            String tile = "返利失败";
            boolean isRebate = false;
            // Statuses 2 and 7 share one mapping: is_true 2 gives the no-order text with the
            // failure title, 0 gives the compare-order text, and any other value gives the
            // wait-rebate text, both of these with the 待返利 (pending) title.
            if (record.getOrder_status() == 2) {
                if (record.getIs_true() == 2) {
                    text = mContext.getString(R.string
                            .fragment_rebate_tab_child_compare_noorder_text);
                } else if (record.getIs_true() == 0) {
                    text = mContext.getString(R.string
                            .fragment_rebate_tab_child_compare_order_text);
                    tile = "待返利";
                } else {
                    text = mContext.getString(R.string
                            .fragment_rebate_tab_child_waitrebate_text);
                    tile = "待返利";
                }

            } else if (record.getOrder_status() == 6) {//已完成
                // An empty or null msg_id means rebated, whatever is_true is; e.g. status 6 with
                // no msg_id and rebate_money "1.5" ends as the title 返利收益已到账 and the body
                // 返利金额1.5元.
                if (record.getMsg_id() == null || record.getMsg_id().length() <= 0) {
                    text = mContext.getString(R.string
                            .fragment_rebate_tab_rebatedone);
                    tile = "返利收益已到账";
                    isRebate = true;
                } else if (record.getIs_true() == 2) {
                    text = mContext.getString(R.string
                            .fragment_rebate_tab_child_compare_noorder_text);
                } else if (record.getIs_true() == 0) {
                    text = mContext.getString(R.string
                            .fragment_rebate_tab_child_compare_order_text);
                    tile = "待返利";
                } else {
                    text = mContext.getString(R.string
                            .fragment_rebate_tab_rebatedone);
                    tile = "返利收益已到账";
                    isRebate = true;
                }


            } else if (record.getOrder_status() == 7) {//对比
                if (record.getIs_true() == 2) {
                    text = mContext.getString(R.string
                            .fragment_rebate_tab_child_compare_noorder_text);
                } else if (record.getIs_true() == 0) {
                    text = mContext.getString(R.string
                            .fragment_rebate_tab_child_compare_order_text);
                    tile = "待返利";
                } else {
                    text = mContext.getString(R.string
                            .fragment_rebate_tab_child_waitrebate_text);
                    tile = "待返利";
                }
            } else if (record.getOrder_status() == 4 || record.getOrder_status() == 8) {
                text = mContext.getString(R.string
                        .layout_rebate_canceldes);
            }

            if (isRebate) {
                // This overrides the resource text chosen above; getString throws if
                // "rebate_money" is missing, and the catch below then drops the notification.
                text = "返利金额" + obj.getString("rebate_money") + "元";
            }

            Intent intent = new Intent(mContext, RebateActivity.class);
            // NEW_TASK is needed because the context passed in may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            NotificationTool.notify(mContext, tile, text, "msg", intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
