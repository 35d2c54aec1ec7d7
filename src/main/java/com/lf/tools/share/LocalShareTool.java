/*
 * Turns a share request into Android ACTION_SEND intents aimed at fixed messaging and social apps,
 * or at a filtered list of other installed apps. doShare picks the image path or the text path
 * from the request. The text path joins title, content and URL into one string. The image path
 * first copies the image file into the system media store and uses a plain file URI when that copy
 * yields nothing. Each platform sender builds an explicit intent naming a package and activity,
 * wraps it in a system chooser and starts it from the given context; all methods are static and
 * keep no shared state.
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
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享
 */
public class LocalShareTool {
	
	public static void doShare(Context context,ShareBean shareBean,SharePlatform platform){
		// Any non-null image sends the request down the image path, even when title, content and
		// URL are also set; only requests with no image share plain text.
		if(shareBean.getImage() !=null){
			shareImage(context,shareBean,platform);
		}else{
			shareText(context,shareBean,platform);
		}
	}
	
	public static void shareText(Context context,ShareBean shareBean,SharePlatform platform){
		// Only non-empty parts are joined, each separated by a newline, so no blank line appears.
		// For example, title "T", empty content and URL "U" give "T\nU".
		String text = "";
		if(!TextUtils.isEmpty(shareBean.getTitle())){
			text = shareBean.getTitle();
		}
		if(!TextUtils.isEmpty(shareBean.getContent())){
			if(TextUtils.isEmpty(text)){
				text = shareBean.getContent();
			}else{
				text += "\n"+shareBean.getContent();
			}
		}
		if(!TextUtils.isEmpty(shareBean.getUrl())){
			if(TextUtils.isEmpty(text)){
				text = shareBean.getUrl();
			}else{
				text += "\n"+shareBean.getUrl();
			}
		}
		// Trim removes only leading and trailing whitespace, so whitespace inside a field is kept.
		text = text.trim();
		// Each platform and its _LOCAL twin go to the same sender; MORE goes to the generic app
		// list with no image, and a platform not listed here sends nothing.
		if(platform == SharePlatform.WEIXIN || platform == SharePlatform.WX_LOCAL){
			shareWXText(context, text);
		}else if(platform == SharePlatform.QQ || platform == SharePlatform.QQ_LOCAL){
			shareQQText(context, text);
		}else if(platform == SharePlatform.QQ_ZONE || platform == SharePlatform.QQZONE_LOCAL){
			shareQZoneText(context, text);
		}else if(platform == SharePlatform.WEIXIN_FRIEND || platform == SharePlatform.WXCIRCLE_LOCAL){
			shareWXCircleText(context, text);
		}else if(platform == SharePlatform.MORE){
			moreShare(context, null, null, text);
		}else if(platform == SharePlatform.SINA || platform == SharePlatform.SINA_LOCAL){
			shareWeiBoText(context, text);
		}
	}
	
	public static void shareImage(Context context,ShareBean shareBean,SharePlatform platform){
		// Unlike shareText, missing parts become empty strings but their newline separators stay,
		// and trim removes them only at the ends. For example, title "T", no content and URL "U"
		// give "T\n\nU". This joined text reaches only the Weibo sender; MORE receives the raw
		// content instead.
		String text = (shareBean.getTitle()==null?"":shareBean.getTitle())+"\n"+(shareBean.getContent()==null?"":shareBean.getContent())+"\n"+(shareBean.getUrl()==null?"":shareBean.getUrl());
		text = text.trim();
		// The catch below logs any exception thrown here, such as a null image file or a failed
		// activity start, so callers never see a failed image share.
		try{
			String path = shareBean.getImage().getImageFile().getPath();
			if(platform == SharePlatform.WEIXIN || platform == SharePlatform.WX_LOCAL){
				// "image_share" becomes the media-store title of the copied image, and the last
				// argument picks the activity inside the target app.
				shareWXImage(context, path,"image_share","com.tencent.mm.ui.tools.ShareImgUI");
			}else if(platform == SharePlatform.QQ || platform == SharePlatform.QQ_LOCAL){
				Log.i("ccc", "share  mobileqq。JumpActivity");
				shareQQImage(context, path,"image_share","com.tencent.mobileqq.activity.JumpActivity");
			}else if(platform == SharePlatform.QQ_ZONE || platform == SharePlatform.QQZONE_LOCAL){
				Log.i("ccc", "share  QZonePublishMoodActivity");
				shareQQImage(context, path,"image_share","com.qzone.ui.operation.QZonePublishMoodActivity");
			}else if(platform == SharePlatform.WEIXIN_FRIEND || platform == SharePlatform.WXCIRCLE_LOCAL){
				shareWXImage(context, path,"image_share","com.tencent.mm.ui.tools.ShareToTimeLineUI");
			}else if(platform == SharePlatform.SINA || platform == SharePlatform.SINA_LOCAL){
				shareWeiBoImage(context, path, "image_share", text);
			}else if(platform == SharePlatform.MORE){
				moreShare(context, path, "image_share", shareBean.getContent());
			}
		}catch(Exception e){
			Log.e("ccc", "share image failed", e);
		}
	}
	
	
	
	//qq 文本分享
    public static void shareQQText(Context context,String shareText){
    	// The explicit class name sends the intent straight to one QQ activity, so the chooser
    	// wraps just that single target.
    	Intent share_intent = new Intent();  
    	share_intent.setAction(Intent.ACTION_SEND);  
    	share_intent.setType("text/plain");  
    	share_intent.putExtra(Intent.EXTRA_TEXT, shareText);
    	share_intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
    	Intent chooser = Intent.createChooser(share_intent, "选择分享途径");  
    	if(chooser == null)  
    		return;  
    	context.startActivity(chooser); 
    }  
    
    //qq 图片分享
    private static void shareQQImage(Context context,String path,String title,String classname){
		// A media-store content URI is preferred; when the insert returns null, the original file
		// is sent as a file URI instead.
		String url = insertImageToSystem(context, path,title);
		Intent imageIntent = new Intent();
		imageIntent.setAction(Intent.ACTION_SEND);
		imageIntent.putExtra("Kdescription", "分享");
		imageIntent.putExtra(Intent.EXTRA_STREAM, url!=null ? Uri.parse(url) :  Uri.fromFile(new File(path)));
		imageIntent.setType("image/*");  //此处可发送多种文件
		imageIntent.setPackage("com.tencent.mobileqq");
		imageIntent.setClassName("com.tencent.mobileqq", classname);
		context.startActivity(Intent.createChooser(imageIntent, "分享"));
	}
    /**
     * qq 分享多张图片
     * @param context
     * @param pathList
     * @param title
     */
    public static void shareQQImages(Context context,List<String> pathList,String title,String classname){
		Intent imageIntent = new Intent();
		imageIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		imageIntent.putExtra("Kdescription", "分享");
		ArrayList<Uri> files = new ArrayList<Uri>();
		// Each path is copied into the media store in turn, so sharing N images adds N gallery
		// entries before the intent starts. A failed copy for one path falls back to that file's
		// own URI without stopping the others.
		for(String p:pathList){
			String url = insertImageToSystem(context, p,title);
			files.add(url!=null ? Uri.parse(url) :  Uri.fromFile(new File(p)));
		}
		// ACTION_SEND_MULTIPLE reads the URIs as a parcelable list under EXTRA_STREAM, whereas the
		// single-image senders put one Uri there.
		imageIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
		imageIntent.setType("image/*");  //此处可发送多种文件
		imageIntent.setPackage("com.tencent.mobileqq");
		imageIntent.setClassName("com.tencent.mobileqq", classname);
		context.startActivity(Intent.createChooser(imageIntent, "分享"));
	}

    //qzone文本分享
    public static void shareQZoneText(Context context,String shareText){
    	// Same shape as the QQ text sender, but the target is the QZone package's publish
    	// activity.
    	Intent share_intent = new Intent();  
    	share_intent.setAction(Intent.ACTION_SEND);  
    	share_intent.setType("text/plain");  
    	share_intent.putExtra(Intent.EXTRA_TEXT, shareText);
    	share_intent.setClassName("com.qzone", "com.qzone.ui.operation.QZonePublishMoodActivity");
    	Intent chooser = Intent.createChooser(share_intent, "选择分享途径");  
    	if(chooser == null)  
    		return;  
    	context.startActivity(chooser);  
    }  
    
    // 微信分享文字
    public static void shareWXText(Context context,String shareText) {  
        // Title and subject are fixed to the same label; only EXTRA_TEXT carries the caller's
        // text.
        Intent intent = new Intent();  
		intent.setAction(Intent.ACTION_SEND);	
		intent.setType("text/plain");  
		intent.putExtra(Intent.EXTRA_TITLE, "分享"); 
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享"); 
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		Intent chooser = Intent.createChooser(intent, "选择分享途径");  
		if(chooser == null)  
			return;
		context.startActivity(chooser);  
    }
    
  //微信分享到朋友圈
    public static void shareWXCircleText(Context context,String shareText){
    	// Targets the WeChat timeline activity with the caller's text under EXTRA_TEXT.
    	Intent share_intent = new Intent();  
    	share_intent.setAction(Intent.ACTION_SEND);  
    	share_intent.setType("image/*");
    	share_intent.putExtra(Intent.EXTRA_TEXT, shareText);
    	share_intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
    	Intent chooser = Intent.createChooser(share_intent, "选择分享途径");   
    	if(chooser == null)  
    		return;   
    	context.startActivity(chooser);  
    } 
	
    // 微信分享图片
    public static void shareWXImage(Context context,String path,String title,String classname){
		// Works like the QQ image sender, but sends to the WeChat package, where the caller's
		// class name chooses a chat or timeline share.
		String url = insertImageToSystem(context, path,title);
		Intent imageIntent = new Intent();
		imageIntent.setAction(Intent.ACTION_SEND);
		imageIntent.putExtra("Kdescription", "分享");
		imageIntent.putExtra(Intent.EXTRA_STREAM, url!=null ? Uri.parse(url) :  Uri.fromFile(new File(path)));
		imageIntent.setType("image/*");  //此处可发送多种文件
		imageIntent.setPackage("com.tencent.mm");
		imageIntent.setClassName("com.tencent.mm", classname);
		context.startActivity(Intent.createChooser(imageIntent, "分享"));
	}
    
    /**
     * 微信分享 多张图片
     * @param context
     * @param pathList
     * @param title
     */
    public static void shareWXImages(Context context,List<String> pathList,String title,String classname){
		Intent imageIntent = new Intent();
		imageIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		imageIntent.putExtra("Kdescription", "分享");
		ArrayList<Uri> files = new ArrayList<Uri>();
		for(String p:pathList){
			// As in the QQ version, every path is inserted into the media store before anything is
			// shared.
			String url = insertImageToSystem(context, p,title);
			files.add(url!=null ? Uri.parse(url) :  Uri.fromFile(new File(p)));
		}
		imageIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
		imageIntent.setType("image/*");  //此处可发送多种文件
		imageIntent.setPackage("com.tencent.mm");
		imageIntent.setClassName("com.tencent.mm", classname);
		context.startActivity(Intent.createChooser(imageIntent, "分享"));
	}
    
    //微博分享文字
    public static void shareWeiBoText(Context context,String shareText){
    	// The text goes to the Weibo composer activity, wrapped in a chooser like the other
    	// senders.
    	Intent i = new Intent();
    	i.setAction(Intent.ACTION_SEND);
    	i.putExtra("Kdescription", "分享");
    	i.setType("text/plain");  //此处可发送多种文件
    	i.putExtra(Intent.EXTRA_TEXT,shareText);// 要发送的文本
    	i.setPackage("com.sina.weibo");
    	i.setClassName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity");
    	context.startActivity(Intent.createChooser(i, "分享"));
    }
    //微博分享图片
    public static void shareWeiBoImages(Context context,List<String> pathList,String title,String shareText){
    	Intent i = new Intent();
    	i.setAction(Intent.ACTION_SEND_MULTIPLE);
    	i.putExtra("Kdescription", "分享");
    	
    	ArrayList<Uri> files = new ArrayList<Uri>();
		 for (String path : pathList){
			 // The gallery copies are made first; the caller's text then travels with the image
			 // list under EXTRA_TEXT.
			 String url = insertImageToSystem(context, path,title);
			  files.add(url!=null ? Uri.parse(url) :  Uri.fromFile(new File(path)));
		   } 
		i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
    	
    	String type = "image/*";
    	i.setType(type);  //此处可发送多种文件
    	i.putExtra(Intent.EXTRA_TEXT, shareText);// 要发送的文本
    	i.setPackage("com.sina.weibo");
  	    i.setClassName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity");
    	context.startActivity(Intent.createChooser(i, "分享"));
    }
    //微博分享图片
    public static void shareWeiBoImage(Context context,String path,String title,String shareText){
    	// The copy into the media store happens before the intent is built, so a gallery entry is
    	// created even if the Weibo activity later fails to start.
    	String url = insertImageToSystem(context, path,title);
    	Intent i = new Intent();
    	i.setAction(Intent.ACTION_SEND);
    	i.putExtra("Kdescription", "分享");
    	i.putExtra(Intent.EXTRA_STREAM, url!=null ? Uri.parse(url) :  Uri.fromFile(new File(path)));
    	i.setType("text/plain");
    	i.setType("image/*");  //此处可发送多种文件
    	i.putExtra(Intent.EXTRA_TEXT, shareText);// 要发送的文本
    	i.setPackage("com.sina.weibo");
  	    i.setClassName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity");
    	context.startActivity(Intent.createChooser(i, "分享"));
    }
    
    /**
  	 * 保存图片到相册
  	 * @param context
  	 * @param path
  	 * @param title
  	 * @return
  	 */
  	private static String insertImageToSystem(Context context,String path,String title){
  		//保存图片到系统相册
  		String url = null;
  		// A missing file is caught here and reported as null. Callers treat that null as the
  		// signal to send a file URI instead.
  		try {
  			url = MediaStore.Images.Media.insertImage(context.getContentResolver(), 
  					path, title, "分享");
  		} catch (FileNotFoundException e) {
  			e.printStackTrace();
  		}
  		return url;
  	}
  	
  	/**
  	 * 保存图片到相册
  	 * @param context
  	 * @param bitmap
  	 * @param title
  	 * @return
  	 */
  	public static String insertImageToSystem(Context context,Bitmap bitmap,String title){
  		//保存图片到系统相册
  		String url = "";
  		// Any exception is caught and the starting value is returned. Unlike the path-based
  		// overload, that starting value is not null.
  		try {
  			url = MediaStore.Images.Media.insertImage(context.getContentResolver(), 
  					bitmap, title, "分享");
  		} catch ( Exception e) {
  			e.printStackTrace();
  		}
  		return url;
  	}
    
    
    /**
	 * 列出已安装软件
	 */
	public static void moreShare(Context context,String imagePath,String title,String shareText){
		// An image URI is built only when a path is given; with a null path the share carries text
		// alone.
		Uri uri = null;
		if(imagePath != null){
			String url = insertImageToSystem(context, imagePath, title);
			uri = url!=null ? Uri.parse(url) :  Uri.fromFile(new File(imagePath));
		  }
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");//设置分享内容的类型
		PackageManager pm = context.getPackageManager();
		// The query uses a plain-text probe intent, so the list holds the activities that accept
		// text/plain sends, even when an image is being shared.
		List<ResolveInfo> ramList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if(!ramList.isEmpty()){
			List<Intent> targetShareIntents = new ArrayList<Intent>();
			// One explicit intent is built per resolved activity, so each activity appears as its
			// own entry in the chooser.
			for(ResolveInfo resolveInfo : ramList) {
			   Intent shareintent = new Intent(android.content.Intent.ACTION_SEND);
			   if(uri == null){
				   shareintent.setType("text/plain");
			   }else{
				   shareintent.setType("image/jpeg");
				   shareintent.putExtra(Intent.EXTRA_STREAM, uri);
			   }
			   ActivityInfo ai = resolveInfo.activityInfo;
			   shareintent.putExtra(Intent.EXTRA_TEXT, shareText);
			   shareintent.putExtra(Intent.EXTRA_SUBJECT, "主题");
			   shareintent.setPackage(ai.packageName);
			   shareintent.setClassName(ai.packageName, resolveInfo.activityInfo.name);
			   // QQ、微信、微博由专门的方法分享，这里排除
			   if(ai.packageName.equals("com.tencent.mobileqq")
					   ||ai.packageName.equals("com.tencent.mm")
					   || ai.packageName.equals("com.sina.weibo")){
			   }else{
				   targetShareIntents.add(shareintent);
			   }
			}
			// If the only apps that accept text are the excluded ones, the method returns and no
			// chooser is shown.
			if(targetShareIntents.isEmpty()){
			   return;
			}
			// The first kept intent becomes the chooser's base and the rest go in as
			// EXTRA_INITIAL_INTENTS, so every kept activity is listed. Removing the first intent
			// from the list keeps it from appearing twice.
			Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "选择分享");
			if(chooserIntent == null){
			   return;
			}
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
			// Only ActivityNotFoundException is caught here, and it is shown to the user as a
			// short toast.
			try{
			   context.startActivity(chooserIntent);
			}catch(android.content.ActivityNotFoundException ex){
				Toast.makeText(context, "找不到该分享应用组件", Toast.LENGTH_SHORT).show();
			 }
			}
		}

}
