/*
 * Follows a new user's rebate coupons across three screens in one test. Building the main screen
 * loads three offered coupons into the RebateCouponManager singleton. A logged-in user then claims
 * them all on the claim screen. A goods detail opened afterwards shows the rebate row with the
 * claimed value.
 */
package com.lf.coupon.activity;

import static com.lf.coupon.GoodsScreens.await;
import static com.lf.coupon.GoodsScreens.login;
import static com.lf.coupon.GoodsScreens.shown;
import static com.lf.coupon.GoodsScreens.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.coupon.RebateCouponManager;
import com.lf.coupon.detail.CouponDetailActivity;
import com.my.coupon.MyMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * New-user rebate coupons: the home loads the coupons on offer, a new user claims them once on
 * the coupon screen, and a goods detail then offers the first usable one.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveNewCouponActivityTest {

    @Test
    public void aNewUserClaimsTheOfferedCouponsOnceAndTheDetailOffersThem() throws Exception {
        Context app = startApp();
        // The main screen is built only for the coupon load it starts; the test polls the shared
        // manager, not the screen.
        Robolectric.buildActivity(MyMainActivity.class).setup();
        RebateCouponManager coupons = RebateCouponManager.getInstance();
        await(() -> coupons.getAllNewCouponList().size() == 3);
        login(app);

        ReceiveNewCouponActivity claim = Robolectric.buildActivity(ReceiveNewCouponActivity.class).setup().get();
        ViewGroup rows = claim.findViewById(R.id.layout_content);
        // There is one row per offered coupon, so the count matches the three loaded.
        assertEquals(3, rows.getChildCount());
        assertEquals("3", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_coupon_value)).getText().toString());
        claim.findViewById(R.id.tv_sure).performClick();
        View done = shown(R.id.authorize_submit);
        assertEquals("领取成功", ((TextView) done.findViewById(R.id.dialog_title)).getText().toString());
        // After the claim all three coupons are usable, and the manager no longer offers a claim,
        // which is the once-only rule.
        assertEquals(3, coupons.getCanUserCoupon().size());
        assertFalse(coupons.isCanReceiver());

        Intent open = new Intent(app, CouponDetailActivity.class);
        open.putExtra("goods_id", "600000039595");
        CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_rebate_coupon).getVisibility());
        // The 3 in this text matches the first claimed coupon's value of 3 shown on the claim
        // screen.
        assertEquals("新人返利券：下单额外返3元", ((TextView) detail.findViewById(R.id.tv_rebate_coupon_money)).getText().toString());
    }
}
