/*
 * Exposes methods to page scripts in a WebView through @JavascriptInterface, turning their calls
 * into intents, broadcasts, shares, gallery saves, clipboard writes and app data the page can
 * read. Bridge calls arrive on a background thread, so most methods that show UI or start
 * activities post a Runnable to mHandler. Share methods first call getPermissions and return early
 * when a storage permission is missing. Remote images are fetched as bitmaps with Glide and handed
 * to shareAfterLoadImage or saveImageAfterLoad, which write them to the system gallery. The static
 * mSharePlatform map turns a script's media key into a SharePlatform.
 */
package com.lf.view.tools;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lf.app.App;
import com.lf.base.R;
import com.lf.controler.tools.BitmapUtils;
import com.lf.controler.tools.DeviceData;
import com.lf.controler.tools.JSONObjectTool;
import com.lf.controler.tools.MyMD5;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.location.Location2;
import com.lf.tools.share.IShareListener;
import com.lf.tools.share.LocalShareTool;
import com.lf.tools.share.ShareBean;
import com.lf.tools.share.ShareImage;
import com.lf.tools.share.ShareManager;
import com.lf.tools.share.SharePlatform;
import com.lf.view.tools.activity.PermissionHelper;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.media.UMMin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the IShareListener passed to ShareManager; its three callbacks are empty, so
 * share results never reach the page.
 */
public class JavaScriptObject implements IShareListener {

    /**
     * The hosting activity, used as the Context for intents, dialogs, toasts and preferences, and
     * finished by closeWeb.
     */
    private Activity mContext;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the constructing
     * thread; posted UI work only runs on the main thread if this object is built there.
     */
    public Handler mHandler = new Handler();

    public JavaScriptObject(Activity context) {
        mContext = context;
    }

    /**
     * Sends a broadcast whose extras are a comma-separated list of key:value pairs, e.g. "a:1,b:x"
     * adds the string extras a=1 and b=x; a value such as "a:b:c" keeps only "b".
     */
    @JavascriptInterface
    public void execSendBroadCast(String action, String extras) {
        // An empty or null action sends nothing.
        if (TextUtils.isEmpty(action))
            return;
        Intent it = new Intent();
        it.setAction(action);
        // A pair without a colon throws on data[1]; the catch stops adding extras there, but the
        // broadcast is still sent with the extras already added.
        try {
            if (!TextUtils.isEmpty(extras)) {
                List<String> extraLst = Arrays.asList(extras.split(","));
                for (String extra : extraLst) {
                    String[] data = extra.split(":");
                    it.putExtra(data[0], data[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent directly from the calling thread, not through mHandler.
        mContext.sendBroadcast(it);
    }

    /**
     * Opens a URI with ACTION_VIEW on the handler thread.
     */
    @JavascriptInterface
    public void execOpenActivity(final String scheme) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(scheme))
                    return;
                // Any failure, such as no activity handling the URI, is swallowed, so the page
                // gets no error.
                try {
                    String tempScheme = scheme;
                    // Every @appkey placeholder is replaced by the app_key string before the URI
                    // is parsed.
                    if (tempScheme.contains("@appkey")) {
                        tempScheme = tempScheme.replace("@appkey", App.string("app_key"));
                    }
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(tempScheme));
                    mContext.startActivity(it);
                } catch (Exception e) {}
            }
        });
    }

    /**
     * Builds an intent from a JSON object with the optional keys package, class, action, data,
     * type, category (an array of strings) and extra (an array of {key, value} objects), then
     * starts it on the handler thread.
     */
    @JavascriptInterface
    public void openActivity(final String json) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Malformed JSON or an intent that no activity can handle is swallowed silently.
                try {
                    JSONObjectTool jsonObj = new JSONObjectTool(json);
                    Intent intent = new Intent();

                    // A missing package gives null, which leaves the intent without a package.
                    intent.setPackage(jsonObj.getString("package", null));

                    String className = jsonObj.getString("class", null);
                    if (className != null) {
                        // With a non-empty package the component is package/class; otherwise the
                        // package is left empty here and filled in with this app's package below.
                        if (intent.getPackage() != null && !"".equals(intent.getPackage())) {
                            intent.setClassName(intent.getPackage(), className);
                        } else {
                            intent.setClassName("", className);
                        }
                    }

                    intent.setAction(jsonObj.getString("action", null));

                    String data = jsonObj.getString("data", null);
                    // setDataAndType sets both together, because calling setData and setType
                    // separately would make each clear the other.
                    intent.setDataAndType(data != null ? Uri.parse(data) : null, jsonObj.getString("type", null));

                    JSONArray categories = jsonObj.getJSONArray("category", new JSONArray());
                    for (int i = 0; i < categories.length(); i++) {
                        intent.addCategory(categories.getString(i));
                    }

                    JSONArray extra = jsonObj.getJSONArray("extra", new JSONArray());
                    for (int i = 0; i < extra.length(); i++) {
                        JSONObjectTool item = new JSONObjectTool(extra.getJSONObject(i));
                        // Extras are always put as strings.
                        intent.putExtra(item.getString("key"), item.getString("value"));
                    }
                    // A class without a package is a class of this app
                    if (intent.getComponent() != null && "".equals(intent.getComponent().getPackageName())) {
                        // The Context overload of setClassName supplies this app's package name.
                        intent.setClassName(mContext, intent.getComponent().getClassName());
                    }
                    mContext.startActivity(intent);
                } catch (Exception e) {}
            }
        });
    }

    @JavascriptInterface
    public void setMenu(String menu) {}

    @JavascriptInterface
    public void hideActionBar(boolean isHide) {}

    /**
     * Opens ShareManager's share panel so the user picks the platform; url is the image and
     * targetUrl the shared link.
     */
    @JavascriptInterface
    public void share(final String title, final String url, final String targetUrl, final String content) {

        // Returns without sharing when permission is missing; the page must call again once the
        // user has granted it.
        if (!getPermissions()) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ShareBean shareBean = new ShareBean();
                shareBean.setUrl(targetUrl);
                shareBean.setImage(new ShareImage(mContext, url));
                shareBean.setContent(content);
                shareBean.setTitle(title);
                ShareManager.getInstance(mContext).openShare(mContext, shareBean, JavaScriptObject.this);
            }
        });
    }

    /**
     * Shares straight to the platform named by media, a key of mSharePlatform such as "wx" or
     * "qq_local"; an unknown key yields a null platform.
     */
    @JavascriptInterface
    public void doShare(final String media, final String title, final String url, final String targetUrl, final String content) {

        Log.i("ccc", "mediaShare   " + media + "     " + title + "   " + url + "  " + targetUrl);

        if (!getPermissions()) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ShareBean shareBean = new ShareBean();
                shareBean.setUrl(targetUrl);
                shareBean.setImage(new ShareImage(mContext, url));
                shareBean.setContent(content);
                shareBean.setTitle(title);

                // Registered before either branch, because directLocalShare takes no listener
                // argument.
                ShareManager.getInstance(mContext).setShareListener(JavaScriptObject.this);
                //如果是本地分享 就另外复制分享
                if (media.contains("local")) {
                    ShareManager.getInstance(mContext).directLocalShare(mContext, shareBean, mSharePlatform.get(media));
                } else {
                    ShareManager.getInstance(mContext).directShare(mContext, shareBean, mSharePlatform.get(media), JavaScriptObject.this);
                }
            }
        });
    }

    /**
     * Works like doShare, but for keys containing "local" the image at url is first downloaded as
     * a Bitmap with Glide and then saved and shared by shareAfterLoadImage; type is only logged.
     */
    @JavascriptInterface
    public void mediaShare(final String media, final int type, final String title, final String url, final String targetUrl,
                           final String content) {

        if (!getPermissions()) {
            return;
        }

        Log.i("ccc", "mediaShare   " + media + "   " + type + "  " + title + "   " + url + "  " + targetUrl);
        Log.i("ccc", "mediaShare   " + content);

        if (media.contains("local")) {

            //如果是分享到本地的就先保存图片到相册再拿到图片路径
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This wait dialog is cancelled either in onLoadFailed or in
                    // shareAfterLoadImage.
                    WaitDialog.show(mContext, "", true);
                    // submit() starts the load without a view target, so the bitmap is used only
                    // through the listener.
                    Glide.with(mContext).asBitmap().load(url).listener(new RequestListener<Bitmap>() {

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // The dialog and toast are posted back to mHandler instead of being
                            // shown from the Glide callback.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    WaitDialog.cancel(mContext);
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Returning false lets Glide finish its normal handling of the
                            // failure.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            shareAfterLoadImage(media, title, url, resource, targetUrl, content);
                            return false;
                        }
                    }).submit();
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ShareBean shareBean = new ShareBean();
                    shareBean.setUrl(targetUrl);
                    shareBean.setImage(new ShareImage(mContext, url));
                    shareBean.setContent(content);
                    shareBean.setTitle(title);
                    ShareManager.getInstance(mContext).setShareListener(JavaScriptObject.this);
                    ShareManager.getInstance(mContext).directShare(mContext, shareBean, mSharePlatform.get(media), JavaScriptObject.this);
                }
            });
        }
    }

    //分享微信小程序
    @JavascriptInterface
    public void doShareMiniProject(final String id, final String path, final String url, final String title, final String targetUrl) {

        // Shares a WeChat mini program card through ShareManager; id is the program user name,
        // path the page inside it, url the thumbnail image and targetUrl the page URL given to
        // UMMin.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                UMMin umMin = new UMMin(targetUrl);
                umMin.setThumb(new ShareImage(mContext, url));
                // The card title is a fixed string, and the page's title becomes the description.
                umMin.setTitle("分享到小程序");
                umMin.setDescription(title);
                umMin.setPath(path);
                umMin.setUserName(id);
                ShareManager.getInstance(mContext).setShareListener(JavaScriptObject.this);
                ShareManager.getInstance(mContext).doShareMiniProject(mContext, umMin);
            }
        });
    }

    /**
     * Launches a WeChat mini program directly through the WeChat SDK, using the WeChat app id from
     * resources.
     */
    @JavascriptInterface
    public void openMiniProject(final String id, final String path) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String APP_ID = mContext.getString(R.string.share_channel_wechat_id);
                IWXAPI api = WXAPIFactory.createWXAPI(mContext, APP_ID);

                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = id; // 填小程序原始id
                req.path = path;                 //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
                api.sendReq(req);
            }
        });
    }

    /**
     * Shares an image the page supplies as base64 in imageData; only keys containing "local" are
     * handled, and any other type returns without doing anything.
     */
    @JavascriptInterface
    public void base64Share(final String type, final String title, final String url, final String imageData, final String targetUrl, final String content) {

        if (!getPermissions()) {
            return;
        }

        Log.i("ccc", "mediaShare   " + type + "   " + title + "  " + url + "     " + targetUrl + " " + content);
        Log.i("ccc", "imageData   " + imageData);

        if (!type.contains("local")) {
            return;
        }

        // Decoded on the calling thread; url is used here only to name the saved file.
        shareAfterLoadImage(type, title, url, BitmapUtils.base64ToBitmap(imageData), targetUrl, content);
    }

    /**
     * Saves the bitmap to the system gallery, then passes its URI and a text made of title,
     * content and targetUrl to directLocalShare.
     */
    private void shareAfterLoadImage(final String media, final String title, final String url, final Bitmap bitmap,
                                     final String targetUrl, final String content) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cancels the wait dialog that mediaShare shows before its Glide load.
                WaitDialog.cancel(mContext);
                String newFileName = MyMD5.generator(url);
                // The file name is the MD5 of url with its first six characters and last character
                // dropped; a 32-character digest keeps characters 6 to 30, which is 25 in all.
                if (newFileName.length() > 10) {
                    newFileName = newFileName.substring(6, newFileName.length() - 1);
                }
                String imageUri = LocalShareTool.insertImageToSystem(mContext, bitmap, newFileName);
                // For title "A", content "B" and targetUrl "u" this gives "A\nB\nu".
                String tempTargetUrl = title + "\n" + content + "\n" + targetUrl;
                ShareManager.getInstance(mContext).setShareListener(JavaScriptObject.this);
                ShareManager.getInstance(mContext).directLocalShare(mContext, imageUri, tempTargetUrl, mSharePlatform.get(media));
            }
        });
    }

    /**
     * Saves an image to the gallery: a url starting with "http" is downloaded with Glide, and
     * anything else is treated as base64 image data and decoded directly.
     */
    @JavascriptInterface
    public void saveImage(final String url) {

        Log.i("ccc", "saveImage  imageUrl   " + url);

        if (!getPermissions()) {
            return;
        }

        try {
            // A null url throws here and is swallowed by the empty catch below.
            if (url.startsWith("http")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.show(mContext, "", true);
                        Glide.with(mContext).asBitmap().load(url).listener(new RequestListener<Bitmap>() {

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        WaitDialog.cancel(mContext);
                                        Toast.makeText(mContext, App.string("share_save_fail"), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                saveImageAfterLoad(resource, url);
                                return false;
                            }
                        }).submit();
                    }
                });

            } else {
                // The base64 text itself is passed as url, so the file name comes from the MD5 of
                // the image data.
                saveImageAfterLoad(BitmapUtils.base64ToBitmap(url), url);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Takes an array of quoted paths in text form and opens the image viewer at index through the
     * my_url_img_pre URI; it runs on the calling thread, not through mHandler.
     */
    @JavascriptInterface
    public void viewImages(String images, int index) {
        Log.i("ccc", "viewImages   " + images);
        images = images.trim();
        images = images.replace("[", "").replace("]", "");
        // Trace: ["a.jpg", "b.jpg"] loses its brackets, splits at commas, and each trimmed entry
        // loses its first and last character (the quotes), giving "a.jpg,b.jpg,". A path that
        // contains a comma is split into separate entries.
        String[] imageArray = images.split(",");
        String imageNowPath = "";
        for (String image : imageArray) {
            image = image.trim();
            // An entry shorter than two characters cannot hold a pair of quotes and is skipped;
            // this also drops the single empty entry that "[]" produces.
            if (image.length() < 2) {
                continue;
            }
            image = image.substring(1, image.length() - 1);
            imageNowPath += image + ",";
        }
        Intent intent = new Intent();
        // The joined list goes into the query as it is, trailing comma included, without URL
        // encoding.
        intent.setData(Uri.parse(App.string("my_url_img_pre") + "?imagepaths=" + imageNowPath + "&index=" + index));
        mContext.startActivity(intent);
    }

    /**
     * Puts content on the clipboard and also stores it under the key clipboard in the
     * coupon_clipboard preferences.
     */
    @JavascriptInterface
    public void copy(String content) {
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("Label", content);
        cm.setPrimaryClip(mClipData);
        // commit() writes synchronously on the calling thread.
        SharedPreferences sp = mContext.getSharedPreferences("coupon_clipboard", Context.MODE_PRIVATE);
        sp.edit().putString("clipboard", content).commit();
    }

    @JavascriptInterface
    public void alert(String info) {
        Toast.makeText(mContext, info, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public String getAppName() {
        return mContext.getString(R.string.app_name);
    }

    @JavascriptInterface
    public String getAppVersion() {

        return SoftwareData.getAppliactionVersion(mContext);
    }

    @JavascriptInterface
    public String getAppPackage() {
        return mContext.getPackageName();
    }

    /**
     * Fixed values that identify this in-app browser to the page.
     */
    @JavascriptInterface
    public String getExplorerName() {
        return "Inner";
    }

    @JavascriptInterface
    public String getExplorerVersion() {
        return "1.9";
    }

    /**
     * Returns the cookies stored for the app_absolute_host URL, or null if there are none.
     */
    @JavascriptInterface
    public String getAppCookie() {

        return CookieManager.getInstance().getCookie(App.string("app_absolute_host"));
    }

    /**
     * Returns a JSON string of request parameters; the device id and location are added only when
     * the stored user_agreement version equals privacy_policy_version.
     */
    @JavascriptInterface
    public String getCommonParameters() {
        String json = "";
        JSONObject paramObj = null;
        try {
            paramObj = new JSONObject();
            paramObj.put("appKey", mContext.getString(R.string.app_key));
            SharedPreferences sp = mContext.getSharedPreferences("app_info", Context.MODE_PRIVATE);

            // If privacy_policy_version is not an integer, the catch makes the method return an
            // empty string.
            int agreeVersion = Integer.parseInt(App.string("privacy_policy_version"));
            int lastVersion = sp.getInt("user_agreement", 0);
            // The default of 0 matches only if the policy version is itself 0, so a user who never
            // agreed gets no imei or location.
            if (lastVersion == agreeVersion) {
                paramObj.put("imei", DeviceData.getDid(mContext));
                if (Location2.getInstance(mContext).mLocation != null) {
                    paramObj.put("latitude", Location2.getInstance(mContext).mLocation.getLatitude() + "");
                    paramObj.put("longitude", Location2.getInstance(mContext).mLocation.getLongitude() + "");
                }
            }
            // Spaces are stripped, e.g. a model "Pixel 7" becomes "Pixel7".
            paramObj.put("phone_type", Build.MODEL.replaceAll(" ", ""));
            paramObj.put("phone_system", DeviceData.getOSUserVer().replaceAll(" ", ""));
            paramObj.put("package_name", mContext.getPackageName());
            paramObj.put("version", SoftwareData.getAppliactionVersion(mContext));

            paramObj.put("askSrc", "android");
            String channel = SoftwareData.getMetaData("UMENG_CHANNEL", mContext);
            // market is left out when the UMENG_CHANNEL metadata is missing or empty.
            if (null != channel && !"".equals(channel)) {
                paramObj.put("market", channel);
            }
            json = paramObj.toString();

        } catch (Exception e) {

        }

        // Any exception yields an empty string rather than partial JSON.
        return json;
    }

    /**
     * Opens the login page through the my_url_login URI; the intent carries only data, so the
     * system picks the activity that handles it.
     */
    @JavascriptInterface
    public void login() {
        Intent intent = new Intent();
        intent.setData(Uri.parse(App.string("my_url_login")));
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void closeWeb() {
        mContext.finish();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(SharePlatform platform) {
    }

    @Override
    public void onFail(SharePlatform platform) {

    }

    /**
     * Maps script media keys to platforms. Each plain key has a _local twin used by the
     * gallery-based path, which the share methods select by checking whether the key contains
     * "local"; wx_friend maps to WEIXIN_FRIEND and wx_friend_local to WXCIRCLE_LOCAL.
     */
    public static HashMap<String, SharePlatform> mSharePlatform = new HashMap<>();
    static {
        mSharePlatform.put("qq", SharePlatform.QQ);
        mSharePlatform.put("wx", SharePlatform.WEIXIN);
        mSharePlatform.put("q_zone", SharePlatform.QQ_ZONE);
        mSharePlatform.put("wx_friend", SharePlatform.WEIXIN_FRIEND);
        mSharePlatform.put("sina", SharePlatform.SINA);

        mSharePlatform.put("qq_local", SharePlatform.QQ_LOCAL);
        mSharePlatform.put("wx_local", SharePlatform.WX_LOCAL);
        mSharePlatform.put("q_zone_local", SharePlatform.QQZONE_LOCAL);
        mSharePlatform.put("wx_friend_local", SharePlatform.WXCIRCLE_LOCAL);
        mSharePlatform.put("sina_local", SharePlatform.SINA_LOCAL);
    }

    /**
     * Writes the bitmap to the gallery under an MD5-based name, then broadcasts a media scan of
     * the resolved file and shows a toast with the result, all on mHandler.
     */
    public void saveImageAfterLoad(final Bitmap bitmap, final String url) {
        // The outer catch covers only the posting of the Runnable.
        try {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    WaitDialog.show(mContext, "saving", true);
                    try {
                        // The first six characters are dropped but the .png suffix is kept, e.g. a
                        // 32-character digest plus ".png" (36 characters) becomes 30.
                        String newFileName = MyMD5.generator(url) + ".png";
                        if (newFileName.length() > 10) {
                            newFileName = newFileName.substring(6);
                        }
                        File appDir = new File(Environment.getExternalStorageDirectory(), "image_share");
                        if (!appDir.exists()) {
                            appDir.mkdir();
                        }
                        String imageUri = LocalShareTool.insertImageToSystem(mContext, bitmap, newFileName);
                        // Turns the gallery content URI back into a file for the scan broadcast;
                        // if this fails the image is already inserted, yet the failure toast is
                        // shown.
                        File destFile = BitmapUtils.getRealPathFromUri_AboveApi19(mContext, Uri.parse(imageUri));
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile));
                        mContext.sendBroadcast(intent);
                        Toast.makeText(mContext, App.string("share_image_save_saved"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(mContext, App.string("share_save_fail"), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    // The dialog is cancelled whether saving succeeded or failed.
                    WaitDialog.cancel(mContext);
                }
            });
        } catch (Exception e) {
            WaitDialog.cancel(mContext);
            Toast.makeText(mContext, App.string("share_save_fail"), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Ignores the outcome of the permission request, so granting access does not resume the share
     * or save that asked for it.
     */
    PermissionHelper.PermissionCallBack mCallBack = new PermissionHelper.PermissionCallBack() {
        @Override
        public void onGetPermissions(ArrayList<String> permissions) {
        }

        @Override
        public void onRefusedPermissions(ArrayList<String> permissions) {
        }
    };

    /**
     * Returns true only when both storage permissions are already granted; otherwise it starts a
     * request for both and returns false at once.
     */
    public boolean getPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add("android.permission.READ_EXTERNAL_STORAGE");
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        ArrayList<String> deniedPermissions = PermissionHelper.getDeniedPermissions(mContext, permissions);
        // A null list from getDeniedPermissions counts as everything granted.
        if (deniedPermissions != null && deniedPermissions.size() > 0) {
            PermissionHelper.requestPermissions(mContext, permissions, mCallBack);
            return false;
        }
        return true;
    }
}
