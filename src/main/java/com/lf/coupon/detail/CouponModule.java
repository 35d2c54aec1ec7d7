/*
 * Builds the coupon and rebate block of a goods detail list from one GoodsBean. A positive cut
 * money shows the coupon value; otherwise the coupon layout is hidden and the rebate layout shown.
 * Clicks are logged through DataCollect: the coupon requires login before opening the goods page,
 * and both rebate areas toggle a bottom popup that dims the window until it is dismissed. When the
 * team switch is on and the user has no team id, a team section shows the rebate raised by 18
 * percent.
 */
package com.lf.coupon.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.RVNoDataModule;
import com.my.m.user.UserManager;
import com.my.ui.m.IncomeUtils;
import com.zc.coupon.zc.loader.TeamBean;
import com.zc.coupon.zc.loader.TeamInfoLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CouponModule extends RVNoDataModule {

    public Activity mActivity;
    private GoodsBean mGoodsBean;
    private PopupWindow mItemPropsPop;

    /**
     * The GoodsBean must be non-null, because initView reads it straight away.
     */
    public CouponModule(Activity activity, int layoutId, GoodsBean bean) {
        super(layoutId);
        this.mGoodsBean = bean;
        this.mActivity = activity;
    }

    @Override
    public RVModule<Object>.RVBaseViewHolder getViewHolder(ViewGroup viewGroup, Context context, int viewType) {
        return new MyRVBaseViewHolder(initView(viewGroup, context));
    }

    /**
     * Inflates with attachToRoot false, so the returned view is not yet attached to the parent.
     */
    public View initView(ViewGroup parent, final Context context) {
        final View view = LayoutInflater.from(context).inflate(mLayoutId, parent, false);
        // A cut money of zero or less takes the rebate-only branch below.
        if (mGoodsBean.getCut_money() > 0) {
            TextView tv_coupon_value = (TextView) view.findViewById(R.id.tv_coupon_value);
            tv_coupon_value.setText("" + mGoodsBean.getCut_money());

            try {
                DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
                int width = dm.widthPixels;


                // On screens narrower than 600 pixels the coupon description is hidden.
                if (width < 600) {
                    View tv_coupon_des = view.findViewById(R.id.tv_coupon_des);
                    tv_coupon_des.setVisibility(View.GONE);
                }


                SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss.0");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date begin;
                Date end;

                // A null or badly formatted start or end time throws into the catch below, which
                // only prints the stack trace, so the view is still built.
                begin = dfs.parse(mGoodsBean.getStart_time());


                end = dfs.parse(mGoodsBean.getEnd_time());


                SimpleDateFormat endDate = new SimpleDateFormat("yyyy.MM.dd");

            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            // With no coupon, the coupon area is hidden and the rebate area is shown in its place.
            View layout_coupon_all = view.findViewById(R.id.layout_coupon_all);
            layout_coupon_all.setVisibility(View.GONE);
            View layout_rebate = view.findViewById(R.id.layout_rebate);
            layout_rebate.setVisibility(View.VISIBLE);
        }

        // Every x in the layout's text is replaced by the rebate money; for example, with a rebate
        // of 3.5 the text x元 becomes 3.5元.
        TextView tv_coupon_rebate = (TextView) view.findViewById(R.id.tv_coupon_rebate);
        // This view is null-checked and may be absent from the layout; tv_rebate_value below is
        // not checked, so it must exist in every layout passed in.
        if (tv_coupon_rebate != null) {
            tv_coupon_rebate.setText(tv_coupon_rebate.getText().toString().replace("x", "" + mGoodsBean.getRebate_money()));
        }
        TextView tv_rebate_value = (TextView) view.findViewById(R.id.tv_rebate_value);
        tv_rebate_value.setText(tv_rebate_value.getText().toString().replace("x", "" + mGoodsBean.getRebate_money()));

        // The click is logged first; a logged-out user then gets the login dialog and the goods
        // page is not opened.
        view.findViewById(R.id.layout_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCollect.getInstance(context).addEvent(context, context.getString(R.string.statistics_new_click_coupon)
                        , "coupon_details");
                if (!UserManager.getInstance(context).isLogin()) {
                    CouponManager.showLoginDialog(context);
                    return;
                }
                CouponManager.openDetainActivity(context, mGoodsBean);
            }
        });
        // This handler and the one on layout_rebate do the same thing: both log details_rewards
        // and toggle the popup.
        view.findViewById(R.id.layout_coupon_rebate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCollect.getInstance(context).addEvent(context, context.getString(R.string.statistics_new_coupon_details)
                        , "details_rewards");
                showSharePopWindow();
            }
        });
        view.findViewById(R.id.layout_rebate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCollect.getInstance(context).addEvent(context, context.getString(R.string.statistics_new_coupon_details)
                        , "details_rewards");
                showSharePopWindow();
            }
        });

        // Any exception in this block is swallowed and the view is returned as far as it was
        // built.
        try {
            boolean teamSwitch = CouponManager.teamSwitch();
            if (teamSwitch) {

                TeamBean teamBean = (TeamBean) TeamInfoLoader.getInstance(context).get();
                View layout_zc_tuan = view.findViewById(R.id.layout_zc_tuan);
                // No team or an empty team id falls through to fill in the team section; a user
                // who has a team id gets it hidden and the method returns early.
                if (teamBean == null || TextUtils.isEmpty(teamBean.getTeam_id())) {

                }else{
                    view.findViewById(R.id.layout_zc_tuan).setVisibility(View.GONE);
                    return view;
                }


                ((TextView) view.findViewById(R.id.tv_tuan)).setText("了解详情");

                String format = context.getString(R.string.team_rebate_des);
                // The rebate is raised by 18 percent and converted to whole fen; the int cast
                // drops any fraction of a fen before IncomeUtils.divide100 turns it back into a
                // display amount.
                double rebate = mGoodsBean.getRebate_money() * 1.18;
                int rebateFen = (int) (rebate * 100);
                String pendingMoney = "" + IncomeUtils.divide100(rebateFen);
                format = format.replace("x", "" + pendingMoney);

                ((TextView) view.findViewById(R.id.tv_tuan_rebate)).setText(format);

                layout_zc_tuan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CouponManager.openHelp(context, App.string("url_tuan_rc_power"));
                    }
                });
            } else {
                view.findViewById(R.id.layout_zc_tuan).setVisibility(View.GONE);

            }
        } catch (Exception e) {
        }

        return view;
    }

    /**
     * Runs on every dismissal, whether from the sure button, a second tap or focus loss, so the
     * window dimming is always undone.
     */
    PopupWindow.OnDismissListener mPopWindowDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            recoverSharePopWindow();
        }
    };

    /**
     * The popup is built once and reused, at full screen width. Each call toggles it: a hidden
     * popup is shown at the bottom with the window dimmed to 0.7 alpha, and a showing popup is
     * dismissed.
     */
    private void showSharePopWindow() {
        if (mItemPropsPop == null) {
            WindowManager wm = mActivity.getWindow().getWindowManager();
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_goods_detail_rebate_pop, null);
            view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal triggers mPopWindowDismissListener, which restores the window
                    // alpha.
                    mItemPropsPop.dismiss();
                }
            });

            mItemPropsPop = new PopupWindow(view, metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            mItemPropsPop.setFocusable(true);
            mItemPropsPop.setBackgroundDrawable(new BitmapDrawable());
            mItemPropsPop.setAnimationStyle(R.style.PopupAnimation);
            mItemPropsPop.setOnDismissListener(mPopWindowDismissListener);
        }
        if (mItemPropsPop != null && !mItemPropsPop.isShowing()) {
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            lp.alpha = 0.7f;
            mActivity.getWindow().setAttributes(lp);
            View rootView = mActivity.getWindow().getDecorView();
            mItemPropsPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        } else if (mItemPropsPop != null && mItemPropsPop.isShowing()) {
            mItemPropsPop.dismiss();
        }
    }

    /**
     * Sets the window alpha back to 1, reversing the 0.7 set when the popup was shown.
     */
    private void recoverSharePopWindow() {
        if (mItemPropsPop != null) {
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            lp.alpha = 1f;
            mActivity.getWindow().setAttributes(lp);
        }
    }
}
