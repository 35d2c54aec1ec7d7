package com.my.ui.m;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lf.coupon.activity.RebateActivity;
import com.lf.tool.NotificationTool;
import com.lf.tools.comm.MsgBean;
import com.lf.tools.comm.MyMsgHandler;
import com.my.m.user.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderChangeHandler implements MyMsgHandler.MsgListener {

    public static final String DO_WHAT = "rebate_consult";

    public static final String NEW_ORDER_MESSAGE = "new_order_change_message";
    private static int buyUnRead;
    private static int shareUnRead;
    private static int tuanUnRead;

    private Context mContext;

    public OrderChangeHandler(Context context) {
        mContext = context;
    }

    @Override
    public void onMsg(MsgBean msgBean) {

        try {
            buyUnRead = getBuyUnRead(mContext);
            shareUnRead = getShareUnRead(mContext);
            tuanUnRead = getTuanUnRead(mContext);

            JSONObject obj1 = new JSONObject(msgBean.getContent());

            if (obj1.getString("order_type").equals("0")) {
                buyUnRead++;
            } else if (obj1.getString("order_type").equals("1")) {
                shareUnRead++;
            } else if (obj1.getString("order_type").equals("2")) {
                tuanUnRead++;

            }

            String user_id = UserManager.getInstance().getUser().getUser_id();

            SharedPreferences.Editor order_money = mContext.getSharedPreferences("order_msg_num",
                    Context.MODE_PRIVATE).edit();
            order_money.putInt("order_buy_num" + user_id, buyUnRead);
            order_money.putInt("order_share_num" + user_id, shareUnRead);
            order_money.putInt("order_tuan_num" + user_id, tuanUnRead);
            order_money.commit();

            Intent intent = new Intent(NEW_ORDER_MESSAGE);
            intent.putExtra("order_type", obj1.getString("order_type"));
            mContext.sendBroadcast(intent);

            try {
                JSONObject obj = new JSONObject(msgBean.getContent());

                String order_num = obj.getString("order_num");
                String title = obj.has("title") ? obj.getString("title") : "您有新订单";

                Intent intent1 = new Intent(mContext, RebateActivity.class);
                intent1.putExtra("selected_page", Integer.parseInt(obj.getString("order_type")));
                intent1.putExtra("selected_statue", Integer.parseInt(obj.getString("order_status")));
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                NotificationTool.notify(mContext, title, "订单编号：" + order_num, "msg", intent1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static int getBuyUnRead(Context context) {
        if (UserManager.getInstance().isLogin()) {
            String user_id = UserManager.getInstance().getUser().getUser_id();
            SharedPreferences preference = context.getSharedPreferences
                    ("order_msg_num", Context.MODE_PRIVATE);
            return preference.getInt("order_buy_num" + user_id, -1);
        } else {
            return 0;
        }
    }

    public static void setBuyUnRead(Context context, int unRead) {
        String user_id = UserManager.getInstance().getUser().getUser_id();
        SharedPreferences.Editor order_money = context.getSharedPreferences("order_msg_num",
                Context.MODE_PRIVATE).edit();
        order_money.putInt("order_buy_num" + user_id, unRead);
        order_money.commit();
    }

    public static int getShareUnRead(Context context) {
        if (UserManager.getInstance().isLogin()) {
            String user_id = UserManager.getInstance().getUser().getUser_id();
            SharedPreferences preference = context.getSharedPreferences
                    ("order_msg_num", Context.MODE_PRIVATE);
            return preference.getInt("order_share_num" + user_id, -1);
        } else {
            return 0;
        }
    }

    public static void setShareUnRead(Context context, int unRead) {
        String user_id = UserManager.getInstance().getUser().getUser_id();
        SharedPreferences.Editor order_money = context.getSharedPreferences("order_msg_num",
                Context.MODE_PRIVATE).edit();
        order_money.putInt("order_share_num" + user_id, unRead);
        order_money.commit();
    }

    public static int getTuanUnRead(Context context) {
        if (UserManager.getInstance().isLogin()) {
            String user_id = UserManager.getInstance().getUser().getUser_id();
            SharedPreferences preference = context.getSharedPreferences
                    ("order_msg_num", Context.MODE_PRIVATE);
            return preference.getInt("order_tuan_num" + user_id, -1);
        } else {
            return 0;
        }
    }

    public static void setTuanUnRead(Context context, int unRead) {
        String user_id = UserManager.getInstance().getUser().getUser_id();
        SharedPreferences.Editor order_money = context.getSharedPreferences("order_msg_num",
                Context.MODE_PRIVATE).edit();
        order_money.putInt("order_tuan_num" + user_id, unRead);
        order_money.commit();
    }
}
