/*
 * Builds Android ACTION_SEND and SEND_MULTIPLE intents that hand an image or a text string either
 * to one fixed activity of a hard-coded app or to a system chooser listing other senders. doShare
 * takes the image path when imagePath is non-empty and the text path otherwise. Both paths then
 * switch on SharePlatform, where each non-MORE target has two constants (such as WEIXIN and
 * WX_LOCAL) that take the same branch. No state is kept between calls, since every method is
 * static. Two helpers insert an image into MediaStore and return its URI string.
 */
package com.lf.tools.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalShareTool2 {
	
	/**
	 * TextUtils.isEmpty treats null and "" alike, so a missing image falls back to text sharing
	 * with the same platform; in the image branch the text becomes the image description.
	 */
	public static void doShare(Context context, String imagePath,String text,SharePlatform sharePlatform) {
		if (!TextUtils.isEmpty(imagePath)) {
			shareImage(context, imagePath, text, sharePlatform);
		} else {
			shareText(context, text, sharePlatform);
		}
	}
	
	/**
	 * 分享文本
	 * @param context
	 * @param content
	 * @param sharePlatform
	 */
	public static void shareText(Context context, String content, SharePlatform sharePlatform) {
		// A null content throws NullPointerException here. No text branch catches exceptions, so
		// an ActivityNotFoundException from startActivity also reaches the caller. A platform
		// matched by no branch does nothing.
		content = content.trim();
		if (sharePlatform == SharePlatform.WEIXIN || sharePlatform == SharePlatform.WX_LOCAL) {// 分享到微信好友
			shareWXText(context, content);
		}else if (sharePlatform == SharePlatform.QQ || sharePlatform == SharePlatform.QQ_LOCAL) {// 分享到QQ好友
			shareQQText(context, content);
		} else if (sharePlatform == SharePlatform.QQ_ZONE || sharePlatform == SharePlatform.QQZONE_LOCAL) {// 分享到qq空间
			shareQZoneText(context, content);
		} else if (sharePlatform == SharePlatform.WEIXIN_FRIEND || sharePlatform == SharePlatform.WXCIRCLE_LOCAL) {// 分享到朋友圈
			shareWXCircleText(context, content);
		} else if (sharePlatform == SharePlatform.SINA || sharePlatform == SharePlatform.SINA_LOCAL) {// 分享到微博
			shareWeiBoText(context, content);
		}else if (sharePlatform == SharePlatform.MORE) {
			moreShare(context, null, null, content);
		}
	}
	
	/**
	 * 选择所有具有分享的软件
	 * @param context
	 * @param path
	 * @param description
	 * @param content
	 */
	public static void moreShare(Context context, String path, String description, String content) {
		Uri uri = null;
		// 没有图片时只分享文本
		if (path != null) {
			uri = Uri.parse(path);
		}
		// share_intent only drives the PackageManager query, where its MIME type decides which
		// activities are listed; a fresh intent is built for each result below.
		Intent share_intent = new Intent(Intent.ACTION_SEND);
		share_intent.setType(uri == null ? "text/plain" : "image/*"); // 分享发送的数据类型
		share_intent.putExtra("Kdescription", description);

		PackageManager pm = context.getPackageManager(); // 获得PackageManager对象

		// 通过查询，获得所有能够分享的app的属性
		List<ResolveInfo> resInfo = pm.queryIntentActivities(share_intent, PackageManager.MATCH_DEFAULT_ONLY);

		if (!resInfo.isEmpty()) {
			List<Intent> targetShareIntents = new ArrayList<Intent>();
			Iterator<ResolveInfo> iterator = resInfo.iterator();
			Intent target;
			ResolveInfo resolveInfo;
			ActivityInfo activity;
			while (iterator.hasNext()) {
				target = new Intent(Intent.ACTION_SEND);
				resolveInfo = iterator.next();
				if (uri == null) {
					target.setType("text/plain");
				} else {
					target.setType("image/jpeg"); // 分享发送的数据类型
					target.putExtra(Intent.EXTRA_STREAM, uri);

				}
				// EXTRA_STREAM 发送uri所指向的数据流

				activity = resolveInfo.activityInfo;

				String className = activity.packageName;

				target.putExtra(Intent.EXTRA_TEXT, content);
				target.putExtra(Intent.EXTRA_SUBJECT, "主题"); // 邮件分享的标题
				target.setPackage(className);

				// setClassName pins the exact activity returned by the query, so each chooser
				// entry launches that component directly.
				target.setClassName(className, resolveInfo.activityInfo.name);

				// 过滤腾讯QQ
				if (className.equals("com.tencent.mobileqq")) {
					continue;
				}
				// 过滤微信
				if (className.equals("com.tencent.mm")) {
					continue;
				}
				// 过滤新浪微博
				if (className.equals("com.sina.weibo")) {
					continue;
				}
				// Activities from the three packages checked above are dropped, because the
				// SharePlatform branches address those apps directly; every other match is
				// collected.
				targetShareIntents.add(target);
			}

			// If every match was filtered out, nothing is shown and the user gets no feedback.
			if (targetShareIntents.isEmpty()) {
				return;
			}
			// 获得选择的具体分享图标及相关的属性
			Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "选择分享");

			// Example: four matching activities, one from a filtered package, leave three targets.
			// remove(0) makes the first the chooser's base intent, and the other two are added as
			// EXTRA_INITIAL_INTENTS below, so all three appear.
			if (chooserIntent == null) {
				return;
			}
			// 将其他分享图标加入到选择框
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[] {}));

			try {
				// Only ActivityNotFoundException is caught here, turned into a short toast; other
				// exceptions propagate to the caller.
				context.startActivity(chooserIntent);
			} catch (android.content.ActivityNotFoundException ex) {
				Toast.makeText(context, "找不到该分享应用组件", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 分享单张图片
	 * @param context
	 * @param uri
	 * @param description
	 * @param sharePlatform
	 */
	public static void shareImage(Context context, String uri, String description, SharePlatform sharePlatform) {
		// description is trimmed before the try block, so a null description throws a
		// NullPointerException that the catch below does not handle.
		String content = description.trim();
		// Any exception, including ActivityNotFoundException when the target app is absent, is
		// caught here, logged and shown to the user as a toast.
		try {
			if (sharePlatform == SharePlatform.WEIXIN || sharePlatform == SharePlatform.WX_LOCAL) {// 分享到微信好友
				// The WEIXIN, QQ and QQ_ZONE branches send only the image with the fixed
				// "image_share" label; the trimmed text is forwarded only by the WEIXIN_FRIEND,
				// SINA and MORE branches.
				shareWXImage(context, uri, "image_share", "com.tencent.mm.ui.tools.ShareImgUI");
			} else if (sharePlatform == SharePlatform.QQ || sharePlatform == SharePlatform.QQ_LOCAL) {// 分享到QQ好友
				shareQQImage(context, uri, "image_share", "com.tencent.mobileqq.activity.JumpActivity");
			} else if (sharePlatform == SharePlatform.QQ_ZONE || sharePlatform == SharePlatform.QQZONE_LOCAL) {// 分享到QQ空间
				shareQQImage(context, uri, "image_share", "com.qzone.ui.operation.QZonePublishMoodActivity");
			} else if (sharePlatform == SharePlatform.WEIXIN_FRIEND || sharePlatform == SharePlatform.WXCIRCLE_LOCAL) {// 分享到朋友圈
				shareWXImage(context, uri, content, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
			} else if (sharePlatform == SharePlatform.SINA || sharePlatform == SharePlatform.SINA_LOCAL) {// 分享到微博
				shareWeiBoImage(context, uri, "image_share", content);
			} else if (sharePlatform == SharePlatform.MORE) {
				moreShare(context, uri, "image_share", content);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 分享单张图片到QQ
	 * @param context
	 * @param uri
	 * @param description
	 * @param className
	 */
	public static void shareQQImage(Context context, String uri,
			String description, String className) {
		// The string is parsed as given rather than through toStreamUri, so a bare file path
		// yields a URI without a scheme.
		Uri uriImg = Uri.parse(uri);
		Intent i = new Intent();
		i.setAction("android.intent.action.SEND");
		i.putExtra("Kdescription", "分享");
		i.putExtra(Intent.EXTRA_STREAM, uriImg);
		i.setType("image/*");
		i.setPackage("com.tencent.mobileqq");
		i.setClassName("com.tencent.mobileqq", className);
		// startActivity throws ActivityNotFoundException when the named activity is not installed;
		// calls that come through shareImage catch it there.
		context.startActivity(Intent.createChooser(i, "分享"));
	}

	/**
	 * 分享多张图片到qq
	 * @param context
	 * @param uriList
	 * @param description
	 * @param className
	 */
	public static void shareQQImages(Context context, List<String> uriList,
			String description, String className) {
		Intent i = new Intent();
		i.setAction("android.intent.action.SEND_MULTIPLE");
		i.putExtra("Kdescription", "分享");
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		// Each entry goes through toStreamUri, so plain paths become file URIs and a null entry
		// adds a null element. An empty list still sends an empty EXTRA_STREAM list.
		for (String uri : uriList) {
			imageUris.add(toStreamUri(uri));
		}
		i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		i.setType("image/*");
		i.setPackage("com.tencent.mobileqq");
		i.setClassName("com.tencent.mobileqq", className);
		context.startActivity(Intent.createChooser(i, "分享"));
	}
	
	/**
	 * 分享文字到QQ
	 * @param context
	 * @param paramString
	 */
	public static void shareQQText(Context context, String paramString) {
		// Builds an explicit SEND intent for a fixed activity and opens it through a chooser; the
		// null check only skips the start.
		Intent localIntent = new Intent();
		localIntent.setAction("android.intent.action.SEND");
		localIntent.setType("text/plain");
		localIntent.putExtra("android.intent.extra.TEXT",paramString);
		localIntent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
		Intent localup = Intent.createChooser(localIntent, "选择分享途径");
		if (localup == null)
			return;
		context.startActivity(localup);
	}
	
	/**
	 * 分享文字到QQ空间
	 * @param context
	 * @param paramString
	 */
	public static void shareQZoneText(Context context, String paramString){
		Intent localIntent = new Intent();
		localIntent.setAction("android.intent.action.SEND");
		localIntent.setType("text/plain");
		localIntent.putExtra("android.intent.extra.TEXT",paramString);
		// Unlike shareImage's QQ_ZONE branch, which launches this activity class inside the
		// package used by shareQQImage, the text path addresses it under a separate package.
		localIntent.setClassName("com.qzone", "com.qzone.ui.operation.QZonePublishMoodActivity");	
		Intent localup = Intent.createChooser(localIntent, "选择分享途径");
		if (localup == null)
			return;
		context.startActivity(localup);
	}
	
	/**
	 * 分享文字到微信
	 * @param context
	 * @param paramString
	 */
	public static void shareWXText(Context context, String paramString) {
		Intent localIntent = new Intent();
		localIntent.setAction("android.intent.action.SEND");
		localIntent.setType("text/plain");
		// Besides EXTRA_TEXT, both the TITLE and SUBJECT extras carry the fixed label.
		localIntent.putExtra("android.intent.extra.TITLE", "分享");
		localIntent.putExtra("android.intent.extra.SUBJECT", "分享");
		localIntent.putExtra("android.intent.extra.TEXT",paramString);
		localIntent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		Intent localup = Intent.createChooser(localIntent, "选择分享途径");
		if (localup == null)
			return;
		context.startActivity(localup);
	}

	/**
	 * 分享文字到微信朋友圈
	 * @param context
	 * @param paramString
	 */
	public static void shareWXCircleText(Context context, String paramString) {
		Intent localIntent = new Intent();
		localIntent.setAction("android.intent.action.SEND");
		
		localIntent.setType("image/*");
		localIntent.putExtra("android.intent.extra.TEXT",paramString);
		// Same activity class as the WEIXIN_FRIEND image branch, so text and image shares to that
		// target open the same screen.
		localIntent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		Intent localup = Intent.createChooser(localIntent, "选择分享途径");
		if (localup == null)
			return;
		context.startActivity(localup);
	}
	
	/**
	 * 分享单张图片到微信
	 * @param context
	 * @param uri
	 * @param description
	 * @param className
	 */
	public static void shareWXImage(Context context, String uri,
			String description, String className) {

		Intent i = new Intent();
		i.setAction("android.intent.action.SEND");
		i.putExtra("Kdescription", description);
		// description is sent as Kdescription, which shareImage sets either to "image_share" or to
		// the trimmed text.
		i.putExtra(Intent.EXTRA_STREAM, toStreamUri(uri));
		i.setType("image/*");
		i.setPackage("com.tencent.mm");
		i.setClassName("com.tencent.mm", className);
		context.startActivity(Intent.createChooser(i, "分享"));
	}

	/**
	 * 分享多张图片到微信
	 * @param context
	 * @param uriList
	 * @param description
	 * @param className
	 */
	public static void shareWXImages(Context context, List<String> uriList,
			String description, String className) {
		Intent i = new Intent();
		i.setAction("android.intent.action.SEND_MULTIPLE");
		i.putExtra("Kdescription", "分享");
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		// Same conversion as shareQQImages; EXTRA_STREAM keeps the order of uriList.
		for (String uri : uriList) {
			imageUris.add(toStreamUri(uri));
		}
		i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		i.setType("image/*");
		i.setPackage("com.tencent.mm");
		i.setClassName("com.tencent.mm", className);
		context.startActivity(Intent.createChooser(i, "分享"));
	}

	/**
	 * 分享文字到微博
	 * @param context
	 * @param paramString
	 */
	public static void shareWeiBoText(Context context, String paramString) {
		Intent localIntent = new Intent();
		localIntent.setAction("android.intent.action.SEND");
		localIntent.putExtra("Kdescription", "分享");
		localIntent.setType("text/plain");
		localIntent.putExtra("android.intent.extra.TEXT",paramString);
		localIntent.setPackage("com.sina.weibo");
		localIntent.setClassName("com.sina.weibo",
				"com.sina.weibo.composerinde.ComposerDispatchActivity");
		// Package and class are both fixed, and the text is the only payload; exceptions from
		// startActivity are not caught here.
		context.startActivity(Intent.createChooser(localIntent, "分享"));

	}

	/**
	 * 分享多张图片到微博
	 * @param context
	 * @param uriList
	 * @param description
	 * @param content
	 */
	public static void shareWeiBoImages(Context context, List<String> uriList,
			String description, String content) {

		Intent localIntent = new Intent();
		localIntent.setAction("android.intent.action.SEND_MULTIPLE");
		localIntent.putExtra("Kdescription", "分享");
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		for (String path : uriList) {
			imageUris.add(toStreamUri(path));
		}
		localIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		localIntent.setType("image/*");
		// Unlike the other multi-image methods, this one sends the text as EXTRA_TEXT, which is
		// how shareImage's SINA branch delivers its caption.
		localIntent.putExtra("android.intent.extra.TEXT", content);
		localIntent.setPackage("com.sina.weibo");
		localIntent.setClassName("com.sina.weibo",
				"com.sina.weibo.composerinde.ComposerDispatchActivity");
		context.startActivity(Intent.createChooser(localIntent, "分享"));
	}

	/**
	 * 分享单张图片到微博
	 * @param context
	 * @param path
	 * @param description
	 * @param content
	 */
	public static void shareWeiBoImage(Context context, String path,
			String description, String content) {

		// A single path is wrapped in a one-element list, so the image and caption follow the
		// SEND_MULTIPLE path above.
		List<String> pathList = new ArrayList<String>();
		pathList.add(path);
		shareWeiBoImages(context, pathList, description, content);
	}

	private static Uri toStreamUri(String uri) {
		if (uri == null) {
			return null;
		}
		Uri parsed = Uri.parse(uri);
		return parsed.getScheme() != null ? parsed : Uri.fromFile(new File(uri));
	}

	private static String insertImageToSystem(Context paramContext,
			String paramString1, String paramString2) {
		String str = "";
		try {
			// Copies the image file at paramString1 into MediaStore under the title paramString2.
			// On FileNotFoundException it returns the empty string, and otherwise whatever
			// insertImage returns, which can be null.
			str = MediaStore.Images.Media.insertImage(
					paramContext.getContentResolver(), paramString1,
					paramString2, "分享");
			return str;
		} catch (FileNotFoundException localFileNotFoundException) {
			localFileNotFoundException.printStackTrace();
		}
		return str;
	}

	/**
	 * 屏幕内容和文件插入系统
	 * @param paramContext
	 * @param paramBitmap
	 * @param paramString1
	 * @return
	 */
	public static String insertImageToSystem(Context paramContext,
			Bitmap paramBitmap, String paramString1) {
		String str;
		try {
			// Any exception, not only a missing file, is logged and turned into an empty string,
			// so callers test for "" rather than catch. A null from insertImage is returned
			// unchanged.
			str = MediaStore.Images.Media.insertImage(
					paramContext.getContentResolver(), paramBitmap,
					paramString1, "分享");
			return str;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return "";
	}
		
}
