/*
 * Builds a dialog that shows the state of three permissions (notification listener access,
 * accessibility service and drawing over other apps) and lets the user open the system screen for
 * each one. The constructor inflates the layout and hides rows that do not apply to the API level
 * or brand. It fills in the description texts, then calls refreshView so each switch label matches
 * the current permission state. The CommonDialog is built last, around the finished view. show
 * logs an event whose value is the tag, so setTag has to be called before show for the tag to be
 * recorded.
 */
package com.briroza.findplug;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.briroza.findplug.tool.CouponPlugManager;
import com.lf.app.App;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.CommonDialog;

import mobi.com.findcoupon_plug.R;

public class PremissionSettingDialog implements View.OnClickListener {

	private CommonDialog dialog;
	private View xmlLayout;
	private TextView mTv1;
	private TextView mTv2;
	private TextView mTv3;
	private TextView mTv5;
	private Context mContext;
	/**
	 * Passed to startActivityForResult for the overlay-permission screen, so the result comes back
	 * to the host Activity's onActivityResult under 1089.
	 */
	private static final int REQUEST_CODE = 1089;

	/**
	 * Starts empty, so show logs an empty value unless setTag was called first.
	 */
	private String tag = "";

	public PremissionSettingDialog(Context context) {
		mContext = context;

		xmlLayout = LayoutInflater.from(mContext).inflate(R.layout.dialog_premission_setting, null);
		xmlLayout.findViewById(R.id.layout_1).setOnClickListener(this);
		xmlLayout.findViewById(R.id.layout_2).setOnClickListener(this);

		// The overlay row stays visible only on API 19 to 22 when the brand check matches, and on
		// any device at API 23 or higher. onClick acts on this row only in those two cases, so
		// every other device hides it.
		if (Build.VERSION.SDK_INT < 19) {
			xmlLayout.findViewById(R.id.layout_3).setVisibility(View.GONE);
		} else if (Build.BRAND.equals("OPPO") || Build.VERSION.SDK_INT >= 23) {

		} else {
			xmlLayout.findViewById(R.id.layout_3).setVisibility(View.GONE);
		}

		// The listener is attached even when the row is hidden; a GONE view receives no clicks, so
		// this is harmless.
		xmlLayout.findViewById(R.id.layout_3).setOnClickListener(this);
		xmlLayout.findViewById(R.id.layout_5).setOnClickListener(this);
		xmlLayout.findViewById(R.id.image_close).setOnClickListener(this);
		mTv1 = (TextView) xmlLayout.findViewById(R.id.tv_switch_1);
		mTv2 = (TextView) xmlLayout.findViewById(R.id.tv_switch_2);
		mTv3 = (TextView) xmlLayout.findViewById(R.id.tv_switch_3);

		((TextView) xmlLayout.findViewById(R.id.tv_1)).setText(mContext.getString(R.string.plug_premission_setting_fuzhu_des).replace("app_name", App.string("app_name")));
		((TextView) xmlLayout.findViewById(R.id.tv_2)).setText(mContext.getString(R.string.plug_premission_setting_xuanfu_des).replace("app_name", App.string("app_name")));
		((TextView) xmlLayout.findViewById(R.id.tv_3)).setText(mContext.getString(R.string.plug_premission_setting_jixing_des).replace("app_name", App.string("app_name")));

		// Notification listener services arrived in API 18, so older devices hide that row. Newer
		// devices replace a placeholder word in the adaptation text with the upper-cased device
		// brand.
		if (Build.VERSION.SDK_INT < 18) {
			xmlLayout.findViewById(R.id.layout_1).setVisibility(View.GONE);
		} else {
			TextView mtv = (TextView) xmlLayout.findViewById(R.id.tv_shipei);
			CharSequence s = mtv.getText();
			mtv.setText(s.toString().replace("机型", Build.BRAND.toUpperCase()));
		}

		// refreshView writes to mTv1 to mTv3, so it has to run after they are looked up above.
		refreshView();
		DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("tj_premission_set"), "create");

		// The match is a substring test on the upper-cased brand, so any brand string that
		// contains the checked word shows the extra row.
		if (Build.BRAND.toUpperCase().contains("VIVO")) {
			xmlLayout.findViewById(R.id.layout_4).setVisibility(View.VISIBLE);
		}
		// The dialog is created only after every view change above, so it wraps the final layout;
		// show, cancel and isShowing all go through it.
		dialog = new CommonDialog(mContext, null, xmlLayout);

	}

	public void show(Activity activity) {

		dialog.onShow();
		DataCollect.getInstance(activity).addEvent(activity, App.string("statistics_find_robort_premiss_dialog"), getTag());
	}

	public void cancel(Activity activity) {
		dialog.onCancel();
	}

	@Override
	public void onClick(View v) {
		// Each settings row fires an action intent from mContext, shows a hint toast naming the
		// app, and logs its own event value.
		if (v.getId() == R.id.layout_1) {
			Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
			mContext.startActivity(intent);
			Toast.makeText(mContext, App.string("plug_premission_open_des_1").replace("app_name", App.string("app_name")), Toast.LENGTH_LONG).show();
			DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("tj_premission_set"), "click_sp");
		} else if (v.getId() == R.id.layout_2) {
			Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
			mContext.startActivity(intent);
			Toast.makeText(mContext, App.string("plug_premission_open_des_2").replace("app_name", App.string("app_name")), Toast.LENGTH_LONG).show();
			DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("tj_premission_set"), "click_fz");
		} else if (v.getId() == R.id.layout_3) {
			//6.0以上
			if (Build.VERSION.SDK_INT >= 23) {
				// On API 23 and up, the system overlay screen is opened for this app; on older
				// devices only the brand-matched vendor page is tried.
				requestAlertWindowPermission();
			} else {
				//OPPO手机
				if (Build.BRAND.equals("OPPO")) {
					applyOPPOPermission(mContext);
				}
			}

			// The toast and event run whichever branch was taken above, including when no page
			// opened.
			Toast.makeText(mContext, App.string("plug_premission_open_des_1").replace("app_name", App.string("app_name")), Toast.LENGTH_LONG).show();
			DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("tj_premission_set"), "click_xf");
		} else if (v.getId() == R.id.image_close) {
			// The cast throws ClassCastException unless the dialog was built with an Activity
			// context; requestAlertWindowPermission has the same need.
			cancel((Activity) mContext);
		}
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void requestAlertWindowPermission() {
		// The "package:" URI makes the overlay settings open directly on this app instead of the
		// full app list.
		Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
		intent.setData(Uri.parse("package:" + mContext.getPackageName()));
		((Activity) mContext).startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Re-reads all three permission states and updates the switches; call it again when the user
	 * returns from a settings screen. An enabled permission shows the "open" text on the
	 * button_off drawable, and a disabled one shows the reverse pairing.
	 */
	public void refreshView() {

		if (CouponPlugManager.notificationListenerEnable(mContext)) {
			mTv1.setText(App.string("plug_find_coupon_open"));
			mTv1.setBackgroundDrawable(App.drawable("premission_setting_button_off"));

		} else {
			mTv1.setText(App.string("plug_find_coupon_close"));
			mTv1.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
		}

		if (CouponPlugManager.isAccessibilitySettingsOn(mContext)) {

			mTv2.setText(App.string("plug_find_coupon_open"));
			mTv2.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
		} else {
			mTv2.setText(App.string("plug_find_coupon_close"));
			mTv2.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
		}

		if (CouponPlugManager.getAppOps(mContext)) {
			mTv3.setText(App.string("plug_find_coupon_open"));
			mTv3.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
		} else {
			mTv3.setText(App.string("plug_find_coupon_close"));
			mTv3.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
		}
		
		Log.i("ccc", "refreshView !!!!!!   ");

	}

	/**
	 * Starts an explicit component on the vendor's safe center and passes this package name as an
	 * extra. NEW_TASK lets a non-Activity context start it. If the component is absent,
	 * startActivity throws ActivityNotFoundException, and nothing here catches it.
	 */
	public void applyOPPOPermission(Context context) {
		// Open the ColorOS floating window permission page
		Intent intent = new Intent();
		intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
		intent.putExtra("packageName", context.getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	};

}
