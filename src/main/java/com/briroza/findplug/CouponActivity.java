/*
 * Shows the coupon result layout over a translucent status bar; the fields and the click handler
 * hold no behaviour yet, so the screen only displays its layout.
 */
package com.briroza.findplug;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.lf.coupon.logic.goods.GoodsBean;

import mobi.com.findcoupon_plug.R;

public class CouponActivity extends Activity implements View.OnClickListener {

    private String mShortUrl;
    private String mTaoKouLing;
    private GoodsBean mGoodsBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findcoupon_result);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    public void onClick(View v) {
    }
}
