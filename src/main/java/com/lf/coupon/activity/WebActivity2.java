package com.lf.coupon.activity;

import com.lf.view.tools.activity.WebActivity;

/**
 * The in-app browser base of TaobaoWebActivity (extras "url" and "title").
 */
public class WebActivity2 extends WebActivity {
}
