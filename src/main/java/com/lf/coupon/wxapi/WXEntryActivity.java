/*
 * Subclasses the Umeng WeChat callback activity; it logs creation and each activity result under
 * the tag "ccc", then passes both calls unchanged to the base class.
 */
package com.lf.coupon.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{

	@Override
	protected void onCreate(Bundle bundle) {
		Log.i("ccc", "WXEntryActivity  oncreate");
		super.onCreate(bundle);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("ccc", "WXEntryActivity  onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
