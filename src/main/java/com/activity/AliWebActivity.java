/*
 * Web activity that inherits all behavior from the Ali SDK proxy activity.
 */
package com.activity;

import com.lf.coupon.activity.AliSdkWebViewProxyActivity;

public class AliWebActivity extends AliSdkWebViewProxyActivity {
}
