/*
 * A pass-through screen that opens the passed url in the external app through its custom URI
 * scheme when checkPddInstalledApp reports that package. Otherwise it opens the url in the in-app
 * WebActivity, and then it finishes itself.
 */
package com.lf.coupon.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lf.view.tools.activity.WebActivity;
import com.my.ui.BaseActivity;

public class PddWebActivity extends BaseActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getEncoderData("url");
        if (checkPddInstalledApp(this, "com.xunmeng.pinduoduo")) {
            String detailUrl = "pinduoduo://com.xunmeng.pinduoduo/" + url;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(detailUrl));
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, WebActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
        // Finishes in both branches, so this screen never stays on the back stack.
        finish();
    }
}
