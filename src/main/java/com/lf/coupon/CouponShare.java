/*
 * Builds an invite share for the current user and opens an image-sharing screen for it. shareApp
 * reads the share URL from config, falling back to an app string, and either uses it as-is or
 * appends user, package and key parameters and shortens it asynchronously. Both paths end in
 * inviteShare, which builds the image list and share text and hands them to ShareManager. The wait
 * dialog shown at the start is cancelled only inside inviteShare, just before the share screen
 * opens. When needFinish is true, the calling activity is finished after the share screen is
 * requested.
 */
package com.lf.coupon;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.JSONObjectTool;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.coupon.activity.InviteImageShareActivity;
import com.lf.tools.share.ShareBean;
import com.lf.tools.share.ShareManager;
import com.lf.tools.share.SharePlatform;
import com.lf.tools.share.ShortUrlCallBackLoader;
import com.lf.view.tools.WaitDialog;
import com.my.m.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CouponShare {
	/**
	 * Static, so it is shared by every instance; it is overwritten with the short URL each time
	 * shortening succeeds and then passed on as the link to share.
	 */
	public static String mShortShareUrl;

	/**
	 * Passes needFinish as false, so the calling activity stays open after sharing.
	 */
	public void shareApp(final Activity context) {
		shareApp(context,false);
	}

	public void shareApp(final Activity context,final boolean needFinish) {
		WaitDialog.show(context, "", true);
		String shareUrl;
		String url = Config.getConfig().getString("agentShareUrl",
				App.string("layout_share_app_agent_shareurl"));

		// Only URLs that carry this marker get user-specific parameters, appended with "&" to the
		// existing query. For example, "X?needParams=1" becomes
		// "X?needParams=1&user_id=42&packageName=P&app_key=K".
		if (url.contains("needParams=1")) {
			shareUrl = url + "&user_id="
					+ UserManager.getInstance(context).getUser().getUser_id() + "&packageName="
					+ context.getPackageName()
					+ "&app_key=" + context.getString(R.string.app_key);
			// A final copy so the anonymous listener can still share the long URL if shortening
			// fails.
			final String shareUrl_ = shareUrl;
			ShortUrlCallBackLoader callBackLoader = new ShortUrlCallBackLoader(
					context, new BaseCallBackLoader.LoaderListener() {

						@Override
						public void onloadOver(boolean succ, String message,
								HashMap<String, String> params,
								BaseCallBackLoader callBackLoader) {
							// Both branches call inviteShare, so a failed shortening still shares,
							// just with the long URL.
							if (succ) {
								mShortShareUrl = ((ShortUrlCallBackLoader) callBackLoader)
										.getShortUrl();
								inviteShare(context, mShortShareUrl,needFinish);
							} else
							{
								inviteShare(context, shareUrl_,needFinish);
							}
						}
					});
			HashMap<String, String> params = new HashMap<String, String>();
			// The request runs asynchronously, so shareApp returns before onloadOver calls
			// inviteShare.
			params.put("long_link", shareUrl);
			callBackLoader.loadWithParams(params);
		} else {
			// Without the marker there is no network step, and inviteShare runs at once.
			shareUrl = url;
			inviteShare(context, shareUrl,needFinish);
		}

	}

	/**
	 * 邀请分享界面
	 */
	private void inviteShare(Activity context, String shareUrl,boolean needFinish) {

		ArrayList<String> imagepaths = new ArrayList<String>();

		Intent intent = new Intent();
		JSONObjectTool config = Config.getConfig();

		String imagesForteamShare = config.getString("images_forteam_share",
				"");
		// An empty or absent config value falls back to two built-in image URLs.
		if (TextUtils.isEmpty(imagesForteamShare)) {

			imagepaths
					.add("http://img.example/share/20190711114432257_750x1142.jpg");
			imagepaths
					.add("http://img.example/share/20190711114447266_750x1142.jpg");
		} else {
			try
			{
				// Each comma-separated piece is added verbatim with no trimming, so "a, b" yields
				// "a" and " b".
				String[] split = imagesForteamShare.split(",");
				for (String str : split) {
					imagepaths.add(str);
				}
			}catch (Exception exception)
			{
				// Any failure discards the partly filled list and uses the two defaults instead.
				imagepaths = new ArrayList<String>();
				imagepaths
						.add("http://img.example/share/20190711114432257_750x1142.jpg");
				imagepaths
						.add("http://img.example/share/20190711114447266_750x1142.jpg");
			}

		}

		intent.putStringArrayListExtra("imagepaths", imagepaths);
		intent.putExtra("copy_success_text",
				context.getString(R.string.copy_invite_success));
		intent.setClass(context, InviteImageShareActivity.class);
		String share_agent_content = "";
		// The one-argument getString may throw; the error is swallowed, and a null or empty result
		// falls back to the app string below.
		try {
			share_agent_content = Config.getConfig().getString(
					"share_agent_content");
		} catch (Exception e) {
		}
		if (share_agent_content == null
				|| share_agent_content.length() < 1) {
			share_agent_content = App
					.string("layout_share_app_agent_content");
		}

		// replaceAll treats "code" as a regex and replaces every occurrence, even inside longer
		// words. For example, "use code now" with invitation code AB12 becomes "use #AB12# now".
		share_agent_content = share_agent_content.replaceAll(
				"code",
				"#"
						+ UserManager.getInstance(context).getUser().getInvitation_code()
						+ "#");
		share_agent_content = share_agent_content.replaceAll("app_name",
				App.string("app_name"));
		share_agent_content = share_agent_content + "\n【下载链接 】"
				+ shareUrl;
		intent.putExtra("share_text", share_agent_content);
		intent.putExtra("from_where", "tuan_invite");

		ShareBean shareBean = new ShareBean();
		shareBean.setContent(share_agent_content);
		// This title and content are overwritten at 157-158 when the try block gets that far. The
		// full text stays in the intent's share_text extra.
		shareBean.setTitle(context
				.getString(R.string.layout_share_app_tofriend_sharetitle));
		List<SharePlatform> platforms = new ArrayList<SharePlatform>();
		platforms.add(SharePlatform.WX_LOCAL);
		platforms.add(SharePlatform.WXCIRCLE_LOCAL);
		platforms.add(SharePlatform.QQ_LOCAL);
		platforms.add(SharePlatform.QQ_ZONE);
		platforms.add(SharePlatform.SINA_LOCAL);
		try {

			String invite_image_title = Config.getConfig().getString(
					"invite_image_title", "邀请你加入我的白菜团，省钱更赚钱，新用户还可领取超大红包哦");
			// Uses a literal replace of the placeholder, unlike the regex replaceAll calls above.
			if (invite_image_title.contains("#invite_code#")) {
				invite_image_title = invite_image_title.replace(
						"#invite_code#",
						UserManager.getInstance(context).getUser()
								.getInvitation_code());
			}
			String invite_image_text_des = Config.getConfig().getString(
					"invite_image_text_des", "扫描/识别二维码，和我一起购物省钱！");

			shareBean.setTitle(invite_image_title);
			shareBean.setContent(invite_image_text_des);
			shareBean.setUrl(shareUrl);
			// Reached only if nothing earlier in the block threw. An exception skips both closing
			// the dialog and opening the share screen.
			WaitDialog.cancel(context);
			ShareManager.getInstance(context).openShareImageActivity(context,
					shareBean, false, intent, platforms);
		} catch (Exception e) {
		}
		// Runs whether or not the share screen opened, and any error from finish is swallowed.
		if(needFinish)
		{
			try {
				context.finish();
			} catch (Exception e) {
			}
		}

	}
}
