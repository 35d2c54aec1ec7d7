/*
 * A recycler header module that shows the user's avatar and rebate amount, and opens
 * RebateActivity when the rebate area is tapped and the login check passes. getViewHolder inflates
 * the layout, keeps its views in fields and calls refreshAccount at once. refreshAccount can be
 * called again later to update those same views, but only after getViewHolder, because it reads
 * those fields.
 */
package com.my.coupon;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.activity.RebateActivity;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.coupon.logic.money.IncomeSnapshot;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.RVNoDataModule;
import com.lf.view.tools.imagecache.CircleImageView;
import com.my.m.user.UserManager;

/**
 * 顶部个人资料Item
 */
public class RebateTitleModule extends RVNoDataModule {

    public RebateTitleModule(int layoutId) {
        super(layoutId);
    }

    @Override
    public RVModule<Object>.RVBaseViewHolder getViewHolder(ViewGroup parent, final Context context, int viewType) {
        // Views are kept in fields rather than in the holder, so the module refreshes only the
        // header created most recently.
        View view = LayoutInflater.from(context).inflate(mLayoutId, parent, false);
        mHeadImage = (CircleImageView) view.findViewById(R.id.home_image_head);
        mRebateValue = (TextView) view.findViewById(App.id("tv_rebate_value"));
        mRebateLayout = view.findViewById(App.id("layout_rebate"));
        mRebateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RebateActivity opens only when showLoginDialog returns false.
                if (!CouponManager.showLoginDialog(context)) {
                    Intent intent = new Intent(context, RebateActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        refreshAccount(context);
        return new MyRVBaseViewHolder(view);
    }

    private CircleImageView mHeadImage;
    private View mRebateLayout;
    private TextView mRebateValue;

    public void refreshAccount(Context context) {

        // When logged in, the avatar comes from the stored icon URL, or the launcher icon when it
        // is empty. The rebate text comes from the in-memory income snapshot, and with no snapshot
        // it keeps its previous text.
        if (UserManager.getInstance(context).isLogin()) {
            //如果没有存储image_url，则展示默认头像
            if (TextUtils.isEmpty(UserManager.getInstance(context).getUser().getIcon_url())) {
                Glide.with(context)
                        .load(R.drawable.ic_launcher)
                        .transform(new CircleImageView.GlideCircleTransform(context))
                        .into(mHeadImage);
            } else {
                //使用Glide加载头像
                Glide.with(context)
                        .load(UserManager.getInstance(context).getUser().getIcon_url())
                        .transform(new CircleImageView.GlideCircleTransform(context))
                        .into(mHeadImage);
            }

            IncomeSnapshot snapshot = IncomeLoader.getInstance(context).getMemorySnapshot();
            if (snapshot != null) {

                // Concatenating with "" turns the amount into text, for example 12.5 becomes
                // "12.5".
                mRebateValue.setText(snapshot.getFlMoney() + "");
            }
        } else {

            // When logged out, the launcher icon is requested through Glide and the default head
            // drawable is set directly, and the rebate shows "0.0".
            Glide.with(context)
                    .load(R.drawable.ic_launcher)
                    .transform(new CircleImageView.GlideCircleTransform(context))
                    .into(mHeadImage);
            mHeadImage.setImageDrawable(App.drawable("qq_image_default_head"));
            mRebateValue.setText("0.0");
        }

    }
}
