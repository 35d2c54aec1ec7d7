/*
 * Push SDK notification-click activity: shows its own layout and, for each message, hands the
 * intent to the superclass and reads the body extra.
 */
package com.lf.coupon.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.lf.coupon.R;
import com.umeng.message.UmengNotifyClickActivity;

public class PushActivity extends UmengNotifyClickActivity{

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);
    }


    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");
    }
}
