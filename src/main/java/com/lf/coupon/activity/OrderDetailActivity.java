/*
 * Shows one rebate order from values passed in the launching Intent: its status, order number,
 * times, rebate amounts and, when a JSON bean is supplied, one row per purchased goods item.
 * onCreate reads the extras and fills the fixed views. When a user id is given and the team switch
 * is on, it also starts a loader for that user's profile, and the registered receiver fills the
 * name and avatar when the loader broadcasts. Goods rows come from one of two showGoodsDetail
 * overloads, chosen by which bean extra is non-empty. Each row's clicks route by platform code
 * through openDetail or LoadGoodsManager, and onDestroy unregisters the receiver.
 */
package com.lf.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.coupon.CouponManager;
import com.lf.coupon.LoadGoodsManager;
import com.lf.coupon.R;
import com.lf.coupon.detail.CouponDetailActivity;
import com.lf.coupon.detail.JdDetailActivity;
import com.lf.coupon.detail.PddDetailActivity;
import com.lf.coupon.logic.account.LoginOtherUserLoader;
import com.lf.coupon.logic.goods.ShareRewardOrderBean;
import com.lf.coupon.logic.rebate.RebateOrder;
import com.lf.coupon.logic.rebate.RebateRecord;
import com.lf.tool.TimeFormat;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.imagecache.CircleImageView;
import com.my.m.im.ImManager;
import com.my.m.user.User;
import com.my.ui.BaseTitleActivity;
import com.my.ui.UserLoginActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseTitleActivity implements View.OnClickListener {
    private String goodsName;
    private String orderNum;
    private LoginOtherUserLoader mLoginOtherUserLoader;
    /**
     * Runs on the loader's broadcast action. Only a broadcast carrying baseloader_status true
     * counts as a finished load, and the user is then read from the loader. With no icon URL the
     * launcher icon is loaded instead, through the same circular transform.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("baseloader_status", false)) {
                User user = mLoginOtherUserLoader.getUser();
                CircleImageView image_head = (CircleImageView) findViewById(R.id.image_head);
                TextView name = (TextView) findViewById(R.id.tv_name);
                name.setText(user.getName());
                if (!TextUtils.isEmpty(user.getIcon_url())) {
                    Glide.with(context).load(user.getIcon_url()).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).transform(new CircleImageView.GlideCircleTransform(context)).into(image_head);
                } else {
                    Glide.with(context).load(R.drawable.ic_launcher).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).transform(new CircleImageView.GlideCircleTransform(context)).into(image_head);
                }

            }
        }
    };

    /**
     * Created in onCreate, so it posts to the main thread. It is used only to delay opening the
     * chat after the consult message is sent.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        mHandler = new Handler();
        getIntent().getStringExtra("shop_name");
        goodsName = getIntent().getStringExtra("goods_name");
        String num = getIntent().getStringExtra("num");
        String statusText = getIntent().getStringExtra("status_text");
        String createTime = getIntent().getStringExtra("create_time");
        String userId = getIntent().getStringExtra("user_id");
        int status = getIntent().getIntExtra("status", 0);

        // The receiver is registered before the load below starts, so the load's broadcast is
        // received. onDestroy removes it.
        mLoginOtherUserLoader = new LoginOtherUserLoader(this);
        IntentFilter filter = new IntentFilter(mLoginOtherUserLoader.getAction());
        registerReceiver(mBroadcastReceiver, filter);
        // The profile block is shown only with a non-empty user id and the team switch on;
        // otherwise the layout keeps its default visibility.
        if (!TextUtils.isEmpty(userId) && CouponManager.teamInfoSwitch()) {
            findViewById(R.id.layout_user_info).setVisibility(View.VISIBLE);
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", userId);
            mLoginOtherUserLoader.loadWithParams(map);
        }
        if (!TextUtils.isEmpty(goodsName)) {
            ((TextView) findViewById(R.id.goods_name)).setText(goodsName);
        } else {
            findViewById(R.id.layout_name).setVisibility(View.GONE);
        }

        // A status text from the caller wins. Otherwise it is derived from status 0, 1 or 2, and
        // any other status leaves it null, so the status view shows nothing.
        if (TextUtils.isEmpty(statusText)) {
            if (status == 0) {
                statusText = "已付款";
            } else if (status == 1) {
                statusText = "已结算";
            } else if (status == 2) {
                statusText = "已失效";
            }
        }
        View waitIncomeLayout = findViewById(R.id.layout_wait_income);
        View incomeLayout = findViewById(R.id.layout_income);
        View rebateTimeLayout = findViewById(R.id.layout_rebate_time);
        TextView waitMoney = (TextView) findViewById(R.id.tv_wait_rebate_money);
        TextView money = (TextView) findViewById(R.id.tv_rebate_money);
        TextView time = (TextView) findViewById(R.id.tv_rebate_time);

        String waitRebateMoney = getIntent().getStringExtra("wait_rebate_money");
        String rebateMoney = getIntent().getStringExtra("rebate_money");
        String rebateCouponMoney = getIntent().getStringExtra("rebate_coupon_value");
        // A positive extra coupon rebate splits both amounts into a base part plus the coupon
        // part. For example, wait 12.5 with coupon 2 gives "10.50 + ¥2(用券多返)". The coupon string
        // is appended as passed, not reformatted. Both other money extras must then be numeric
        // strings, because parseDouble throws on null or on non-numbers.
        if (!TextUtils.isEmpty(rebateCouponMoney) && Double.parseDouble(rebateCouponMoney) > 0) {

            double waitRebateMoneyD = Double.parseDouble(waitRebateMoney);
            double rebateMoneyD = Double.parseDouble(rebateMoney);
            double couponMoney = Double.parseDouble(rebateCouponMoney);

            NumberFormat ddf1 = new DecimalFormat("0.00");
            waitRebateMoney = ddf1.format(waitRebateMoneyD - couponMoney) + " + \u00a5" + rebateCouponMoney + "(用券多返)";
            rebateMoney = ddf1.format(rebateMoneyD - couponMoney) + " + \u00a5" + rebateCouponMoney + "(用券多返)";

        }


        // The status decides which amount rows stay. Status 0 keeps only the pending amount, 1
        // keeps pending, received and settle time, and 2 hides all three.
        if (status == 0) {
            incomeLayout.setVisibility(View.GONE);
            rebateTimeLayout.setVisibility(View.GONE);
            waitMoney.setText("\u00a5" + waitRebateMoney);
        } else if (status == 1) {
            waitMoney.setText("\u00a5" + waitRebateMoney);
            money.setText("\u00a5" + rebateMoney);
            // update_time must be present for settled orders. A value ending in ".0" loses those
            // two characters.
            String t = getIntent().getStringExtra("update_time");
            if (t.endsWith(".0")) {
                t = t.substring(0, t.length() - 2);
            }
            time.setText(t);
        } else if (status == 2) {
            waitIncomeLayout.setVisibility(View.GONE);
            incomeLayout.setVisibility(View.GONE);
            rebateTimeLayout.setVisibility(View.GONE);
        }


        ((TextView) findViewById(R.id.tv_order_statue)).setText(statusText);
        TextView number = (TextView) findViewById(R.id.tv_order_num);
        // Kept in a field because the copy and consult listeners read it later.
        orderNum = num;
        if (TextUtils.isEmpty(getIntent().getStringExtra("need_hide")) || !getIntent().getStringExtra("need_hide").equals("false")) {
            number.setText(num);
        } else {
            number.setText(num);
        }
        // create_time must be non-null. It is trimmed of a trailing ".0" the same way as the
        // settle time.
        if (createTime.endsWith(".0")) {
            createTime = createTime.substring(0, createTime.length() - 2);
        }
        ((TextView) findViewById(R.id.tv_order_time)).setText(createTime);
        findViewById(R.id.iv_order_num_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponManager.copy(OrderDetailActivity.this, orderNum);
            }
        });

        // Sends a "rebate_consult" message with the goods name, order number and the universal
        // request params as "ext". The chat opens only when both the app login and the IM login
        // hold. Any exception ends the click and is logged.
        findViewById(R.id.tv_kefu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String conversationName = getString(R.string.im_conver_kf);
                try {
                    JSONObject obj = new JSONObject();
                    JSONObject content = new JSONObject();
                    obj.put("do_what", "rebate_consult");
                    obj.put("summary", "订单咨询");
                    content.put("title", goodsName);
                    content.put("order_num", orderNum);
                    // A fresh DownloadCheckTask serves here only to collect the universal request
                    // params, which are sent as one string under ext.
                    DownloadCheckTask check = new DownloadCheckTask();
                    LoadUtils.addUniversalParam(OrderDetailActivity.this, check);
                    content.put("ext", check.getParams().toString());
                    obj.put("content", content);

                    obj.put("send_time", "");
                    obj.put("app_key", App.string("app_key"));
                    obj.put("send_id", "");
                    // The message is sent before the login checks, so it goes out even when the
                    // chat screen is not opened afterwards.
                    ImManager.getInstance().sendMsg(conversationName, obj.toString());
                    if(UserLoginActivity.checkLogin(OrderDetailActivity.this, "chat") && ImManager.getInstance().isLoginIM()) {
                        // Opens the chat for the same conversation 200 ms later, using the
                        // ali_app_key string.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = ImManager.getInstance().getIMKit().getChattingActivityIntent(conversationName, App.string("ali_app_key"));
                                startActivity(intent);
                            }
                        }, 200);
                    }
                } catch (Exception e) {
                    Log.e("OrderDetailActivity", "rebate consult message failed", e);
                }
            }
        });

        // rebate_bean takes precedence, and rebate_share_bean is read only when rebate_bean is
        // empty. With neither, no goods rows are added.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("rebate_bean"))) {
            showGoodsDetail(JSON.parseObject(getIntent().getStringExtra("rebate_bean"), RebateRecord.class));
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra("rebate_share_bean"))) {
            showGoodsDetail(JSON.parseObject(getIntent().getStringExtra("rebate_share_bean"), ShareRewardOrderBean.class));
        }

    }

    /**
     * Adds one item view per auction info to layout_goods, in list order, and wires its open,
     * share and buy clicks. The loop stops at the first item whose goods id is empty or whose
     * platform is not tb, jd or pdd. That item shows the name row instead, later items are skipped
     * and rows already added stay.
     */
    private void showGoodsDetail(RebateRecord rebateBean) {

        Log.i("ccc", "showGoodsDetail  ---  ");
        //判断是否是拼多多的
        boolean isPinduoduo = false;
        // The loop does not stop at a match; a single item with order type "10" is enough to
        // reveal the comparison panel.
        for (RebateOrder rebateOrder : rebateBean.getAuction_infos()) {
            if (!TextUtils.isEmpty(rebateOrder.getOrder_type()) && rebateOrder.getOrder_type().equals("10")) {
                isPinduoduo = true;
            }
        }
        //如果是拼多多的，显示比价视图
        if (isPinduoduo) {
            findViewById(R.id.layout_pdd_bj).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_share).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens this order in the external app through its custom URI scheme, with the
                    // record's order number appended to the order page address.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("pinduoduo://com.xunmeng.pinduoduo/https://mobile.yangkeduo.com/order.html?order_sn=" + rebateBean.getOrder_num()));
                    startActivity(intent);
                }
            });
            findViewById(R.id.tv_bijia_des).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CouponManager.openHelp(OrderDetailActivity.this, getString(R.string.url_pdd_bijia_des));
                }
            });
        }

        Log.i("ccc", "showGoodsDetail  ---getAuction_infos  " + rebateBean.getAuction_infos().size());
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_goods);
        for (int i = 0; i < rebateBean.getAuction_infos().size(); i++) {
            // Declared final so that the three click listeners below capture this item.
            final RebateOrder order = rebateBean.getAuction_infos().get(i);
            View view = View.inflate(this, R.layout.activity_order_detail_item, null);
            String goodsId = order.getGoods_id();
            if ((!TextUtils.isEmpty(goodsId) && "tb".equals(order.getPlatform())) || (!TextUtils.isEmpty(goodsId) && "jd".equals(order.getPlatform())) || (!TextUtils.isEmpty(goodsId) && "pdd".equals(order.getPlatform()))) {
                String actualPrice = order.getReal_pay();
                // The first character of real_pay is dropped, so "¥9.9" shows as "9.9" after the
                // money prefix. A value one character long is kept as is, and real_pay must be
                // non-null.
                if (actualPrice.length() > 1) {
                    actualPrice = actualPrice.substring(1, actualPrice.length());
                }
                //实际价格
                ((TextView) view.findViewById(R.id.activity_goods_listitem_afterconpon)).setText(getString(R.string.money_key) + actualPrice);
                //商品名称
                ((TextView) view.findViewById(R.id.activity_classification_listitem_name)).setText(rebateBean.getGoods_name());
                //下单时间
                ((TextView) view.findViewById(R.id.text_time_2)).setText("下单" + TimeFormat.formatTime(getIntent().getStringExtra("create_time")));
            } else {
                // Revealed here because layout_name may have been hidden in onCreate when no goods
                // name was passed.
                findViewById(R.id.layout_name).setVisibility(View.VISIBLE);
                break;
            }

            view.findViewById(R.id.layout_all).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    openDetail(order.getPlatform(), order.getGoods_id());
                    DataCollect.getInstance(OrderDetailActivity.this).addEvent(OrderDetailActivity.this, getString(R.string.order_activity_detail), "click");
                }
            });
            view.findViewById(R.id.btn_share).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    LoadGoodsManager.getInstance().share(OrderDetailActivity.this, order.getPlatform(), order.getGoods_id());
                    DataCollect.getInstance(OrderDetailActivity.this).addEvent(OrderDetailActivity.this, getString(R.string.order_activity_buy), "click");
                }
            });
            view.findViewById(R.id.btn_buy).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    LoadGoodsManager.getInstance().buy(OrderDetailActivity.this, order.getPlatform(), order.getGoods_id());
                    DataCollect.getInstance(OrderDetailActivity.this).addEvent(OrderDetailActivity.this, getString(R.string.order_activity_share), "click");
                }
            });
            Log.i("ccc", "showGoodsDetail------ layout.addView");
            layout.addView(view);
        }

    }

    /**
     * Adds at most one row, for the single goods of a share reward order, under the same goods id
     * and platform rule as the list version; otherwise it shows the name row. The share and buy
     * clicks here record no DataCollect events.
     */
    private void showGoodsDetail(final ShareRewardOrderBean rebateBean) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_goods);
        String goodsId = rebateBean.getGoods_id();
        if ((!TextUtils.isEmpty(goodsId) && "tb".equals(rebateBean.getPlatform()) || (!TextUtils.isEmpty(goodsId) && "jd".equals(rebateBean.getPlatform()))||(!TextUtils.isEmpty(goodsId) && "pdd".equals(rebateBean.getPlatform())))) {
            // The price is formatted with at most two decimals, no grouping and no trailing zeros.
            // For example, 19.90 shows as "19.9" and 20.00 as "20".
            View view = View.inflate(this, R.layout.activity_order_detail_item, null);
            ((TextView) view.findViewById(R.id.activity_classification_listitem_name)).setText(rebateBean.getGoods_name());
            //商品所支付的价格
            String price = new DecimalFormat("###################.##").format(rebateBean.getGoods_price());
            ((TextView) view.findViewById(R.id.activity_goods_listitem_afterconpon)).setText(getString(R.string.money_key) + price);

            //下单时间
            ((TextView) view.findViewById(R.id.text_time_2)).setText("下单" + TimeFormat.formatTime(getIntent().getStringExtra("create_time")));
            view.findViewById(R.id.layout_all).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    openDetail(rebateBean.getPlatform(), rebateBean.getGoods_id());
                }
            });
            view.findViewById(R.id.btn_share).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    LoadGoodsManager.getInstance().share(OrderDetailActivity.this, rebateBean.getPlatform(), rebateBean.getGoods_id());
                }
            });
            view.findViewById(R.id.btn_buy).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    LoadGoodsManager.getInstance().buy(OrderDetailActivity.this, rebateBean.getPlatform(), rebateBean.getGoods_id());
                }
            });
            layout.addView(view);
        } else {
            findViewById(R.id.layout_name).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Maps platform code tb, jd or pdd to its detail screen, passing the goods id and
     * promoted_position "an_order". Any other code opens nothing, and a null platform throws at
     * the first equals call.
     */
    private void openDetail(String platform, String goodsId) {
        if (platform.equals("tb")) {
            Intent intent = new Intent(OrderDetailActivity.this, CouponDetailActivity.class);
            intent.putExtra("goods_id", goodsId);
            intent.putExtra("promoted_position", "an_order");
            startActivity(intent);
        } else if (platform.equals("jd")) {
            Intent intent = new Intent(OrderDetailActivity.this, JdDetailActivity.class);
            intent.putExtra("goods_id", goodsId);
            intent.putExtra("promoted_position", "an_order");
            startActivity(intent);
        } else if (platform.equals("pdd")) {
            Intent intent = new Intent(OrderDetailActivity.this, PddDetailActivity.class);
            intent.putExtra("goods_id", goodsId);
            intent.putExtra("promoted_position", "an_order");
            startActivity(intent);

        }
    }


    /**
     * Clicks are handled by per-view listeners set in onCreate and showGoodsDetail; this override
     * does nothing.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field after unregistering makes a repeated call skip the unregister.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    /**
     * Indents only the first line of each paragraph in title by the tag's width plus 5 dp, with 0
     * for the following lines. For example, a 60 px tag on a density-2 screen gives 60 + 10 = 70
     * px. It waits for a pre-draw pass so that tag has been measured.
     */
    public void calculateImage(final View tag, final TextView title, final String text) {
        tag.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                SpannableString spanToShareairtimestart = new SpannableString(text);
                int indentAirtimestart = tag.getWidth() + UnitConvert.DpToPx(tag.getContext(), 5);
                int paddingAirtimestart = 0;
                spanToShareairtimestart.setSpan(new LeadingMarginSpan.Standard(indentAirtimestart, paddingAirtimestart), 0, spanToShareairtimestart.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                title.setText(spanToShareairtimestart);
                // The listener removes itself, so the span is applied once. Returning false skips
                // this frame, and the setText above leads to a fresh draw.
                tag.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }
}
