package com.lf.controler.tools.download.helper;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.lf.controler.tools.DeviceData;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.location.Location2;
import com.lf.coupon.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters every request of the app carries (the same set the web pages get from
 * JavaScriptObject.getCommonParameters): app key, device and app facts; the device id and the
 * location only once the user has accepted the privacy policy.
 */
public class LoadUtils {

	/** Adds the universal parameters as GET parameters. */
	public static void addUniversalParam(Context context, DownloadCheckTask task) {
		for (Map.Entry<String, String> entry : universalParams(context).entrySet()) {
			task.addParams(entry.getKey(), entry.getValue());
		}
	}

	/** Adds the universal parameters as POST parameters. */
	public static void addPostUniversalParam(Context context, DownloadCheckTask task) {
		for (Map.Entry<String, String> entry : universalParams(context).entrySet()) {
			task.addPostParams(entry.getKey(), entry.getValue());
		}
	}

	private static LinkedHashMap<String, String> universalParams(Context context) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("appKey", context.getString(R.string.app_key));
		if (agreed(context)) {
			params.put("imei", DeviceData.getDid(context));
			Location location = Location2.getInstance(context).mLocation;
			if (location != null) {
				params.put("latitude", location.getLatitude() + "");
				params.put("longitude", location.getLongitude() + "");
			}
		}
		params.put("phone_type", String.valueOf(Build.MODEL).replaceAll(" ", ""));
		params.put("phone_system", DeviceData.getOSUserVer().replaceAll(" ", ""));
		params.put("package_name", context.getPackageName());
		String version = SoftwareData.getAppliactionVersion(context);
		if (version != null) {
			params.put("version", version);
		}
		params.put("askSrc", "android");
		String channel = SoftwareData.getMetaData("UMENG_CHANNEL", context);
		if (channel != null && !"".equals(channel)) {
			params.put("market", channel);
		}
		return params;
	}

	/** Whether the user accepted the current privacy policy (prefs "app_info", "user_agreement"). */
	private static boolean agreed(Context context) {
		try {
			int version = Integer.parseInt(context.getString(R.string.privacy_policy_version).trim());
			return context.getSharedPreferences("app_info", Context.MODE_PRIVATE).getInt("user_agreement", 0) >= version;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
