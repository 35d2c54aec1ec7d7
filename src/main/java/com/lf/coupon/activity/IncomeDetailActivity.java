/*
 * Shows one rebate income record taken from intent extras: goods name, rebate amount, order number
 * and time. The customer-service button builds a JSON consult message and sends it to the service
 * conversation. When the user is logged in to the app and IM, it then opens that chat after a
 * short delay.
 */
package com.lf.coupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.coupon.R;
import com.lf.coupon.logic.account.LoginOtherUserLoader;
import com.lf.tool.TimeFormat;
import com.my.m.im.ImManager;
import com.my.ui.BaseTitleActivity;
import com.my.ui.UserLoginActivity;

import org.json.JSONObject;

public class IncomeDetailActivity extends BaseTitleActivity implements View.OnClickListener {


    private String orderNum;
    private String goodsName;

    private LoginOtherUserLoader mLoginOtherUserLoader;

    private Handler mHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_detail);
        mHandler = new Handler();
        goodsName = getIntent().getStringExtra("goods_name");

        orderNum = getIntent().getStringExtra("num");
        String createTime = getIntent().getStringExtra("create_time");
        // With no goods name, both name labels stay unset and the whole name row is hidden.
        if(!TextUtils.isEmpty(goodsName)){
            TextView goodsNameText = findViewById(R.id.goods_name);
            TextView goodsNameText1 = findViewById(R.id.goods_name_1);
            goodsNameText.setText(goodsName);
            goodsNameText1.setText(goodsName);
        }else{
            findViewById(R.id.layout_name).setVisibility(View.GONE);
        }

        TextView rebateText = findViewById(R.id.rebate_value_text);
        rebateText.setText("+¥" + getIntent().getStringExtra("rebate_money"));
        TextView orderNumText = findViewById(R.id.tv_order_num);
        if(!TextUtils.isEmpty(getIntent().getStringExtra("need_hide")) && getIntent().getStringExtra("need_hide").equals("false")){
            orderNumText.setText(orderNum);
        }else{
            orderNumText.setText(orderNum);
        }

        TextView orderTimeText = findViewById(R.id.tv_order_time);
        // A time string ending in ".0", such as "…:45.0", drops those two characters and shows
        // "…:45"; other strings show unchanged.
        orderTimeText.setText(createTime.endsWith(".0") ? createTime.substring(0, createTime.length() - 2) : createTime);
        TextView statusText = findViewById(R.id.text_content);
        statusText.setText("到账 " + TimeFormat.formatTime(createTime));
        findViewById(R.id.tv_kefu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String conversationName = getString(R.string.im_conver_kf);
                try {
                    // params is the message envelope, and content carries the goods title, order
                    // number and ext. For ext, a DownloadCheckTask is created only so LoadUtils
                    // can fill in its universal parameters, whose string form is sent.
                    final JSONObject params = new JSONObject();
                    final JSONObject content = new JSONObject();
                    params.put("do_what", "rebate_consult");
                    params.put("summary", "收益咨询");
                    content.put("title", goodsName);
                    content.put("order_num", orderNum);
                    DownloadCheckTask mTask = new DownloadCheckTask();
                    LoadUtils.addUniversalParam(IncomeDetailActivity.this, mTask);
                    content.put("ext", mTask.getParams().toString());
                    params.put("content", content);

                    params.put("send_time", "");
                    params.put("app_key", App.string("app_key"));
                    params.put("send_id", "");
                    // The message is sent before the login check, so it goes out even when the
                    // chat screen is not opened.
                    ImManager.getInstance().sendMsg(conversationName, params.toString());
                    if (UserLoginActivity.checkLogin(IncomeDetailActivity.this, "chat")) {
                        if (ImManager.getInstance().isLoginIM()) {
                            // The chat opens 200 ms later on mHandler, and only when both
                            // checkLogin and isLoginIM pass.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = ImManager.getInstance().getIMKit().getChattingActivityIntent
                                            (conversationName, App.string("ali_app_key"));
                                    startActivity(intent);
                                }
                            }, 200);
                        }
                    }
                } catch (Exception e) {
                    // Any JSON or IM exception ends the click with a log entry and no chat.
                    Log.e("IncomeDetailActivity", "rebate consult message failed", e);
                }
            }
        });

    }
}
