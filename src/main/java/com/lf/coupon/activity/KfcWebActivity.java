/*
 * Hosts a WebView that loads a signed login link built from the current user's profile. onCreate
 * configures the WebView (JavaScript, DOM storage, geolocation, mixed content, third-party
 * cookies, an extra user-agent token) and the toolbar title. Once the login check passes and
 * nothing has been loaded yet, onResume requests the two location permissions. Either permission
 * callback then builds the link with getKfcUrl and loads it, setting hasLoadUrl so later resumes
 * skip the request. Non-http schemes are handed to other apps, downloads go to
 * RemoteDownloadHandle, and the toolbar home button closes the activity.
 */
package com.lf.coupon.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lf.controler.tools.MyMD5;
import com.lf.controler.tools.download.RemoteDownloadHandle;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.view.tools.activity.PermissionHelper;
import com.my.m.user.UserManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class KfcWebActivity extends AppCompatActivity implements PermissionHelper.PermissionCallBack{
    public String mUri;
    public ProgressBar mProgressBar;
    protected WebView mWebView;
    /**
     * Set in onCreate when no title is passed in, so page titles from onReceivedTitle fill the
     * toolbar.
     */
    public boolean isUseHtmlTitle = false;
    /**
     * Guards onResume so the permission request and page load happen once; both permission
     * callbacks set it.
     */
    private boolean hasLoadUrl = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_web);
        setSupportActionBar((androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar));

        // Any exception from the action bar setup is swallowed so the WebView setup below still
        // runs.
        try{
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch(Exception e){
        }
        mProgressBar = findViewById(R.id.web_progressbar);
        mWebView = findViewById(R.id.web_webview);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Keeps the stock user agent and appends an extra token after a space.
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString()+ " "+ "Inner/1.0");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }
        //允许 https 页面加载 http 资源
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // 0 is a fully transparent colour, so the layout behind shows until the page paints.
        mWebView.setBackgroundColor(0);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //防止加载网页时调起系统浏览器
                if(!url.startsWith("http:") && !url.startsWith("https:")){
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        KfcWebActivity.this.startActivity(intent);
                    }catch(Exception e){
                    }
                    return true;
                }
                // http(s) links load inside this WebView, not in an external browser.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if(isUseHtmlTitle){
                    // A title that begins with http is replaced by a single space, so a URL-like
                    // title never reaches the toolbar; a null or empty title passes through
                    // unchanged.
                    if(!TextUtils.isEmpty(title) && title.startsWith("http")){
                        title = " ";
                    }
                    if(getSupportActionBar() != null){
                        getSupportActionBar().setTitle(title);
                    }
                }
                super.onReceivedTitle(view, title);
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs 0 to 100. At 99 or 100 the bar hides; otherwise it shows the
                // current value, e.g. 45 draws the bar at 45.
                if(newProgress > 98){
                    mProgressBar.setVisibility(View.GONE);
                }else{
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation to every origin without a prompt; false means the grant is
                // not retained.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });

        // Read from the data URI's query when the intent has data, otherwise from a string extra;
        // see getEncoderData.
        String title = getEncoderData("title");
        if(TextUtils.isEmpty(title)){
            isUseHtmlTitle = true;
            if(getSupportActionBar() != null){
                // A blank title until onReceivedTitle supplies the page's own.
                getSupportActionBar().setTitle(" ");
            }
        }else{
            if(getSupportActionBar() != null){
                getSupportActionBar().setTitle(title);
            }
        }

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                RemoteDownloadHandle.notifyDownload(KfcWebActivity.this, url);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Permissions are requested only when showLoginDialog returns false, and only before the
        // first load.
        if (!CouponManager.showLoginDialog(this, false, true)) {
            if(!hasLoadUrl){
                ArrayList<String> permissions= new ArrayList<>();
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                // Both callbacks below load the page, so the link opens whether location access is
                // granted or refused.
                PermissionHelper.requestPermissions(this, permissions, this);
            }
        }
    }
    @Override
    public void onGetPermissions(ArrayList<String> getPermissions) {
        // getKfcUrl returns an empty string when the user is not logged in or building fails. In
        // that case hasLoadUrl is still set, so onResume will not ask again, and nothing is
        // loaded.
        mUri = getKfcUrl();
        hasLoadUrl = true;
        if(!TextUtils.isEmpty(mUri)){
            mWebView.loadUrl(mUri);
        }
    }

    @Override
    public void onRefusedPermissions(ArrayList<String> refusedPermissions) {
        // Same as onGetPermissions, so a refusal still loads the page.
        mUri = getKfcUrl();
        hasLoadUrl = true;
        if(!TextUtils.isEmpty(mUri)){
            mWebView.loadUrl(mUri);
        }
    }

    /**
     * 生成带签名的登录链接，未登录时提示并关闭页面
     */
    public String getKfcUrl(){
        // Stays empty if the user is not logged in or any step throws, e.g. an unsupported
        // encoding or a null user.
        String link  = "";
        try{
            if(UserManager.getInstance().isLogin()){
                String user_id = UserManager.getInstance().getUser().getUser_id();
                String username = UserManager.getInstance().getUser().getName();
                String phone = UserManager.getInstance().getUser().getPhone();

                HashMap<String, String> params = new HashMap<>();
                //校验密钥
                String KEY = "YOUR_SIGN_KEY";
                params.put("platformId", "YOUR_PLATFORM_ID");
                // A millisecond timestamp taken when the link is built; it is one of the signed
                // parameters.
                params.put("timestamp", "" + System.currentTimeMillis());//时间戳，毫秒级
                //外部用户id（即本APP用户id）
                params.put("platformUniqueId", user_id);
                //用户昵称
                params.put("nickname", username);
                //手机号
                params.put("mobile", phone);
                //跳转地址
                params.put("redirectUrl", "");

                //KEY放到末尾，进行字典序正排序
                String str = createSign("UTF-8", params);
                // createSign leaves a trailing '&', which is cut off before signing; 'a=1&b=2&'
                // becomes 'a=1&b=2'.
                str = str.substring(0, str.length() - 1);
                link = "https://live.qianzhu8.com/api/v3/platform/login?";

                // The signature is the MD5 of the sorted, unencoded key=value string with KEY
                // appended directly after it. The signature uses raw values, while the query below
                // uses encoded ones.
                String sign = MyMD5.getMD5(str + KEY, "UTF-8");
                HashMap<String, String> encodedParams = new HashMap<>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each value is URL-encoded in UTF-8, while keys are left as they are. A null
                    // value, such as a missing phone, becomes the text null here, just as it does
                    // in the signed string.
                    encodedParams.put(entry.getKey(), URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
                // createSign is reused only for its sorted key=value& joining; the trailing '&' is
                // trimmed again.
                String query = createSign("UTF-8", encodedParams);
                query = query.substring(0, query.length() - 1);
                // Final form is the base URL and '?', then the sorted encoded pairs, then '&sign='
                // and the digest.
                link = link + query + "&sign=" + sign;
            } else {
                // Not logged in: a toast is shown and the activity closes, but the empty link is
                // still returned to the caller.
                Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_LONG).show();
                finish();
            }
        }catch(Exception e){
            link = "";
        }
        return link;
    }
    /**
     * 后退按钮
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item closes the page. True is returned for every item, so none falls
        // through to default handling.
        if(android.R.id.home == item.getItemId()){
            // On API 21 and up, finishAfterTransition plays any shared-element return transition
            // before closing.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                finishAfterTransition();
            }else {
                finish();
            }
        }
        return true;
    }

    /**
     * Copies params into a TreeMap so keys come out in ascending order, then joins them as
     * key=value& with a trailing '&' and no encoding; {b=2, a=1} gives 'a=1&b=2&'.
     */
    public static String createSign(String characterEncoding, Map<String, String> params){
        StringBuffer buffer = new StringBuffer();

        StringBuffer buffer2 = new StringBuffer();
        // 按key排序遍历
        params = new TreeMap<String, String>(params);
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            buffer.append(key + "=" + value + "&");
            buffer2.append(key + "=" + value + "&");
        }
        return buffer.toString();
    }
    /**
     * Prefers the intent's data URI. When one is present, the value comes only from its query
     * parameter and extras are ignored; otherwise the result is the string extra of the same name,
     * or null.
     */
    public String getEncoderData(String param){
        if(getIntent().getData() == null){
            if(getIntent().getStringExtra(param) != null){
                return getIntent().getStringExtra(param);
            }else{
                return null;
            }
        }
        return getIntent().getData().getQueryParameter(param);
    }
    //收到广播后，成功则重新申请定位权限，否则关闭页面
    private BroadcastReceiver mReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as failure, which closes the activity.
            boolean isSuccess = intent.getBooleanExtra("baseloader_status",false);
            if(isSuccess){
                ArrayList<String> permissions= new ArrayList<>();
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                PermissionHelper.requestPermissions(KfcWebActivity.this, permissions, KfcWebActivity.this);
            }else {
                finish();
            }
        }
    };
}
