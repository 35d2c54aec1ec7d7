/*
 * Opens a URL carried in the "url" extra as an intent-scheme URI, pinned to the Taobao package,
 * then closes itself. Any parse or launch failure is swallowed, and the activity finishes in every
 * case.
 */
package com.briroza.findplug;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import mobi.com.findcoupon_plug.R;

public class JumpActivity extends PlugBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jump);
        String str_url = getIntent().getStringExtra("url");

        try {
            Intent intent = Intent.parseUri(str_url, Intent.URI_INTENT_SCHEME);
            intent.setPackage("com.taobao.taobao");
            // NEW_TASK is required because the launch goes through the application context rather
            // than this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        } catch (Exception e) {
        }
        finish();
    }
}
