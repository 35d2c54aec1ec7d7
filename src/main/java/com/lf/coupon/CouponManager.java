/*
 * Static helpers that send a GoodsBean either to a native product page through the Alibc trade SDK
 * or to an in-app web proxy activity, guard these actions behind authorization and login dialogs,
 * and offer small utilities for the clipboard, statistics upload and help pages. Authorization
 * runs from showAuthorizeDialog to tbLogin, which stores the caller in the static mContext and
 * registers the shared mGetTokenListener on TokenManager. The listener's callbacks later show the
 * fail or error dialog while mContext still holds an Activity, and several dialog buttons clear it
 * again. The two-argument openDetainActivity variants request a special link, wait a fixed two
 * seconds behind a wait dialog, then read the cached link back and open the page natively. The
 * shared static openType, together with the "detail_jump" config value, decides between the native
 * path and the web path.
 */
package com.lf.coupon;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.briroza.findplug.PlugApplication;
import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.coupon.activity.AliSdkWebViewProxyActivity;
import com.lf.coupon.activity.BindInviteCodeActivity;
import com.lf.coupon.activity.BindPhoneActivity;
import com.lf.coupon.logic.account.TokenManager;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.ServerStatisticLoader;
import com.lf.coupon.logic.goods.SpecialUrlLoader;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.activity.WebActivity;
import com.lf.view.tools.imagecache.CircleImageView;
import com.my.m.im.ImManager;
import com.my.m.user.User;
import com.my.m.user.UserManager;
import com.zc.coupon.zc.loader.TeamBean;
import com.zc.coupon.zc.loader.TeamInfoLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CouponManager {
	/**
	 * Set by tbLogin and read by the token listener's posted runnables. It is reset to null by
	 * onFail, onBindSuccess, the refuse and close buttons of the fail dialog, and any click in the
	 * error dialog.
	 */
	private static Context mContext;

	public static final String DATA_TYPE_SHARE = "click_share";
	public static final String DATA_TYPE_CLICK = "click_goods";
	public static final String DATA_TYPE_BUY = "click_buy";
	/**
	 * Starts at 1, which is OPEN_TYPE_WEB. It is written by setOpenType and by the three-argument
	 * openDetainActivity, which is also its only reader besides getOpenType.
	 */
	private static int openType = 1;
	public static final int OPEN_TYPE_WEB = 1;
	public static final int OPEN_TYPE_NATIVE = 2;
	public static int accountErrow;
	public static int detailWebLoadTime = 5000;

	public static int getOpenType() {
		return openType;
	}

	/**
	 * The "detail_jump" config value wins over the argument. "0", which is also the default when
	 * the key is missing, keeps the caller's value. "1" forces web, and any other value forces
	 * native. For example, detail_jump "2" with apenType 1 leaves openType at 2.
	 */
	public static void setOpenType(int apenType) {
		if (Config.getConfig().getString("detail_jump", "0").equals("0")) {
			openType = apenType;
		} else if (Config.getConfig().getString("detail_jump", "0").equals("1")) {
			openType = OPEN_TYPE_WEB;
		} else {
			openType = OPEN_TYPE_NATIVE;
		}
	}

	/**
	 * Picks the target in this order. A non-empty tbUrl is opened as a URL. Otherwise a digit-only
	 * id is opened as a detail page by item id, and any other non-null id is opened as a URL. When
	 * both are null, url stays "" and openByUrl receives an empty URL. For example, id "12345"
	 * builds an AlibcDetailPage, while a non-digit link passed as id goes through openByUrl. The
	 * cast-free Activity parameter is required by both SDK calls.
	 */
	public static void openTBNativeDetail(final Activity context, String tbUrl, String id) {
		Log.i("ccc", "openTBNativeDetail  " + id + "   " + tbUrl);
		String pid = context.getString(R.string.ali_pid_tb);
		// The pid comes from a string resource; the second argument is left empty and the extra
		// map is null.
		AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams(pid, "", null);
		AlibcShowParams showParams = new AlibcShowParams();
		showParams.setOpenType(OpenType.Native);
		showParams.setClientType("taobao");
		// The back URL is the scheme the external client uses to return to the app after the page
		// is opened.
		showParams.setBackUrl("alisdk://");
		// 设置唤端失败后打开的模式
		showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpDOWNLOAD);
		Map<String, String> exParam = new HashMap<>();
		// 打开页面的类型
		String url = "";
		AlibcDetailPage page = null;
		if (tbUrl != null && !tbUrl.equals("")) {
			url = tbUrl;
		} else if (id != null) {
			// Because isNumeric matches "[0-9]*", an empty id also counts as numeric and produces
			// a detail page with an empty id.
			if (isNumeric(id)) {
				page = new AlibcDetailPage(id);
			} else {
				url = id;
			}

		}
		if (page != null) {
			// 通过百川 通过详情的方式进行跳转
			AlibcTrade.openByBizCode(context, page, null, new WebViewClient(), new WebChromeClient(), "detail",
					showParams, alibcTaokeParams, exParam, new AlibcTradeCallback() {

						@Override
						public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {

						}

						@Override
						public void onFailure(int i, String s) {
							// Only code -1 gives the user feedback; every other failure code is
							// ignored silently.
							if (i == -1) {
								Toast.makeText(context, "唤端失败，失败模式为none", Toast.LENGTH_SHORT).show();
							}
						}
					});
		} else {
			// 通过百川 以链接的形式进行跳转
			AlibcTrade.openByUrl(context, "", url, null, new WebViewClient(), new WebChromeClient(), showParams,
					alibcTaokeParams, exParam, new AlibcTradeCallback() {
						@Override
						public void onFailure(int code, String msg) {
							Log.i("ccc", "onFailure   " + msg + "    " + code);
							if (code == -1) {
								// In the URL path the SDK's own message is shown instead of a
								// fixed text.
								Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onTradeSuccess(AlibcTradeResult tradeResult) {

						}
					});
		}

		// The event is recorded as soon as the open call has been issued, whether or not the SDK
		// later reports success or failure.
		DataCollect.getInstance(context).addEvent(context,
				context.getString(R.string.statistics_detail_open_tb_native), "native");
	}

	/**
	 * The whole string must consist of digits. Because of the "*", "" returns true, "007" returns
	 * true and "12a" returns false.
	 */
	private static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * The dialog names are the keys DialogManager uses to show and later cancel one particular
	 * dialog.
	 */
	private static String mDialog_Authorize = "dialog_authorize";
	/**
	 * One listener instance is shared by every tbLogin call, so it always acts on whichever
	 * context was stored last. onSuccess leaves mContext set, while onFail and onBindSuccess only
	 * clear it.
	 */
	private static TokenManager.GetTokenListener mGetTokenListener = new TokenManager.GetTokenListener() {
		@Override
		public void onSuccess() {
		}

		@Override
		public void onCancle() {
			try {
				// Posting to the main looper makes the dialog code run on the UI thread no matter
				// which thread delivers the callback. The instanceof check protects the Activity
				// casts inside the dialog methods, and any exception from posting is swallowed.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (mContext != null && mContext instanceof Activity) {
							showAuthorizeFailDialog(mContext);
						}
					}
				});
			} catch (Exception e) {
			}
		}

		@Override
		public void onFail() {
			mContext = null;
		}

		@Override
		public void onBindSuccess() {
			mContext = null;
		}

		@Override
		public void onBindFail(final String msg, final String other) {
			try {
				// msg is handed to the error dialog as its description; other is not used here.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (mContext != null && mContext instanceof Activity) {
							showAuthorizeErroDialog(mContext, msg);
						}
					}
				});
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Uses TokenManager.pdumtype as the login type.
	 */
	public static void showAuthorizeDialog(final Context context) {
		showAuthorizeDialog(context, TokenManager.pdumtype);
	}

	/**
	 * context must be an Activity because it is cast for DialogManager. Submit starts tbLogin with
	 * the given type and closes the dialog. Cancel only closes it. The close icon closes it and
	 * then offers the fail dialog. The help text opens a help page whose path is relative to
	 * org_url.
	 */
	public static void showAuthorizeDialog(final Context context, final String type) {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_authorize, null);
		CircleImageView iv = (CircleImageView) dialogView.findViewById(R.id.fragment_myaccount_login_image);
		Glide.with(context).load(R.drawable.ic_launcher).transform(new CircleImageView.GlideCircleTransform(context))
				.into(iv);
		TextView dialogDesHelp = (TextView) dialogView.findViewById(R.id.dialog_des_help);
		dialogDesHelp.setVisibility(View.VISIBLE);
		// Underlining and anti-aliasing make the help text look like a link.
		dialogDesHelp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		dialogDesHelp.getPaint().setAntiAlias(true);
		HashMap<Integer, String> dialog_btn = new HashMap<Integer, String>();
		dialog_btn.put(R.id.authorize_cancle, context.getString(R.string.common_cancel));
		dialog_btn.put(R.id.authorize_submit, context.getString(R.string.layout_dialog_authorize_button_1));
		// The close icon is registered with an empty label so its click still reaches the
		// listener.
		dialog_btn.put(R.id.iv_close, "");
		dialog_btn.put(R.id.dialog_des_help, context.getString(R.string.layout_dialog_authorize_6));

		DialogManager.getDialogManager().onShow((Activity) context, dialogView, dialog_btn, mDialog_Authorize, false,
				new DialogClickListener() {

					@Override
					public void onDialogItemClick(View v, String dialogName) {
						if (v.getId() == R.id.authorize_submit) {
							tbLogin(context, type);
							DialogManager.getDialogManager().onCancel((Activity) context, mDialog_Authorize);
						} else if (v.getId() == R.id.authorize_cancle) {
							DialogManager.getDialogManager().onCancel((Activity) context, mDialog_Authorize);
						} else if (v.getId() == R.id.iv_close) {
							DialogManager.getDialogManager().onCancel((Activity) context, mDialog_Authorize);
							showAuthorizeFailDialog(context);
						} else if (v.getId() == R.id.dialog_des_help) {
							openHelp(context, context.getString(R.string.url_tb_login_reason));
						}
					}
				});

	}

	public static void tbLogin(final Context context) {
		tbLogin(context, TokenManager.pdumtype);
	}

	/**
	 * Stores the context in a static field so the listener can show the fail or error dialog
	 * later. It stays referenced until one of the dialogs, a failure or a bind success clears it.
	 */
	public static void tbLogin(final Context context, String type) {
		TokenManager.getInstance(context).getToken(context, type);
		// These two assignments only take effect for callbacks that arrive after getToken has
		// returned.
		mContext = context;
		TokenManager.getInstance(context).setmGetTokenListener(mGetTokenListener);
	}

	private static String mDialog_Authorize_Fail = "dialog_authorize_fail";

	/**
	 * Reuses the authorize layout with a replaced title and description. Cancel and close record a
	 * refusal and clear mContext. Submit retries getToken without a type and records the retry,
	 * but it neither re-registers the listener nor resets mContext, so the context stored by
	 * tbLogin stays in place.
	 */
	public static void showAuthorizeFailDialog(final Context context) {

		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_authorize, null);
		CircleImageView iv = (CircleImageView) dialogView.findViewById(R.id.fragment_myaccount_login_image);
		Glide.with(context).load(R.drawable.ic_launcher).transform(new CircleImageView.GlideCircleTransform(context))
				.into(iv);

		TextView tvTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
		tvTitle.setText(context.getString(R.string.layout_dialog_authorize_share_3));
		TextView desc = (TextView) dialogView.findViewById(R.id.dialog_des);
		desc.setText(context.getString(R.string.layout_dialog_authorize_share_4));
		HashMap<Integer, String> dialog_btn = new HashMap<Integer, String>();
		dialog_btn.put(R.id.authorize_cancle, context.getString(R.string.layout_dialog_authorize_button_2));
		dialog_btn.put(R.id.authorize_submit, context.getString(R.string.layout_dialog_authorize_button_1));
		dialog_btn.put(R.id.iv_close, "");
		DialogManager.getDialogManager().onShow((Activity) context, dialogView, dialog_btn, mDialog_Authorize_Fail,
				false, new DialogClickListener() {

					@Override
					public void onDialogItemClick(View v, String dialogName) {
						if (v.getId() == R.id.authorize_cancle) {
							DialogManager.getDialogManager().onCancel((Activity) context, mDialog_Authorize_Fail);
							DataCollect.getInstance(context).addEvent(context,
									context.getString(R.string.statistics_authorize_refuse));
							mContext = null;
						} else if (v.getId() == R.id.authorize_submit) {
							TokenManager.getInstance(context).getToken(context);
							DialogManager.getDialogManager().onCancel((Activity) context, mDialog_Authorize_Fail);
							DataCollect.getInstance(context).addEvent(context,
									context.getString(R.string.statistics_authorize_again));
						} else if (v.getId() == R.id.iv_close) {
							DialogManager.getDialogManager().onCancel((Activity) context, mDialog_Authorize_Fail);
							DataCollect.getInstance(context).addEvent(context,
									context.getString(R.string.statistics_authorize_refuse));
							mContext = null;
						}
					}
				});

	}

	private static String mDialog_Authorize_Fail_Kefu = "dialog_authorize_fail_kefu";

	/**
	 * Built from the dialog_fail layout, with tip, the bind failure message, as the description.
	 * Submit opens the IM conversation screen before closing the dialog.
	 */
	public static void showAuthorizeErroDialog(final Context context, String tip) {

		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_fail, null);
		CircleImageView iv = (CircleImageView) dialogView.findViewById(R.id.fragment_myaccount_login_image);
		Glide.with(context).load(R.drawable.ic_launcher).transform(new CircleImageView.GlideCircleTransform(context))
				.into(iv);

		TextView tvTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
		tvTitle.setText(context.getString(R.string.layout_dialog_authorize_share_3));
		TextView desc = (TextView) dialogView.findViewById(R.id.dialog_des);
		desc.setText(tip);
		HashMap<Integer, String> dialog_btn = new HashMap<Integer, String>();
		dialog_btn.put(R.id.authorize_cancle, context.getString(R.string.layout_dialog_authorize_button_2));
		dialog_btn.put(R.id.authorize_submit, context.getString(R.string.layout_dialog_authorize_button_4));

		DialogManager.getDialogManager().onShow((Activity) context, dialogView, dialog_btn, mDialog_Authorize_Fail_Kefu,
				false, new DialogClickListener() {
					@Override
					public void onDialogItemClick(View v, String dialogName) {
						if (v.getId() == R.id.authorize_cancle) {
							DialogManager.getDialogManager().onCancel((Activity) context, mDialog_Authorize_Fail_Kefu);
						} else if (v.getId() == R.id.authorize_submit) {
							Intent intent = ImManager.getInstance().getIMKit().getConversationActivityIntent();
							context.startActivity(intent);

							DialogManager.getDialogManager().onCancel((Activity) context, mDialog_Authorize_Fail_Kefu);
						}
						// This runs after every click the dialog reports, not only the two handled
						// buttons, so any click ends the stored context.
						mContext = null;
					}
				});

	}

	/**
	 * Created at class initialization with the no-argument constructor, so it is bound to the
	 * looper of the thread that first loads the class. The delayed runnables below run on that
	 * looper.
	 */
	private static Handler mHandler = new Handler();

	/**
	 * An empty special_id means the user is not authorized yet, so only the authorize dialog is
	 * shown. Otherwise a logged-in user triggers a special-link request that carries goods_id, the
	 * promoted position and has_coupon, which is "true" when cut_money is greater than 0. After
	 * 2000 ms the cached click link for goods_id, if any, replaces promote_links for coupon goods
	 * or goods_link otherwise. The page is then opened natively. For example, cut_money 5 with a
	 * cached link opens that link through the tbUrl path.
	 */
	public static void openDetainActivity(final Context context, final GoodsBean goods) {

		if (TextUtils.isEmpty(UserManager.getInstance(context).getUser().getSpecial_id())) {
			CouponManager.showAuthorizeDialog(context);
		} else {

			if (UserManager.getInstance(context).isLogin()) {
				HashMap<String, String> params = new HashMap<>();
				params.put("goods_id", goods.getGoods_id());
				params.put(context.getString(R.string.position_name), goods.getPromoted_position());
				if (goods.getCut_money() > 0) {
					params.put("has_coupon", "true");
				} else {
					params.put("has_coupon", "false");
				}
				SpecialUrlLoader.getInstance(context).loadSpecialUrlWithParams(params);
			}

			View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_open_tb_wait_dialog, null);
			final Dialog dialog = new Dialog(context);
			Window window = dialog.getWindow();
			// 设置无标题
			window.requestFeature(Window.FEATURE_NO_TITLE);
			// 设置背景
			window.setBackgroundDrawable(new ColorDrawable());
			// 设置显示
			dialog.setContentView(dialogView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			dialog.setCancelable(true);

			dialog.show();
			// The fixed delay is the only wait for the link request. If getClickUrl is still empty
			// when it ends, "fail" is logged and the goods' existing link is used. The runnable
			// still runs if the user cancelled the dialog earlier.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					dialog.cancel();
					String max_special_url = SpecialUrlLoader.getInstance(context).getClickUrl(goods.getGoods_id());
					if (!TextUtils.isEmpty(max_special_url)) {
						if (goods.getCut_money() > 0) {
							goods.setPromote_links(max_special_url);
						} else {
							goods.setGoods_link(max_special_url);
						}
						DataCollect.getInstance(App.mContext).addEvent(context, App.string("statistics_buy_special"),
								"success");
					} else {
						DataCollect.getInstance(App.mContext).addEvent(context, App.string("statistics_buy_special"),
								"fail");
					}
					if (goods.getCut_money() > 0) {
						openTBNativeDetail((Activity) context, goods.getPromote_links(), null);
					} else {
						// For goods without a coupon, the link is passed as id, so a digit-only
						// value opens by item id and anything else opens as a URL.
						openTBNativeDetail((Activity) context, null, goods.getGoods_link());
					}
				}
			}, 2000);
		}
	}

	/** 无券打开商品 */
	public static void openDetainActivity2(final Context context, final GoodsBean goods) {

		// Same flow as openDetainActivity, but it always reports has_coupon "false" and only ever
		// rewrites and opens goods_link, whatever cut_money is.
		if (TextUtils.isEmpty(UserManager.getInstance(context).getUser().getSpecial_id())) {
			CouponManager.showAuthorizeDialog(context);
		} else {

			if (UserManager.getInstance(context).isLogin()) {
				HashMap<String, String> params = new HashMap<>();
				params.put("goods_id", goods.getGoods_id());
				params.put(context.getString(R.string.position_name), goods.getPromoted_position());
				params.put("has_coupon", "false");
				SpecialUrlLoader.getInstance(context).loadSpecialUrlWithParams(params);
			}

			View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_open_tb_wait_dialog, null);
			final Dialog dialog = new Dialog(context);
			Window window = dialog.getWindow();
			// 设置无标题
			window.requestFeature(Window.FEATURE_NO_TITLE);
			// 设置背景
			window.setBackgroundDrawable(new ColorDrawable());
			// 设置显示
			dialog.setContentView(dialogView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			dialog.setCancelable(true);

			dialog.show();
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					dialog.cancel();
					String max_special_url = SpecialUrlLoader.getInstance(context).getClickUrl(goods.getGoods_id());
					if (!TextUtils.isEmpty(max_special_url)) {

						goods.setGoods_link(max_special_url);

						DataCollect.getInstance(App.mContext).addEvent(context, App.string("statistics_buy_special"),
								"success");
					} else {
						DataCollect.getInstance(App.mContext).addEvent(context, App.string("statistics_buy_special"),
								"fail");
					}

					openTBNativeDetail((Activity) context, null, goods.getGoods_link());

				}
			}, 2000);
		}
	}

	/** 打开商品 */
	public static void openDetainActivity(final Context context, final GoodsBean goods, boolean isOnly) {
		// Unlike setOpenType, "0" here leaves openType as it was last set, "1" forces web and "2"
		// forces native. No special link is requested on either path.
		if (Config.getConfig().getString("detail_jump", "0").equals("1")) {
			openType = OPEN_TYPE_WEB;
		} else if (Config.getConfig().getString("detail_jump", "0").equals("2")) {
			openType = OPEN_TYPE_NATIVE;
		}
		if (openType == OPEN_TYPE_NATIVE) {

			if (goods.getCut_money() > 0) {
				openTBNativeDetail((Activity) context, goods.getPromote_links(), null);
			} else {
				openTBNativeDetail((Activity) context, null, goods.getGoods_link());
			}

		} else {
			// On the web path, coupon goods travel as a single JSON string plus a title.
			// show_detail is set to "need" only when isOnly is true. Goods without a coupon are
			// sent field by field instead.
			Intent intent = new Intent(context, AliSdkWebViewProxyActivity.class);
			Bundle bundle = new Bundle();
			if (goods.getCut_money() > 0) {
				bundle.putString("title", "商品详情");
				bundle.putString("url", goods.getGoods_link());
				bundle.putString("goods", JSON.toJSONString(goods));
				if (isOnly)
					bundle.putString("show_detail", "need");
			} else {
				bundle.putString("title", context.getResources().getString(R.string.layout_taobaohtml_title));
				bundle.putString("url", goods.getGoods_link());
				bundle.putString("goods_image", goods.getGoods_image());
				bundle.putString("goods_id", goods.getGoods_id());
				bundle.putString("goods_link", goods.getGoods_link());
				bundle.putString("goods_name", goods.getGoods_name());
				// Numeric fields are turned into text by string concatenation, so a double 12.5
				// arrives as "12.5".
				bundle.putString("tkRate", "" + goods.getRebate_money());
				bundle.putString("share_money", "" + goods.getShare_money());
				bundle.putString("from_where", goods.getFrom_where());
				bundle.putString("coupons_money", "" + goods.getCoupons_money());
				bundle.putString("zk_final_price", "" + goods.getGoods_price());
				bundle.putString("istk", "0");
				bundle.putString("need_share", "0");
			}
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	private static String mDialog_Login = "Dialog_Login";

	/**
	 * Returns true when it showed something that blocks the action, and false when the caller may
	 * go on.
	 */
	public static boolean showLoginDialog(final Context context) {

		return showLoginDialog(context, false);
	}

	public static boolean showLoginDialog(final Context context, boolean checkteam) {

		return showLoginDialog(context, checkteam, false);
	}

	/**
	 * A logged-out user gets the login dialog. Home closes it, and also finishes the Activity when
	 * finishAfterClick is true. Login calls UserManager.login. A logged-in user is only checked
	 * further under the package name compared here: a missing phone opens BindPhoneActivity, and a
	 * missing friend code opens BindInviteCodeActivity when the invite switch resource is "1" and
	 * the team loader status is not -1.
	 */
	public static boolean showLoginDialog(final Context context, boolean checkteam, final boolean finishAfterClick) {
		if (!UserManager.getInstance().isLogin()) {
			View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_account_login, null);
			HashMap<Integer, String> dialog_btn = new HashMap<Integer, String>();
			dialog_btn.put(R.id.dialog_account_logout_home, context.getString(R.string.layout_rebate_home));
			dialog_btn.put(R.id.dialog_account_logout_login, context.getString(R.string.layout_rebate_login));
			DialogManager.getDialogManager().onShow((Activity) context, dialogView, dialog_btn, mDialog_Login,
					new DialogClickListener() {

						@Override
						public void onDialogItemClick(View v, String dialogName) {
							if (v.getId() == R.id.dialog_account_logout_home) {
								DialogManager.getDialogManager().onCancel((Activity) context, mDialog_Login);
								if (finishAfterClick) {
									((Activity) context).finish();
								}
							} else if (v.getId() == R.id.dialog_account_logout_login) {
								UserManager.login(context);
								DialogManager.getDialogManager().onCancel((Activity) context, mDialog_Login);
							}
						}
					});

			return true;
		} else {
			// Under any other package name a logged-in user always passes.
			if (!context.getPackageName().equals("com.lf.coupon"))
				return false;
			
			// Any exception in these checks, for example from a null user or team, is swallowed
			// and the method returns false.
			try {
				User user = UserManager.getInstance().getUser();
				String phone = user.getPhone();
				if (TextUtils.isEmpty(phone)) {
					Intent intent = new Intent(context, BindPhoneActivity.class);
					context.startActivity(intent);
					return true;
				} else if ((user != null && TextUtils.isEmpty(user.getFriend_code()))
						&& context.getString(R.string.invite_bind_invite_switch).equals("1")
						&& TeamInfoLoader.getInstance(App.mContext).getmLoadstatue() != -1) {
					TeamBean team = (TeamBean) TeamInfoLoader.getInstance(App.mContext).get();
					// When the loaded team's rc_id equals the current user's id, no invite code is
					// requested.
					if (!TextUtils.isEmpty(team.getRc_id()) && team.getRc_id().equals(UserManager.getInstance().getUser().getUser_id())) {
						return false;
					}
					Intent intent = new Intent();
					intent.setClass(context, BindInviteCodeActivity.class);
					// Starting an activity from an Application context requires
					// FLAG_ACTIVITY_NEW_TASK.
					if (context instanceof Application) {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(intent);
					return true;
				}
			} catch (Exception e) {
			}
			return false;
		}
	}

	/**
	 * Sends one statistic row, made up of the current user's id, the type and the goods fields,
	 * through ServerStatisticLoader.
	 */
	public static void uploadData(final Context context, String type, String goods_id, String goods_name,
			String from_where) {
		HashMap<String, String> params = new HashMap<>();
		User user = UserManager.getInstance(context).getUser();
		params.put("user_id", user.getUser_id());
		params.put("type", type);
		params.put("goods_id", goods_id);
		params.put("goods_name", goods_name);
		params.put("from_where", from_where);
		ServerStatisticLoader.getInstance(context).loadWithParams(params);
	}

	/**
	 * The text copied last. copy also mirrors it into PlugApplication.mCurCopy and into the
	 * "clipboard" key of the "coupon_clipboard" preferences.
	 */
	public static String copyText;

	public static void copy(Context context, String text) {
		copy(context, text, true);
	}

	/**
	 * The text is written to the system clipboard under the label "label". The toast appears only
	 * when needtoast is true. commit writes the preference synchronously before the method
	 * returns.
	 */
	public static void copy(Context context, String text, boolean needtoast) {
		copyText = text;
		PlugApplication.mCurCopy = text;
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

		// 将文本内容放到系统剪贴板里。
		ClipData mClipData = ClipData.newPlainText("label", text);
		cm.setPrimaryClip(mClipData);
		if (needtoast) {
			Toast.makeText(context, App.string("share_copy_copyed"), Toast.LENGTH_SHORT).show();
		}
		SharedPreferences coupon_clipboard = context.getSharedPreferences("coupon_clipboard", Context.MODE_PRIVATE);
		Log.i("ccc", "copy :" + copyText + "--");
		coupon_clipboard.edit().putString("clipboard", copyText).commit();
	}

	/**
	 * True only for a logged-in user whose phone exactly equals the literal compared here.
	 */
	public static boolean teamInfoSwitch() {
		return UserManager.getInstance().isLogin()
				&& "13800000000".equals(UserManager.getInstance().getUser().getPhone());
	}

	/**
	 * Reads the "team_switch" string resource; only "1" turns the switch on.
	 */
	public static boolean teamSwitch() {
		return App.string("team_switch").equals("1");
	}

	/**
	 * url is a path relative to the org_url resource. Unlike openHelp2, no NEW_TASK flag is added,
	 * so the context is expected to be an Activity.
	 */
	public static void openHelp(Context context, String url) {
		Intent intent = new Intent(context, WebActivity.class);
		url = context.getString(R.string.org_url) + url;
		intent.putExtra("url", url);
		context.startActivity(intent);

	}

	public static void openHelp2(Context context, String url) {
		if (UserManager.getInstance().isLogin()) {
			if (url.contains("@userId")) {
				url = url.replace("@userId", UserManager.getInstance().getUser().getUser_id());
			}
			String rid = UserManager.getInstance().getUser().getRelation_id();
			if (url.contains("@relationId") && !TextUtils.isEmpty(rid)) {
				url = url.replace("@relationId", rid);
			}
		}
		Intent intent = new Intent(context, WebActivity.class);
		// A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start the web activity.
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("url", url);
		context.startActivity(intent);

	}
}
