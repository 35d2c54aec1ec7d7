/*
 * Sets up the application at start and defers third-party SDK startup until the user has accepted
 * the current privacy policy version. onCreate compares the stored agreement version with the
 * policy resource and calls initThirdSdk only when it is current. initThirdSdk starts the SDKs in
 * the main process only, then hands off to the superclass. A need_show_success message stores the
 * invite code on the current user and sets a flag in the same app_info preferences.
 */
package com.lf.coupon;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.multidex.MultiDex;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.login.KeplerApiManager;
import com.lf.app.App;
import com.lf.controler.tools.DeviceData;
import com.lf.entry.EntryManager;
import com.lf.tools.comm.MsgBean;
import com.lf.tools.comm.MyMsgHandler;
import com.my.m.user.UserManager;
import com.my.ui.MyApplication;

import org.json.JSONObject;

public class CouponApplication extends MyApplication {
	public static final int STATUS_RECYCLE = -1;
	public static final int STATUS_NORMAL = 1;
	
	/**
	 * Stays STATUS_RECYCLE until something calls setAppStatus.
	 */
	private int appStatus = STATUS_RECYCLE;
	
	
	public int getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}

	@Override
	public void onCreate() {
		App.onCreate(this);
		DeviceData.initDid(this);
		EntryManager.getInstance(this).init(getString(R.string.entry_key));
		SharedPreferences pref = getSharedPreferences("app_info", Context.MODE_PRIVATE);
		// 判断是否需要初始化 第三方SDK
		int policy_ver = Integer.parseInt(getString(R.string.privacy_policy_version));
		// A missing key reads as 0, so a user who never accepted is skipped; with a policy version
		// of 3, a stored 2 also skips until the newer policy is accepted.
		if (pref.getInt("user_agreement", 0) >= policy_ver) {
			initThirdSdk();
		}
		MyMsgHandler.getInstance().addListener("need_show_success", new MyMsgHandler.MsgListener() {
			@Override
			public void onMsg(MsgBean msg) {
				try {
					JSONObject jo = new JSONObject(msg.getContent());
					// A malformed body or missing invite_code throws here, so the flag below is
					// not written.
					UserManager.getInstance(getApplicationContext()).getUser().setInvitation_code(jo.getString("invite_code"));
					// commit writes synchronously, so the flag is on disk before the handler
					// returns.
					getApplicationContext().getSharedPreferences("app_info", MODE_PRIVATE).edit().putInt("need_show_success", 1).commit();
				}catch (Exception e) {
					Log.e("CouponApplication", "need_show_success message not handled", e);
				}
			}
		});
		// Runs after the listener is registered above.
		super.onCreate();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs after super so the base context exists when secondary dex files load.
		MultiDex.install(this);
	}

	@Override
    public void initThirdSdk() {
        // Other processes skip SDK startup but still reach super.initThirdSdk below.
        if (getCurProcessName(this).equals(getPackageName())) {
            AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
                @Override
                public void onSuccess() {
                    Log.d("CouponApplication","初始化失败onSuccess");
                }

                @Override
                public void onFailure(int code, String msg) {
                    Log.d("CouponApplication","初始化失败,错误码="+code+" / 错误消息="+msg);
                }
            });
			KeplerApiManager.asyncInitSdk(this, getString(R.string.jd_appkey),
					getString(R.string.jd_secretkey), new AsyncInitListener() {
						@Override
						public void onSuccess() {
							Log.i("kepler", "Kepler asyncInitSdk onSuccess ");
						}

						@Override
						public void onFailure() {
							Log.i("kepler", "Kepler asyncInitSdk 授权失败，请检查 lib 工程资源引用;包名,签名证书是否和注册一致 ");
						}
					});
			//一键登录
			final boolean DEBUG = true;
			JVerificationInterface.setDebugMode(DEBUG);
			// The empty callback means the init result is ignored.
			JVerificationInterface.init(this, 5000, (i, s) -> {
			});
        }
		super.initThirdSdk();
    }
}
