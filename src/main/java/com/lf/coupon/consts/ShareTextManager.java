/*
 * Reads and writes user-editable share templates in the "super_share_info" preferences file. Each
 * template kind has its own key: share text and order (tkl) text per platform type, plus shop,
 * invite and separator texts. A getter returns the stored value if there is one, else the remote
 * Config value, else a hard-coded default. A setter stores the given text, or that same
 * Config/default value when the text is empty, so clearing a template resets it. setTKLText also
 * raises the static isTklChange flag for other code to poll.
 */
package com.lf.coupon.consts;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.lf.controler.tools.Config;

public class ShareTextManager {

	private static ShareTextManager mShareTextManager;

	private ShareTextManager() {

	}

	/**
	 * Created lazily on the first call, without locking, and kept for the life of the process.
	 */
	public static ShareTextManager getInstance() {
		if (mShareTextManager == null) {
			mShareTextManager = new ShareTextManager();
		}
		return mShareTextManager;
	}

	/**
	 * 获取分享模板
	 */
	public String getShareText(Context context,String type) {
		// A null or empty type is treated as "tb". Any type other than "jd" or "pdd" uses the
		// unsuffixed keys, so "tb" and unknown values share one template.
		if(TextUtils.isEmpty(type)){
			type = "tb";
		}
		SharedPreferences preferences = context.getSharedPreferences("super_share_info", Context.MODE_PRIVATE);
		if(type.equals("jd")){
			// The Config lookup runs on every call, even when a stored value exists. A stored
			// string always wins over the default.
			return preferences.getString("edit_share_text_jd", Config.getConfig().getString("jd_text_template", "🌱{宣传语}"));
		}else if(type.equals("pdd")){
			return preferences.getString("edit_share_text_pdd", Config.getConfig().getString("pdd_text_template", "🌱{宣传语}"));
		}
			return preferences.getString("edit_share_text", Config.getConfig().getString("text_template", "🌱{宣传语}"));
	}

	public void setShareText(Context context,String text,String type) {
		if(TextUtils.isEmpty(type)){
			type = "tb";
		}
		// The jd and pdd branches write keys suffixed "_jd" and "_pdd", the same keys getShareText
		// reads.
		SharedPreferences.Editor preferences = context.getSharedPreferences("super_share_info", Context.MODE_PRIVATE).edit();
		if(type.equals("jd")){
			if(TextUtils.isEmpty(text)){
				preferences.putString("edit_share_text_jd", Config.getConfig().getString("jd_text_template", "🌱{宣传语}"));
			}else{
				preferences.putString("edit_share_text_jd",text);
			}
		}else if(type.equals("pdd")){
			if(TextUtils.isEmpty(text)){
				preferences.putString("edit_share_text_pdd", Config.getConfig().getString("pdd_text_template", "🌱{宣传语}"));
			}else{
				preferences.putString("edit_share_text_pdd",text);
			}
		}else{
			if(TextUtils.isEmpty(text)){
				preferences.putString("edit_share_text", Config.getConfig().getString("text_template", "🌱{宣传语}"));
			}else{
				preferences.putString("edit_share_text", text);
			}
		}
		// commit writes synchronously, so a getShareText right after this call sees the new value.
		preferences.commit();
	}

	/**
	 * Same type rules as getShareText, but with the "edit_share_tkl" keys and the order/tkl
	 * templates from Config.
	 */
	public String getTKLText(Context context,String type) {
		if(TextUtils.isEmpty(type)){
			type = "tb";
		}
		SharedPreferences preferences = context.getSharedPreferences("super_share_info", Context.MODE_PRIVATE);
		if(type.equals("jd")){
			return preferences.getString("edit_share_tkl_jd", Config.getConfig().getString("jd_order_template", "\ud83c\udf31\ud83c\udf31\ud83c\udf31\n\ud83d\udd38\u4eac\u4e1c\u4ef7\ud83d\udcb0{\u539f\u4ef7}\u5143\u2757\ufe0f\u2757\ufe0f\n\ud83d\udd38\u5238\u540e\u4ef7\ud83d\udcb0{\u5238\u540e\u4ef7}\u5143\u2757\ufe0f\u2757\ufe0f\n\u3010\u4e0b\u5355\u3011{\u4e0b\u5355\u94fe\u63a5}"));
		}else if(type.equals("pdd")){
			return preferences.getString("edit_share_tkl_pdd", Config.getConfig().getString("pdd_order_template", "\ud83c\udf31\ud83c\udf31\ud83c\udf31\n\ud83d\udd38\u62fc\u591a\u591a\u4ef7\ud83d\udcb0{\u539f\u4ef7}\u5143\u2757\ufe0f\u2757\ufe0f\n\ud83d\udd38\u5238\u540e\u4ef7\ud83d\udcb0{\u5238\u540e\u4ef7}\u5143\u2757\ufe0f\u2757\ufe0f\n\u3010\u4e0b\u5355\u3011{\u4e0b\u5355\u94fe\u63a5}"));
		}
			return preferences.getString("edit_share_tkl", Config.getConfig().getString("tkl_template", "\ud83d\udd38\u539f\u4ef7\ud83d\udcb0{\u539f\u4ef7}\u5143\u2757\ufe0f\u2757\ufe0f\n\ud83d\udd38\u5238\u540e\u4ef7\ud83d\udcb0{\u5238\u540e\u4ef7}\u5143\u2757\ufe0f\u2757\ufe0f\n\u590d\u5236\u8fd9\u884c\u8bdd{\u6dd8\u53e3\u4ee4}\u6253\u5f00\u3010Tao\u5b9d\u3011\u5373\u53ef\u67e5\u770b"));
	}
	/**
	 * Static and process-wide. It is set to true after every setTKLText and is never cleared in
	 * this class.
	 */
	public static  boolean isTklChange ;
	public void setTKLText(Context context,String text,String type) {
		if(TextUtils.isEmpty(type)){
			type = "tb";
		}
		SharedPreferences.Editor preferences = context.getSharedPreferences("super_share_info", Context.MODE_PRIVATE).edit();
		if(type.equals("jd")){
			// An empty text resets the key by storing the Config value or the fallback given here.
			if(TextUtils.isEmpty(text)){
				preferences.putString("edit_share_tkl_jd", Config.getConfig().getString("jd_order_template", "\ud83d\udd38\u4eac\u4e1c\u4ef7\ud83d\udcb0{\u539f\u4ef7}\u5143\u2757\ufe0f\u2757\ufe0f\n\ud83d\udd38\u5238\u540e\u4ef7\ud83d\udcb0{\u5238\u540e\u4ef7}\u5143\u2757\ufe0f\u2757\ufe0f\n\u3010\u4e0b\u5355\u3011{\u4e0b\u5355\u94fe\u63a5}"));
			}else{
				preferences.putString("edit_share_tkl_jd", text);
			}
		}else if(type.equals("pdd")){
			if(TextUtils.isEmpty(text)){
				preferences.putString("edit_share_tkl_pdd", Config.getConfig().getString("pdd_order_template", "\ud83d\udd38\u62fc\u591a\u591a\u4ef7\ud83d\udcb0{\u539f\u4ef7}\u5143\u2757\ufe0f\u2757\ufe0f\n\ud83d\udd38\u5238\u540e\u4ef7\ud83d\udcb0{\u5238\u540e\u4ef7}\u5143\u2757\ufe0f\u2757\ufe0f\n\u3010\u4e0b\u5355\u3011{\u4e0b\u5355\u94fe\u63a5}"));
			}else{
				preferences.putString("edit_share_tkl_pdd", text);
			}
		}else{
			if(TextUtils.isEmpty(text)){
				preferences.putString("edit_share_tkl", Config.getConfig().getString("tkl_template", "\ud83d\udd38\u539f\u4ef7\ud83d\udcb0{\u539f\u4ef7}\u5143\u2757\ufe0f\u2757\ufe0f\n\ud83d\udd38\u5238\u540e\u4ef7\ud83d\udcb0{\u5238\u540e\u4ef7}\u5143\u2757\ufe0f\u2757\ufe0f\n\u590d\u5236\u8fd9\u884c\u8bdd{\u6dd8\u53e3\u4ee4}\u6253\u5f00\u3010Tao\u5b9d\u3011\u5373\u53ef\u67e5\u770b"));
			}else{
				preferences.putString("edit_share_tkl", text);
			}
		}
		preferences.commit();
		// The flag is raised only after the commit, so a reader that sees true can read the new
		// template.
		isTklChange = true;
	}
	/**
	 * 获取分享店铺
	 */
	public String getShopText(Context context) {
		// The shop template has no platform type; it is a single key with its own Config default.
		String sharedefault = Config.getConfig().getString("shop_template", "🎁优惠券小店\n{小店链接}");
		SharedPreferences preferences = context.getSharedPreferences("super_share_info", Context.MODE_PRIVATE);
		return preferences.getString("edit_share_shop", sharedefault);
	}

	/**
	 * 设置分享店铺
	 */
	public void setShopText(Context context,String text) {
		SharedPreferences.Editor preferences = context.getSharedPreferences("super_share_info", Context.MODE_PRIVATE).edit();
		if(TextUtils.isEmpty(text)){
			preferences.putString("edit_share_shop", Config.getConfig().getString("shop_template", "🎁优惠券小店\n{小店链接}"));
		}else{
			preferences.putString("edit_share_shop", text);
		}
		preferences.commit();
	}

	/**
	 * 获取邀请
	 */
	public String getInviteText(Context context) {
		String sharedefault = Config.getConfig().getString("invitation_template","🔸邀请您加入🌱app_name🌱容纳淘宝\n🔸下载✅{下载链接}\n复制这条信息{邀请码}打开🌱app_name🌱注册领取免单");
		SharedPreferences preferences = context.getSharedPreferences("super_share_info", Context.MODE_PRIVATE);
		// Unlike the other templates, this key has no "edit_" prefix.
		return preferences.getString("super_share_invite", sharedefault);
	}

	public void setInviteText(Context context,String text) {
		SharedPreferences.Editor preferences = context.getSharedPreferences("super_share_info", Context.MODE_PRIVATE).edit();
		if(TextUtils.isEmpty(text)){
			preferences.putString("super_share_invite", Config.getConfig().getString("invitation_template","🔸邀请您加入🌱app_name🌱容纳淘宝\n🔸下载✅{下载链接}\n复制这条信息{邀请码}打开🌱app_name🌱注册领取免单"));
		}else{
			preferences.putString("super_share_invite", text);
		}
		preferences.commit();
	}

	/**
	 * 获取分隔线
	 */
	public String getLineText(Context context) {
		String sharedefault = Config.getConfig().getString("super_share_separtor","--------------------------");
		SharedPreferences preferences = context.getSharedPreferences("super_share_info", Context.MODE_PRIVATE);
		// getString is called twice, once for the log line and once for the return value. Both
		// calls resolve the same way.
		Log.i("ccc","getLineText    "+(preferences.getString("edit_share_line", sharedefault)));
		return preferences.getString("edit_share_line", sharedefault);
	}

	public void setLineText(Context context,String text) {
		Log.i("ccc","setLineText    "+text);
		SharedPreferences preferences = context.getSharedPreferences("super_share_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		if(TextUtils.isEmpty(text)){
			edit.putString("edit_share_line", Config.getConfig().getString("super_share_separtor","--------------------------"));
		}else{
			edit.putString("edit_share_line", text);
		}
		edit.commit();
		// Reads the value back after the commit only so it can be logged. The placeholder default
		// appears only when the key is missing.
		String str =preferences.getString("edit_share_line", "默认");
		Log.i("ccc","getLineText    "+str);
	}
}
