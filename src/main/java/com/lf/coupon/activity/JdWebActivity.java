/*
 * Reads the url parameter with getEncoderData, hands it to OpenJDManager.open, and finishes at
 * once inside onCreate.
 */
package com.lf.coupon.activity;

import android.os.Bundle;

import com.lf.coupon.logic.goods.OpenJDManager;
import com.my.ui.BaseActivity;

/**
 * 支持京东
 */
public class JdWebActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getEncoderData("url");
        OpenJDManager.getInstance().open(this, url);
        finish();
    }
}
