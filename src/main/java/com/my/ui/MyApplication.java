/*
 * Wires app-wide login and push behaviour at startup: it registers one receiver for login,
 * team-info and invitation-code broadcasts, routes message types to handlers, and reacts to Wi-Fi
 * changes by retrying auto-login. A successful login broadcast sets user ids, starts income,
 * invitation-code, team-info and activity-message loads, and binds the push alias. The team-info
 * and code loads later come back as broadcasts to the same receiver. initThirdSdk sets up IM and
 * push separately and is not called from onCreate.
 */
package com.my.ui;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.NetWorkManager;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.activity.TeamUpActivity;
import com.lf.coupon.logic.account.LastGetActivityMsgLoader;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.entry.EntryManager;
import com.lf.tool.NotificationTool;
import com.lf.tools.comm.MyMsgHandler;
import com.my.m.im.ImManager;
import com.my.m.im.tuikit.ChatActivity;
import com.my.m.im.tuikit.IMConversationActivity;
import com.my.m.user.User;
import com.my.m.user.UserManager;
import com.my.m.userfriend.UserFriendCodeLoader;
import com.my.ui.m.ActivityMsgHandler;
import com.my.ui.m.ExchangeMsgHandler;
import com.my.ui.m.IncomeUpdateHandler;
import com.my.ui.m.LogoutHandler;
import com.my.ui.m.OrderChangeHandler;
import com.my.ui.m.RebateMsgHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.zc.coupon.zc.loader.TeamBean;
import com.zc.coupon.zc.loader.TeamInfoLoader;

import java.util.HashMap;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class MyApplication extends App implements NetWorkManager.IMobileDataListener, NetWorkManager.IWifiListener {

	/**
	 * Public and non-final, so any class can read or reassign it.
	 */
	public static String ENTRY_IDS="31";


	/**
	 * Team info loads after login only while both flags are true; each flag has its own setter at
	 * the end of the class.
	 */
	private boolean isNeedLoadTeamInfo_login=true;//登录后是否需要加载团队信息
	private boolean isNeedLoadTeamInfo_jverification=true;//再次登录是否需要加载团队信息

	/**
	 * MultiDex.install runs after super.attachBaseContext so that a base context exists before
	 * secondary dex files are loaded.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		MultiDex.install(this);

	}

	/**
	 * The receiver is registered before any loader is started here, so broadcasts from loads begun
	 * elsewhere after startup reach it.
	 */
	public void onCreate() {
		super.onCreate();

		IntentFilter iFilter =new IntentFilter();
		iFilter.addAction(UserManager.getInstance().getLoginAction());
		iFilter.addAction(UserManager.getInstance().getRegistAndLoginAction());
		iFilter.addAction(UserManager.getInstance().getRegistAction());
		iFilter.addAction(TeamInfoLoader.getInstance(this).getAction());
		iFilter.addAction(UserFriendCodeLoader.getInstance().getAction());
		// Priority only affects the order of receivers for ordered broadcasts.
		iFilter.setPriority(1000);
		// From Android 13 an export flag can be given; RECEIVER_NOT_EXPORTED limits this receiver
		// to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, iFilter);
		}

		new Config(this).configLoad();

		// Each handler is registered under a message-type key. The same MyMsgHandler instance is
		// later passed to ImManager in initThirdSdk.
		MyMsgHandler.getInstance().addListener("income_msg", new IncomeUpdateHandler(this));
		MyMsgHandler.getInstance().addListener("rebate_consult", new OrderChangeHandler(this));
		MyMsgHandler.getInstance().addListener("activity", new ActivityMsgHandler(this));
		MyMsgHandler.getInstance().addListener("shop_rebate", new RebateMsgHandler(this));
		MyMsgHandler.getInstance().addListener("shop_exchange", new ExchangeMsgHandler(this));
		MyMsgHandler.getInstance().addListener("logout", new LogoutHandler(this));

		// Registers this object for both callbacks. onSwitch may trigger auto-login, and
		// onStateChange does nothing.
		NetWorkManager.getInstance(this).addMobileDataListener(this);
		NetWorkManager.getInstance(this).addWifiListener(this);

	}
	/**
	 * 初始化三方sdk
	 */
	public void initThirdSdk(){
		// 初始化Imsdk（仅主进程）
		if (MyApplication.this.getCurProcessName(this).equals(this.getPackageName())) {
			// IM setup runs only when the current process name equals the package name, so other
			// processes of the app skip it.
			ImManager.getInstance().init(this,MyMsgHandler.getInstance());
			ImManager.getInstance().bindIActivity(IMConversationActivity.class,ChatActivity.class);
		}

		// 初始化友盟基础组件
		UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, getString(R.string.umeng_app_push_key));
		// 设置自动采集页面
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

		// 获取消息推送代理示例
		PushAgent mPushAgent = PushAgent.getInstance(this);
		//注册推送服务，每次调用register方法都会回调该接口
		mPushAgent.register(new IUmengRegisterCallback() {

			// The device token is only logged, not stored.
			@Override
			public void onSuccess(String deviceToken) {
				//注册成功会返回deviceToken deviceToken是推送消息的唯一标志
				Log.i("ccc", "mPushAgent deviceToken  "+deviceToken);
			}

			@Override
			public void onFailure(String s, String s1) {

			}

		});


		// On delivery, the default handling runs first. If the package name differs from the
		// hard-coded one, a second notification is posted through NotificationTool using the
		// message's title, text, target activity and extras.
		UmengMessageHandler messageHandler =new UmengMessageHandler(){
			/**
			 * 通知的回调方法（通知送达时会回调）
			 */
			@Override
			public void handleMessage(Context context, UMessage uMessage) {
				super.handleMessage(context, uMessage);
				if(!getPackageName().equals("com.lf.coupon")) {
					NotificationTool.notify(context, uMessage.title, uMessage.text, "通知", uMessage.activity, uMessage.extra);
				}
			}


			/**
			 * 自定义通知栏样式的回调方法
			 */
			@Override
			public Notification getNotification(Context context, UMessage uMessage) {
				// Delegates to the default notification, so no custom style is applied.
				return super.getNotification(context, uMessage);
			}
		};
		// This uses the same package check as handleMessage: other packages get no push
		// notification while in the foreground.
		if(!getPackageName().equals("com.lf.coupon")) {
			mPushAgent.setNotificationOnForeground(false);// 应用在前台不弹出通知
		}
		mPushAgent.setMessageHandler(messageHandler);

			/**
			 * 华为平台注册，参数为Application context
			 */
			HuaWeiRegister.register(this);

			/**
			 * 小米平台注册，参数依次为Application context, app id, app key
			 */
			MiPushRegistar.register(this, getString(R.string.mi_push_id), getString(R.string.mi_push_key));

			/**
			 * 魅族平台注册，参数依次为Application context, app id, app key
			 */
			MeizuRegister.register(this, getString(R.string.meizu_push_id), getString(R.string.meizu_push_key));

			/**
			 * OPPO平台注册，参数依次为Application context, Appkey, Appsecret
			 */
			OppoRegister.register(this, getString(R.string.oppo_push_key), getString(R.string.oppo_push_appSecret));

			/**
			 * VIVO平台注册，参数为Application context
			 */
			VivoRegister.register(this);

	}

	//监听WIFI
	@Override
	public void onSwitch(boolean isOn) {

		// isOn is ignored. Auto-login is attempted on any Wi-Fi switch callback, but only while
		// connected and logged out.
		if (NetWorkManager.getInstance(App.mContext).isConnect() && !UserManager.getInstance().isLogin()) {
			UserManager.getInstance(this).autoLogin();
		}

	}
	//监听移动网络
	@Override
	public void onStateChange(int state) {

	}


	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {

			String action = intent.getAction();

			// A missing status extra reads as false and is treated as a failed load.
			boolean b = intent.getBooleanExtra("baseloader_status",false);

			// Login, register, and register-and-login share one success path.
			if (action.equals(UserManager.getInstance(App.mContext).getLoginAction())
					|| action.equals(UserManager.getInstance(App.mContext).getRegistAction())
					|| action.equals(UserManager.getInstance(App.mContext).getRegistAndLoginAction())) {
				if (b) {
					User user = UserManager.getInstance(App.mContext).getUser();
					// With no user object, nothing below runs, including the team-info and
					// activity-message loads.
					if (user == null) {
						return;
					}
					// EntryManager receives getId, while IncomeLoader and the push alias receive
					// getUser_id.
					EntryManager.getInstance(App.mContext).setUserId(user.getId());
					IncomeLoader.getInstance(App.mContext).setUserId(user.getUser_id());
					IncomeLoader.getInstance(App.mContext).loadResource();
					// A user without an invitation code triggers a code request with empty params.
					// Its result returns through the UserFriendCodeLoader branch below.
					if(TextUtils.isEmpty(user.getInvitation_code())){
						HashMap<String, String> map = new HashMap<>();
						UserFriendCodeLoader.getInstance().loadWithParams(map);
					}
					// Only when both flags are still true. The result arrives at this receiver's
					// TeamInfoLoader branch.
					if(isNeedLoadTeamInfo_login&&isNeedLoadTeamInfo_jverification) {
						TeamInfoLoader.getInstance(App.mContext).loadResource();
					}
					PushAgent.getInstance(App.mContext).setAlias(user.getUser_id(), "phone", new UTrack.ICallBack() {

						@Override
						public void onMessage(boolean b, String codeMsg) {
							// b为true，自定义属性设置成功，否则为false
						}
					});

					//加载上次获取时间之后的活动消息
					SharedPreferences sp = getSharedPreferences("app_info", Context.MODE_PRIVATE);
					// A fixed default is used when no time has been stored. This receiver reads
					// last_time but never writes it.
					String time = sp.getString("last_time", "2017-08-17 00:00:00");
					// Spaces are percent-encoded for use in the request, so "a b" becomes "a%20b".
					time = time.replace(" ", "%20");
					HashMap<String, String> map = new HashMap<>();
					map.put("user_id", user.getId());
					map.put("time", time);
					LastGetActivityMsgLoader.getInstance(App.mContext).loadWithParams(map);

				}else{
					// On failure, CouponManager.accountErrow is set to 10 only if the message
					// contains the fixed marker text.
					String mes= intent.getStringExtra("message");
					if(!TextUtils.isEmpty(mes)&&mes.contains("禁止登陆")){
						CouponManager.accountErrow=10;
					}
				}
			} else if(intent.getAction().equals(TeamInfoLoader.getInstance(App.mContext).getAction())){

				// While the team switch is off, team-info results are ignored entirely.
				if(!CouponManager.teamSwitch()){
					return;
				}
				if(b){
					SharedPreferences sharedPreferences=App.mContext.getSharedPreferences("team_info",Context.MODE_PRIVATE);
					TeamBean teamBean=(TeamBean)TeamInfoLoader.getInstance(App.mContext).get();
					// A team with an empty rc_id leaves the cached grade untouched.
					if(!TextUtils.isEmpty(teamBean.getRc_id())){
						// The grade is cached per team id, and -1 means none has been stored. For
						// example, cached 2 with new 3 opens TeamUpActivity and stores 3. Cached
						// -1 stores 3 without opening it. Cached 3 with new 2 changes nothing.
						int gradeCache=sharedPreferences.getInt("team_grade"+teamBean.getTeam_id(),-1);
						if(gradeCache!=-1&&gradeCache<teamBean.getGrade()){
							//提升了
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent intent =new Intent(App.mContext,TeamUpActivity.class);
									// NEW_TASK is required because the activity is started from
									// the application context, not an activity.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);

								}
							},3000);
							// commit writes synchronously, so the new grade is saved before the
							// delayed launch runs.
							sharedPreferences.edit().putInt("team_grade"+teamBean.getTeam_id(),teamBean.getGrade()).commit();
						}else{
							if(gradeCache==-1) {
								sharedPreferences.edit().putInt("team_grade"+teamBean.getTeam_id(), teamBean.getGrade()).commit();
							}
						}
					}
				}
			}else if(intent.getAction().equals(UserFriendCodeLoader.getInstance().getAction())) {
				if(b){
					// The fetched code is copied into the in-memory user held by UserManager.
					UserManager.getInstance().getUser().setInvitation_code(UserFriendCodeLoader.getInstance().getCode());
				}
			}
		}
	};

	/**
	 * Setting this to false skips the team-info load on the next successful login.
	 */
	public void setIsNeedLoadTeamInfo_login(boolean isNeedLoadTeamInfo_login) {
		this.isNeedLoadTeamInfo_login = isNeedLoadTeamInfo_login;
	}

	/**
	 * Both this flag and the login flag must stay true for team info to load after login.
	 */
	public void setIsNeedLoadTeamInfo_jverification(boolean isNeedLoadTeamInfo_jverification) {
		this.isNeedLoadTeamInfo_jverification = isNeedLoadTeamInfo_jverification;
	}
}
