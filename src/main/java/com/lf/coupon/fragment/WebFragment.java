/*
 * Hosts a WebView that loads the address given to setUri and exposes a Java bridge object to its
 * pages as "myObject". onViewCreated configures the WebView, keeps same-host web links inside it
 * and sends every other link to an external ACTION_VIEW intent, drives the progress bar, passes
 * downloads to RemoteDownloadHandle and then loads mUrl. Page scripts use the bridge to send
 * broadcasts, open activities, share through ShareManager, copy text and read the cookie, version
 * and package. Share results return to the page as calls to its onShareSuccess or onShareFailed
 * functions. setUri must be called before the view is created, because mUrl is read both for the
 * first load and on every navigation.
 */
package com.lf.coupon.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lf.app.App;
import com.lf.controler.tools.JSONObjectTool;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.RemoteDownloadHandle;
import com.lf.coupon.R;
import com.lf.entry.ParseableIntent;
import com.lf.tools.share.IShareListener;
import com.lf.tools.share.ShareBean;
import com.lf.tools.share.ShareImage;
import com.lf.tools.share.ShareManager;
import com.lf.tools.share.SharePlatform;
import com.umeng.socialize.media.UMMin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class WebFragment extends Fragment {


    protected WebView mWebView;
    public ProgressBar mProgressBar;
    private String mUrl;
    /**
     * Maps the type strings that pages pass to doShare onto share platforms. doShare sends keys
     * containing "local" to directLocalShare. A type missing from the map yields a null platform.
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.base_activity_web, container, false);
        return view;

    }
        @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
        {
            super.onViewCreated(view, savedInstanceState);

            // getView() is the layout inflated in onCreateView, so both widgets come from
            // base_activity_web.
            mProgressBar =  (ProgressBar) getView().findViewById(R.id.web_progressbar);

            mWebView =(WebView) getView().findViewById(R.id.web_webview);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            // Pages can detect this view by the " Inner/1.0" suffix on the normal user agent.
            mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString()+" Inner/1.0");
            mWebView.getSettings().setJavaScriptEnabled(true);
            // setAcceptThirdPartyCookies and setMixedContentMode exist only from API 21, so both
            // calls are guarded by version checks.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            // JavaScript is enabled above and the bridge is registered before the first load, so
            // the first page can already call window.myObject.
            mWebView.addJavascriptInterface(new JavaScriptObject(getContext()), "myObject");
            mWebView.getSettings().setDefaultTextEncodingName("utf-8");
            // Colour 0 is fully transparent, so the layout's background shows through the page.
            mWebView.setBackgroundColor(0);
            WebViewClient client = new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // Only pages of the site the fragment opened stay here, where they get the bridge
                    if((url.startsWith("http:") || url.startsWith("https:")) && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mUrl).getHost())) {
                        view.loadUrl(url);
                        return true;
                    }
                    // Other sites and non-web schemes are handed to other apps
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // If no app can handle the link, the exception is swallowed and true is
                        // still returned, so the WebView stays on its current page.
                        startActivity(intent);
                    }catch (Exception e){

                    }
                    return true;
                }

            };
            mWebView.setWebViewClient(client);

            WebChromeClient wvcc = new WebChromeClient()
            {
                @Override
                public void onReceivedTitle(WebView view, String title)
                {
                    super.onReceivedTitle(view, title);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress)
                {
                    // Progress runs from 0 to 100. Only 99 and 100 hide the bar; a value such as
                    // 45 shows the bar and sets it to 45.
                    if(newProgress > 98){
                        mProgressBar.setVisibility(View.GONE);
                    }else{
                        mProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.setProgress(newProgress);
                    }

                    super.onProgressChanged(view, newProgress);
                }

            };

            mWebView.setWebChromeClient(wvcc);

            mWebView.setDownloadListener(new DownloadListener()
            {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                            String mimetype, long contentLength)
                {
                    // The WebView does not fetch the file itself; only the URL is handed on, and
                    // the MIME type and length are ignored.
                    RemoteDownloadHandle.notifyDownload(getContext(), url);
                }

            });


            // mUrl is also the reference host for the link check in shouldOverrideUrlLoading.
            mWebView.loadUrl(mUrl);


        }
        public void setUri(String mUri) {
            this.mUrl = mUri;
        }

    public class JavaScriptObject implements IShareListener {

        private Context mContext;

        /**
         * A Handler built with no looper uses the creating thread's looper; the object is created
         * in onViewCreated, so posted work runs on the main thread.
         */
        Handler mHandler = new Handler();

        public JavaScriptObject(Context context) {
            mContext = context;
        }


        @JavascriptInterface
        public void execSendBroadCast(String action, String extra) {
            // extra has the form "k1:v1,k2:v2"; "id:7,from:web" adds the string extras id="7" and
            // from="web". setPackage below limits delivery to this app.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction(action);
            intent.setPackage(mContext.getPackageName());
            try {
                if (!TextUtils.isEmpty(extra)) {
                    List<String> extras = Arrays.asList(extra.split(","));
                    for (String str : extras) {
                        // A pair without a colon throws, which ends the loop, but the broadcast is
                        // still sent with the pairs already added. "a:b:c" puts a="b".
                        String[] ex = str.split(":");
                        intent.putExtra(ex[0], ex[1]);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            mContext.sendBroadcast(intent);
        }

        @JavascriptInterface
        public void execOpenActivity(String url) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // An empty url does nothing, and a url no activity can handle is only logged.
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            });


        }

        // JSON keys: package, class, action, data, type, category (array), extra (array of {key, value})
        @JavascriptInterface
        public void openActivity(final String info) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    try {
                        JSONObjectTool json = new JSONObjectTool(info);
                        ParseableIntent intent = new ParseableIntent();
                        // Missing keys read as null, so the intent only carries the fields the
                        // JSON actually provides.
                        intent.setPackage(json.getString("package",null));
                        String className = json.getString("class",null);
                        if(className!=null){
                            if(intent.getPackage()!=null&&!"".equals(intent.getPackage())){
                                intent.setClassName(intent.getPackage(),className );
                            }else{
                                // The empty package is a placeholder; the check before
                                // startActivity replaces it with this app's package.
                                intent.setClassName("", className);
                            }
                        }
                        intent.setAction(json.getString("action", null));
                        String url = json.getString("data",null);
                        String type = json.getString("type", null);
                        // setDataAndType is used because setData and setType each clear the other.
                        intent.setDataAndType(url != null ? Uri.parse(url):null, type);
                        JSONArray json2 = json.getJSONArray("category", new JSONArray());
                        for(int i=0;i<json2.length();i++){
                            String str = json2.getString(i);
                            intent.addCategory(str);
                        }
                        JSONArray json3 = json.getJSONArray("extra", new JSONArray());
                        for(int i=0;i<json3.length();i++){
                            JSONObjectTool obj = new JSONObjectTool(json3.getJSONObject(i));

                            // Each element of the extra array needs both a key and a value, and
                            // every value is stored as a string.
                            intent.putExtra(obj.getString("key"), obj.getString("value"));
                        }

                        // A class without a package is a class of this app
                        if(intent.getComponent()!=null&&"".equals(intent.getComponent().getPackageName())){
                            intent.setClassName(mContext, intent.getComponent().getClassName());
                        }
                        // Starting an activity from a non-Activity context requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        if(!(mContext instanceof Activity)){
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        // Any failure, such as malformed JSON or no matching activity, is caught
                        // and ignored, so the page gets no error.
                        mContext.startActivity(intent);
                    }catch (Exception e){

                    }
                }
            });



        }


        @JavascriptInterface
        public void share( final String title, final String icon, final String url, final String description) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    // Opens the share panel; the chosen platform's result reaches onSuccess or
                    // onFail. The casts need mContext to be an Activity.
                    ShareBean sb = new ShareBean();
                    sb.setUrl(url);
                    sb.setImage(new ShareImage(mContext, icon));
                    sb.setContent(description);
                    sb.setTitle(title);
                    ShareManager.getInstance((Activity) mContext).openShare((Activity) mContext,  sb, JavaScriptObject.this);
                }
            });


        }


        @JavascriptInterface
        public void doShare(final String type, final String title, final String icon, final String url, final String description) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    ShareBean sb = new ShareBean();
                    sb.setUrl(url);
                    sb.setImage(new ShareImage(mContext, icon));
                    sb.setContent(description);
                    sb.setTitle(title);
                    // The listener is set on the manager because the local branch receives no
                    // listener argument.
                    ShareManager.getInstance((Activity) mContext).setShareListener(JavaScriptObject.this);

                    // Example: "wx_local" contains "local" and goes to directLocalShare with
                    // WX_LOCAL, while "qq" goes to directShare with QQ.
                    if(type.contains("local")){
                        ShareManager.getInstance((Activity) mContext).directLocalShare(mContext, sb, mSharePlatform.get(type));
                    }else{
                        ShareManager.getInstance((Activity) mContext).directShare((Activity) mContext, sb, mSharePlatform.get(type), JavaScriptObject.this);
                    }
                }
            });


        }

        @JavascriptInterface
        public void doShareMiniProject(final String userName, final String path, final String icon,
                                       final String description, final String url) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    // url goes to the UMMin constructor and the title is a fixed literal; userName
                    // and path come from the page.
                    UMMin min = new UMMin(url);
                    min.setThumb(new ShareImage(mContext, icon));
                    min.setTitle("分享到小程序");
                    min.setDescription(description);
                    min.setPath(path);
                    min.setUserName(userName);
                    ShareManager.getInstance((Activity) mContext).setShareListener(JavaScriptObject.this);
                    ShareManager.getInstance((Activity) mContext).doShareMiniProject((Activity) mContext, min);
                }
            });


        }




        @JavascriptInterface
        public void copy(String data) {
             // Stores the text as a plain-text clip labelled "Label", replacing the current
             // primary clip.
             ClipboardManager cmb = (ClipboardManager)(WebFragment.this.getContext().getSystemService(Context.CLIPBOARD_SERVICE));
             ClipData clip =ClipData.newPlainText("Label", data);
             cmb.setPrimaryClip(clip);
        }

        @JavascriptInterface
        public String getAppCookie() {
            // Returns the cookies the shared CookieManager holds for the host configured as
            // app_absolute_host, or null if there are none.
            return CookieManager.getInstance().getCookie(App.string("app_absolute_host"));
        }

        @JavascriptInterface
        public String getAppVersion() {
            // Uses the fragment's context rather than mContext.
            return SoftwareData.getAppliactionVersion(getContext());
        }

        @JavascriptInterface
        public String getAppPackage() {
            return getContext().getPackageName();
        }

        @JavascriptInterface
        public void login() {
                // An implicit intent that carries only a data URI and is started from the
                // fragment.
                Intent intent = new Intent();
                intent.setData(Uri.parse("my://app.example/mall/coupon_login"));
                startActivity(intent);
        }

        @JavascriptInterface
        public void alert(String msg) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public String getExplorerName() {
            // Fixed identifiers, separate from the user-agent suffix set in onViewCreated.
            return "Inner";
        }

        @JavascriptInterface
        public String getExplorerVersion() {
            return "1.2";
        }

        /**
         * Nothing is reported to the page when a share begins.
         */
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(SharePlatform sharePlatform) {
            Log.i("ccc", "share   onSuccess");
            // name() is the enum constant's name, so a WEIXIN success runs
            // onShareSuccess('WEIXIN'); the page must define that global function.
            mWebView.loadUrl("javascript:onShareSuccess('" + sharePlatform.name() + "')");
        }

        @Override
        public void onFail(SharePlatform sharePlatform) {
            Log.i("ccc", "share   onFail");
            // Mirrors onSuccess, calling the page's onShareFailed with the platform name.
            mWebView.loadUrl("javascript:onShareFailed('" + sharePlatform.name() + "')");
        }
    }

}
