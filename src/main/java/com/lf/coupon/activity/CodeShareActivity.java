/*
 * Gives the image share screen the view inflated from activity_image_code_share.
 */
package com.lf.coupon.activity;

import android.view.View;

import com.lf.coupon.R;
import com.lf.tools.share.ImageShareActivity;

public class CodeShareActivity extends ImageShareActivity {
    @Override
    public View getShareView() {
        return View.inflate(this, R.layout.activity_image_code_share, null);
    }
}
