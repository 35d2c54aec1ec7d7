/*
 * Builds the coupon and rebate block of a goods detail page from a PddGoodsBean. initView inflates
 * the layout and fills in the coupon value and validity dates, or shows the rebate layout when
 * there is no coupon discount. It also writes the rebate text, adding the extra rebate coupon from
 * RebateCouponManager when its value is positive, and sets up an optional team-rebate row. Tapping
 * the coupon asks PddUrlCallBackLoader for links, then opens the external app through a URL scheme
 * if the package is installed, or WebActivity if not. Tapping either rebate area toggles an
 * explanation popup that dims the activity window while it shows.
 */
package com.lf.coupon.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.RebateCouponManager;
import com.lf.coupon.logic.goods.PddGoodsBean;
import com.lf.coupon.logic.goods.PddUrlCallBackLoader;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.RVNoDataModule;
import com.lf.view.tools.activity.WebActivity;
import com.my.ui.m.IncomeUtils;
import com.zc.coupon.zc.loader.TeamBean;
import com.zc.coupon.zc.loader.TeamInfoLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class PddCouponModule extends RVNoDataModule {

    private Activity mActivity;
    private PddGoodsBean mGoodsBean;
    /**
     * Created on the first call to showSharePopWindow and reused afterwards.
     */
    private PopupWindow mItemPropsPop;
    /**
     * Set by initView and null until then, which is why refresh checks it.
     */
    private TextView coupon_rebate;

    public PddCouponModule(Activity activity, int layoutId, PddGoodsBean mGoodsBean) {
        super(layoutId);
        this.mGoodsBean = mGoodsBean;
        this.mActivity = activity;

    }

    /**
     * Requests links for goodId and the bean's promoted position without blocking. Navigation
     * happens in the callback, and nothing happens when the load fails.
     */
    private void openPdd(String goodId) {
        PddUrlCallBackLoader mPddUrlCallBackLoader = new PddUrlCallBackLoader(mActivity, new BaseCallBackLoader.LoaderListener() {

            @Override
            public void onloadOver(boolean isSuccess, String message, HashMap<String, String> objectMap, BaseCallBackLoader task) {
                if (isSuccess) {
                    PddUrlCallBackLoader mPddUrlCallBackLoader = (PddUrlCallBackLoader) task;
                    // Only the launch_url query parameter of the mobile URL is used, appended
                    // after the fixed scheme prefix. For a launch_url of a/b the intent URI is
                    // prefix + a/b. When the package is absent, the separate app web URL opens in
                    // WebActivity instead.
                    Uri uri = Uri.parse(mPddUrlCallBackLoader.getMobileUrll());
                    if (checkPddInstalledApp(mActivity, "com.xunmeng.pinduoduo")) {
                        DataCollect.getInstance(mActivity).addEvent(mActivity,mActivity.getString(R.string.statistics_pdd_installed),"install");
                        String pddurl = "pinduoduo://com.xunmeng.pinduoduo/" + uri.getQueryParameter("launch_url");
                        Intent mintent = new Intent(Intent.ACTION_VIEW, Uri.parse(pddurl));
                        mActivity.startActivity(mintent);
                    } else {
                        DataCollect.getInstance(mActivity).addEvent(mActivity,mActivity.getString(R.string.statistics_pdd_installed),"no");
                        Intent intent = new Intent();
                        intent.setClass(mActivity, WebActivity.class);
                        intent.putExtra("url", mPddUrlCallBackLoader.getAppWebUrl());
                        mActivity.startActivity(intent);
                    }
                }
            }
        });
        HashMap<String, String> map = new HashMap<>();
        map.put("goods_id", goodId);
        // The key name comes from the position_name string resource; the value is the position as
        // text.
        map.put(mActivity.getString(R.string.position_name), "" + mGoodsBean.getPromoted_position());
        mPddUrlCallBackLoader.loadWithParams(map);
    }

    /**
     * Returns true only when getPackageInfo finds the package. NameNotFoundException or any
     * RuntimeException gives false. The flags argument changes only what info is fetched, not the
     * result.
     */
    public boolean checkPddInstalledApp(Context context, String packageName) {
        boolean installed = true;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 256);
            return installed;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        } catch (RuntimeException e) {
            installed = false;
            return installed;
        }
        return installed;
    }

    @Override
    public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int mLayoutId) {
        return new MyRVBaseViewHolder(initView(parent, context));
    }

    public View initView(ViewGroup parent, final Context context) {
        View mView = LayoutInflater.from(context).inflate(mLayoutId, parent, false);
        // A positive coupon discount shows the coupon area. Zero or a negative value hides both
        // coupon layouts and shows the rebate layout instead.
        if (mGoodsBean.getCoupon_discount() > 0) {
            ((TextView) mView.findViewById(R.id.tv_coupon_value)).setText("" + mGoodsBean.getCoupon_discount());
            TextView tv_useduration=((TextView) mView.findViewById(R.id.tv_useduration));
            // Dates appear only when both times are positive. new Date reads them as epoch
            // milliseconds, and the format uses the default time zone. A formatting failure leaves
            // the inflated text unchanged.
            if(mGoodsBean.getCoupon_start_time()>0&&mGoodsBean.getCoupon_end_time()>0) {

                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date dbegin = new Date(mGoodsBean.getCoupon_start_time());
                    Date dend = new Date(mGoodsBean.getCoupon_end_time());
                    String mbegin=sdf.format(dbegin);
                    String mend=sdf.format(dend);
                    String sb=" 有效期:"+mbegin+"～"+mend;
                    Log.i("ccc","mGoodsBean.getCoupon_start_time() "+mGoodsBean.getCoupon_start_time());
                    Log.i("ccc","mbegin  "+mbegin);
                    tv_useduration.setText(sb);
                }catch (Exception e){

                }
            }else{
                tv_useduration.setText("");
            }
        } else {
            mView.findViewById(R.id.layout_coupon).setVisibility(View.GONE);
            mView.findViewById(R.id.layout_coupon_all).setVisibility(View.GONE);
            mView.findViewById(R.id.layout_rebate).setVisibility(View.VISIBLE);
        }
        // Keeps at least one integer digit and at most two decimals, so 3.456 prints as 3.46 and
        // 0.5 as 0.5.
        DecimalFormat df=new DecimalFormat("##################0.##");
        coupon_rebate=((TextView) mView.findViewById(R.id.tv_rebate_value));
        // Html.fromHtml renders the font tags, so the amounts appear in red. The extra coupon part
        // is added only when its value is above zero. The bean's rebate amount is joined as-is,
        // without df.
        if(RebateCouponManager.getInstance().getCurRebateCouponValue()>0){
            String money="<font color='#FF0000'>¥"+mGoodsBean.getRebate_money()+"</font>";
            String mLocalRebateValue="<font color='#FF0000'>¥"+df.format(RebateCouponManager.getInstance().getCurRebateCouponValue())+"</font>";
            String des="收货预估返利"+money+"+多返券"+mLocalRebateValue;
            coupon_rebate.setText(Html.fromHtml(des));
        }else{
            String money="<font color='#FF0000'>¥"+mGoodsBean.getRebate_money()+"</font>";
            String des="收货预估返利"+money;
            coupon_rebate.setText(Html.fromHtml(des));
        }

        // The coupon area opens the goods link. Both rebate areas log the same event and toggle
        // the same popup.
        mView.findViewById(R.id.layout_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCollect.getInstance(context).addEvent(context,context.getString(R.string.statistics_new_click_pddcoupon),"coupon_details");
                openPdd("" + mGoodsBean.getGoods_id());
            }
        });
        mView.findViewById(R.id.layout_rebate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCollect.getInstance(context).addEvent(context,context.getString(R.string.statistics_new_coupon_pdddetails),"details_rewards");
                showSharePopWindow();
            }
        });
        mView.findViewById(R.id.layout_coupon_rebate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCollect.getInstance(context).addEvent(context,context.getString(R.string.statistics_new_coupon_pdddetails),"details_rewards");
                showSharePopWindow();
            }
        });
        // The team row is hidden when the switch is off or the stored team bean already has a team
        // id. Otherwise the row shows the scaled rebate and opens the help URL. Any exception in
        // this block is caught, leaving the row as inflated.
        try{       if (CouponManager.teamSwitch()) {
            TeamBean localTeamBean=(TeamBean)TeamInfoLoader.getInstance(context).get();
            View tuan_layout=mView.findViewById(R.id.layout_zc_tuan);
            if(localTeamBean != null && !TextUtils.isEmpty(localTeamBean.getTeam_id())){
                mView.findViewById(R.id.layout_zc_tuan).setVisibility(View.GONE);
            }else{
                ((TextView) mView.findViewById(R.id.tv_tuan)).setText("了解详情");
                String rule=context.getString(R.string.team_rebate_des);
                // The rebate is multiplied by 1.18 and then by 100, and the int cast truncates
                // toward zero. The resulting hundredths go to IncomeUtils.divide100, and every x
                // in the template receives that result.
                double rebateValue=mGoodsBean.getRebate_money()*1.18;
                rebateValue=rebateValue*100;
                int rebateInt=(int)rebateValue;
                String team_rebate_value= rule.replace("x",""+IncomeUtils.divide100(rebateInt));
                ((TextView)mView.findViewById(R.id.tv_tuan_rebate)).setText(team_rebate_value);
                tuan_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CouponManager.openHelp(context, App.string("url_tuan_rc_power"));
                    }
                });
            }
        }else{
            mView.findViewById(R.id.layout_zc_tuan).setVisibility(View.GONE);
        }}catch (Exception e){

        }
        return mView;
    }

    /**
     * Restores full window opacity however the popup closes, whether through tv_sure or a second
     * tap on a rebate area.
     */
    PopupWindow.OnDismissListener mPopWindowDismissListener = new PopupWindow.OnDismissListener() {

        public void onDismiss() {
            recoverSharePopWindow();

        }

    };

    /**
     * Builds the popup once at full screen width, then toggles it. If hidden, it shows at the
     * bottom of the decor view with the window alpha at 0.7. If already showing, it is dismissed.
     */
    private void showSharePopWindow() {
        if (mItemPropsPop == null) {
            WindowManager wm = mActivity.getWindow().getWindowManager();
            final DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            View rebateView = LayoutInflater.from(mActivity).inflate(R.layout.layout_goods_detail_rebate_pop, null);
            rebateView.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemPropsPop.dismiss();
                }
            });
            mItemPropsPop = new PopupWindow(rebateView, outMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            mItemPropsPop.setFocusable(true);
            mItemPropsPop.setBackgroundDrawable(new BitmapDrawable());
            mItemPropsPop.setAnimationStyle(R.style.PopupAnimation);
            mItemPropsPop.setOnDismissListener(mPopWindowDismissListener);
        }
        if (mItemPropsPop != null && !mItemPropsPop.isShowing()) {
            final WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            lp.alpha = 0.7f; //设置透明度
            mActivity.getWindow().setAttributes(lp);
            View rootView = mActivity.getWindow().getDecorView();
            mItemPropsPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        } else if(mItemPropsPop!=null &&mItemPropsPop.isShowing()) {
            mItemPropsPop.dismiss();
        }
    }

    /**
     * Re-renders the rebate text with the current extra rebate coupon. It checks for a non-null
     * coupon bean rather than a positive value, and does nothing before initView has set
     * coupon_rebate.
     */
    public void refresh(){
        if(RebateCouponManager.getInstance().getCurRebateCouponBean()!=null&&coupon_rebate!=null){
            DecimalFormat df=new DecimalFormat("##################0.##");
            String money="<font color='#FF0000'>¥"+mGoodsBean.getRebate_money()+"</font>";
            String mLocalRebateValue="<font color='#FF0000'>¥"+df.format(RebateCouponManager.getInstance().getCurRebateCouponValue())+"</font>";
            String des="收货预估返利"+money+"+多返券"+mLocalRebateValue;
            coupon_rebate.setText(Html.fromHtml(des));
        }

    }

    /**
     * Acts only once the popup exists, resetting the window alpha to 1.0 to undo the dimming from
     * showSharePopWindow.
     */
    private void recoverSharePopWindow() {
        if (mItemPropsPop != null) {
            final WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            lp.alpha = 1.0f; //设置透明度
            mActivity.getWindow().setAttributes(lp);
        }
    }

}
