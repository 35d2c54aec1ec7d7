/*
 * Lets the user claim new-user rebate coupons or pick one to use. If RebateCouponManager already
 * holds new-user coupons, the usable ones are shown as a single-choice list and the choice is
 * stored back in the manager. Otherwise every coupon on offer is listed, and the confirm button
 * sends a claim through ReceiverCouponLoader. After a successful claim the result is stored in the
 * manager. Then either a success dialog opens, or, when the intent carries a goods type and a JSON
 * goods bean, a wait dialog runs for one second before the coupon is applied and the goods page
 * opens. UI work from the loader callback runs only through posts to mHandler.
 */
package com.lf.coupon.activity;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.norvetra.coupon.logic.rebatecoupon.ReceiverCouponLoader;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.RebateCouponManager;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.PddGoodsBean;
import com.lf.coupon.logic.goods.RebateCouponBean;
import com.lf.tool.TimeFormat;
import com.lf.view.tools.DialogManager;
import com.my.m.user.UserManager;
import com.my.ui.BaseTitleActivity;

import java.util.HashMap;
import java.util.List;

import jd.sdk.tool.bean.JDCouponBean;
import jd.sdk.tool.bean.JDGoodsBean;

public class ReceiveNewCouponActivity extends BaseTitleActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Created in one posted runnable and dismissed in another posted 1000 ms later on the same
     * handler, so the show always runs before the dismiss.
     */
    private Dialog waitDialog;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_receiver_rebatecoupon);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);
        getSupportActionBar().setTitle(getString(R.string.activity_receiver_rebate_coupon));

        // A non-empty list is the stored claim result, so selection mode is shown; a null or empty
        // list falls back to the claim offer.
        List<RebateCouponBean> list = RebateCouponManager.getInstance().getNewUserCoupon();
        if (list != null && list.size() > 0){
            showCoupon(RebateCouponManager.getInstance().getCanUserCoupon());
        }else{
            addCoupon(RebateCouponManager.getInstance().getAllNewCouponList());
        }
    }

    /**
     * Switches the texts and hides the rule views before the empty check, so a null or empty list
     * still changes those but leaves the content area and confirm button as they were.
     */
    private void showCoupon(List<RebateCouponBean> list){

        ((TextView)findViewById(R.id.tv_des_1)).setText(getString(R.string.rebate_coupon_des10));
        ((TextView)findViewById(R.id.tv_des_2)).setText(getString(R.string.rebate_coupon_des11));
        findViewById(R.id.tv_rule).setVisibility(View.GONE);
        findViewById(R.id.iv_rule).setVisibility(View.GONE);

        if (list == null || list.size() == 0){
            return;
        }
        LinearLayout layout = (LinearLayout)findViewById(R.id.layout_content);
        // Clearing first lets each tap redraw the list without duplicating rows.
        layout.removeAllViews();
        // Defaults the current coupon to the first entry. An earlier choice is kept even if this
        // list lacks it, and then no row shows as checked.
        if(RebateCouponManager.getInstance().getCurRebateCouponBean() == null){
            RebateCouponManager.getInstance().setCurRebateCouponBean(list.get(0));
        }
        RebateCouponBean curBean =  RebateCouponManager.getInstance().getCurRebateCouponBean();

        for(RebateCouponBean bean : list){
            View view = LayoutInflater.from(this).inflate(R.layout.layout_goods_detail_coupon_item2, null);
            ((TextView) view.findViewById(R.id.tv_coupon_value)).setText(bean.getValue());
            TextView tv_des = (TextView) view.findViewById(R.id.tv_coupon_des_2);
            ((TextView) view.findViewById(R.id.tv_coupon_des)).setText(bean.getName());
            // Combines the limit text, a validity label, and the start and end times formatted as
            // yyyy.MM.dd, joined by a dash.
            tv_des.setText(bean.getLimit_des()+" "+"有效期:"+ TimeFormat.formatTimeYMD(bean.getStart_time(),"yyyy.MM.dd")+"-"+TimeFormat.formatTimeYMD(bean.getEnd_time(),"yyyy.MM.dd"));

            ImageView imageView = (ImageView) view.findViewById(R.id.check_box_goods);
            // Rows are matched to the current coupon by receive_coupon_id; the matching row gets
            // the filled check drawable.
            if(curBean.getReceive_coupon_id().equals(bean.getReceive_coupon_id())){
                imageView.setBackground(getResources().getDrawable(R.drawable.determine_fill_main));
            }else{
                imageView.setBackground(getResources().getDrawable(R.drawable.aliwx_common_checkbox_normal_new));
            }
            // A tap stores this coupon as current and rebuilds the list from getCanUserCoupon,
            // which moves the check mark.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RebateCouponManager.getInstance().setCurRebateCouponBean(bean);
                    showCoupon(RebateCouponManager.getInstance().getCanUserCoupon());
                }
            });
            layout.addView(view);
        }
        ((TextView) findViewById(R.id.tv_sure)).setText("确定");
        // In selection mode, confirm only closes the screen; the chosen coupon stays in
        // RebateCouponManager.
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Lists the offered coupons without check boxes, with validity counted from the claim, and
     * wires confirm to send the claim. Rows are appended without clearing, so it expects an empty
     * content area.
     */
    private void addCoupon(List<RebateCouponBean> list) {
        LinearLayout layout = (LinearLayout)findViewById(R.id.layout_content);
        for(RebateCouponBean bean : list){
            View view = LayoutInflater.from(this).inflate(R.layout.layout_goods_detail_coupon_item2, null);
            ((TextView) view.findViewById(R.id.tv_coupon_value)).setText(bean.getValue());
            TextView tv_des = (TextView) view.findViewById(R.id.tv_coupon_des_2);
            ((TextView) view.findViewById(R.id.tv_coupon_des)).setText(bean.getName());
            String timeDes;
            // The template's x is replaced by the day count, e.g. getTime() of 7 puts 7 in place
            // of x; a value of 1 uses a same-day word instead.
            if(bean.getTime() == 1){
                timeDes = "领取后x天内有效".replace("x","当");
            }else {
                timeDes = "领取后x天内有效".replace("x",bean.getTime()+"");
            }
            tv_des.setText(bean.getLimit_des()+" "+timeDes);

            ImageView imageView = (ImageView) view.findViewById(R.id.check_box_goods);
            imageView.setVisibility(View.GONE);

            layout.addView(view);
        }
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                receiverCoupon();
            }
        });
    }


    /**
     * Tag under which DialogManager tracks the success dialog; the same tag cancels it.
     */
    private String mDialog_Receiver_success = "mDialog_Receiver_success";


    private void receiverCoupon(){
        Log.i("ccc","receiver   -----  ");
        // On success, the loader's result replaces the manager's new-user list. A null or empty
        // result shows a failure toast, and a failed request shows the loader's message.
        ReceiverCouponLoader loader = new ReceiverCouponLoader(this, new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean isSuccess, String message, HashMap<String, String> args, BaseCallBackLoader loader) {
                if(isSuccess){
                    RebateCouponManager.getInstance().setNewUserCoupon(((ReceiverCouponLoader)loader).getResult());
                    List<RebateCouponBean> list = RebateCouponManager.getInstance().getNewUserCoupon();
                    if (list != null && list.size() > 0){
                        String goodsType = getIntent().getStringExtra("goods_type");
                        String bean = getIntent().getStringExtra("good_bean");
                        // Without both the goods type and the bean extra there is nothing to open,
                        // so only the success dialog is shown.
                        if(TextUtils.isEmpty(goodsType) || TextUtils.isEmpty(bean)){
                            ReceiveNewCouponActivity.this.mHandler.post(()->{
                                showSuccessDialog();
                            });
                        }else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    // Built with no title, a plain ColorDrawable background and
                                    // wrap-content size; back press can cancel it.
                                    waitDialog = new Dialog(ReceiveNewCouponActivity.this);
                                    View dialog = LayoutInflater.from(ReceiveNewCouponActivity.this).inflate(R.layout.layout_receiver_coupon_wait_dialog,null);
                                    Window window = waitDialog.getWindow();
                                    window.requestFeature(Window.FEATURE_NO_TITLE);
                                    window.setBackgroundDrawable(new ColorDrawable());
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    waitDialog.setContentView(dialog,params);
                                    waitDialog.setCancelable(true);
                                    waitDialog.show();
                                }
                            });

                            // After 1000 ms the wait dialog closes and goods_type picks one of
                            // three branches. Each branch parses good_bean as JSON into its own
                            // bean type, records coupon use with that goods id, the coupon money
                            // and a short type code, then opens the goods. Any other type only
                            // closes the dialog.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    waitDialog.dismiss();
                                    String type = getIntent().getStringExtra("goods_type");
                                    if(type.equals("taobao")){
                                        GoodsBean goods = JSON.parseObject(getIntent().getStringExtra("good_bean"),GoodsBean.class);
                                        CouponManager.openDetainActivity(ReceiveNewCouponActivity.this,goods);
                                        RebateCouponManager.getInstance().useCoupon(getApplicationContext(),goods.getGoods_id(),goods.getCoupons_money()+"","tb");
                                        // This branch finishes 2100 ms after opening the detail
                                        // activity; the other two finish at once.
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        },2100);
                                    }else if(type.equals("pdd")){
                                        PddGoodsBean goods = JSON.parseObject(getIntent().getStringExtra("good_bean"), PddGoodsBean.class);
                                        RebateCouponManager.getInstance().useCoupon(getApplicationContext(),goods.getGoods_sign(),goods.getCoupons_money()+"","pdd");
                                        pddGoodsBuy(goods);
                                        finish();
                                    }else if(type.equals("jd")){
                                        JDGoodsBean goods = JSON.parseObject(getIntent().getStringExtra("good_bean"),JDGoodsBean.class);
                                        RebateCouponManager.getInstance().useCoupon(getApplicationContext(),goods.getSkuId() + "",goods.getCoupons_money()+"","jd");
                                        // Uses the link of the first listed coupon, parsed from
                                        // its JSON string. An empty list or a parse failure opens
                                        // the material URL with no coupon link.
                                        if(goods.getCouponInfo().getCouponList().size() > 0){
                                            try {
                                                JDCouponBean couponBeam = JSON.parseObject(goods.getCouponInfo().getCouponList().get(0),JDCouponBean.class);
                                                openJD(goods,goods.getMaterialUrl(),couponBeam.getLink());
                                            }catch (Exception e){
                                                openJD(goods,goods.getMaterialUrl(),null);
                                            }
                                        }else{
                                            openJD(goods,goods.getMaterialUrl(),null);
                                        }
                                        finish();
                                    }
                                }
                            },1000);
                        }
                    }else{
                        ReceiveNewCouponActivity.this.mHandler.post(()->{
                            Toast.makeText(ReceiveNewCouponActivity.this,"领取失败，稍后再试",Toast.LENGTH_SHORT).show();
                        });

                    }
                }else {
                    ReceiveNewCouponActivity.this.mHandler.post(()->{
                        Toast.makeText(ReceiveNewCouponActivity.this,message,Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
        // Sends type "1" with the current user's id; loadWithParams starts the request whose
        // result reaches the listener above.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("user_id", UserManager.getInstance().getUser().getUser_id());
        loader.loadWithParams(params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rebate_coupon_rule,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the rule item opens the coupon-rule page; returning false leaves the click
        // unconsumed.
        if(item.getItemId() == R.id.base) {
            CouponManager.openHelp(this,getString(R.string.url_rebate_coupon_rule));
        }
        return false;
    }

    public void showSuccessDialog(){


        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_tlj_use, null);
        // Maps the clickable view ids (close and submit) to their texts; the callback cancels the
        // dialog by its tag and finishes the activity for either one.
        HashMap<Integer, String> listener = new HashMap<>();
        listener.put(R.id.iv_close, "");
        listener.put(R.id.authorize_submit, getString(R.string.rebate_coupon_success_des3));

        ((TextView)mView.findViewById(R.id.dialog_des)).setText(getString(R.string.rebate_coupon_success_des2));
        ((TextView)mView.findViewById(R.id.dialog_title)).setText(getString(R.string.rebate_coupon_success_des1));

        DialogManager.getDialogManager().onShow(this, mView, listener, mDialog_Receiver_success, false, (view, key) -> {
            if (view.getId() == R.id.iv_close) {
                DialogManager.getDialogManager().onCancel(ReceiveNewCouponActivity.this, mDialog_Receiver_success);
                finish();
            } else if (view.getId() == R.id.authorize_submit) {
                finish();
                DialogManager.getDialogManager().onCancel(ReceiveNewCouponActivity.this, mDialog_Receiver_success);
            }
        });
    }
}
