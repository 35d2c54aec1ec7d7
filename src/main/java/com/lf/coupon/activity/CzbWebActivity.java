/*
 * Shows a fuel-station web page in a WebView once the user is logged in and location permission is
 * granted. Login is checked in onCreate and onResume; if it is missing, a login broadcast receiver
 * later triggers the permission request or closes the screen, and a grant leads to initWebView,
 * which loads the page and exposes a JavaScript object. Page script calls startNavigate to store a
 * destination and open a bottom popup of installed map apps, each launching an external navigation
 * URI. The WebView client intercepts payment and map links and re-issues other loads with an
 * optional header set from script.
 */
package com.lf.coupon.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.view.tools.activity.PermissionHelper;
import com.my.m.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  加油网页，支持调起地图导航
 *
 */

public class CzbWebActivity extends AppCompatActivity implements PermissionHelper.PermissionCallBack {
    /**
     * Stays null until initWebView runs; onResume and onBackPressed use this null check to tell
     * whether the page has been set up.
     */
    protected WebView mWebView;

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread; JavaScript interface calls arrive on a WebView background thread and use it to
     * touch views.
     */
    private Handler mHandler = new Handler(Looper.myLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_web);
        setSupportActionBar((androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar may return null, and the catch keeps a missing action bar from
        // crashing onCreate.
        try {
            //返回键
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        } catch (Exception e) {

        }

        // When showLoginDialog returns true here, the activity listens for the login and
        // register-and-login broadcasts so it can continue or close once that flow ends; the flag
        // records the registration for onDestroy.
        if (CouponManager.showLoginDialog(this, false, true)) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(UserManager.getInstance(this).getLoginAction());
            intentFilter.addAction(UserManager.getInstance(this).getRegistAndLoginAction());
            registerReceiver(mReceiver, intentFilter);
            isReceiverRegistered = true;
        }
    }

    //回显的时候要判断登录是否成功
    @Override
    protected void onResume() {
        super.onResume();
        //用户在登录的状态才申请定位权限，获取权限后进行加载（页面已加载过则不再重新加载）
        if (!CouponManager.showLoginDialog(this) && mWebView == null) {
            ArrayList<String> permissionsIds = new ArrayList<String>();
            permissionsIds.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissionsIds.add(Manifest.permission.ACCESS_FINE_LOCATION);
            // The result comes back through onGetPermissions or onRefusedPermissions on this
            // activity.
            PermissionHelper.requestPermissions(this, permissionsIds, this);
        }
    }

    @Override
    public void onGetPermissions(ArrayList<String> arrayList) {
        // Any grant builds and loads the WebView; the list of granted permissions is not
        // inspected.
        initWebView();
    }

    @Override
    public void onRefusedPermissions(ArrayList<String> arrayList) {
        // The screen closes after the message, since the page is only loaded after a grant.
        Toast.makeText(this, "已禁止获取位置信息，请开启后再查看附近加油站", Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Object exposed to page script; it keeps the activity for toasts and dialogs, plus a single
     * header key and value pair that the WebView client reads on each intercepted load.
     */
    public class CustomNavigationJsObject {
        private Activity activity;

        private String key, value;

        public CustomNavigationJsObject(Activity activity) {
            super();

            this.activity = activity;
        }

        @JavascriptInterface
        public void startNavigate(String endName, String endAddress, String endLat, String endLng) {
            // All four strings must be non-empty; the coordinates stay as text and are pasted
            // unparsed into the map URIs.
            if (TextUtils.isEmpty(endName) || TextUtils.isEmpty(endAddress) || TextUtils.isEmpty(endLat)
                    || TextUtils.isEmpty(endLng)) {
                Toast.makeText(activity, "有不正确的数据", Toast.LENGTH_LONG).show();
                return;
            }

            mEndLat = endLat;
            mEndLng = endLng;

            // The popup is built and shown on the UI thread through mHandler, because this method
            // is called on the WebView's script thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showSharePopWindow();
                }
            });

        }

        @JavascriptInterface
        public void setExtraInfoHead(String key, String value) {
            setKey(key);
            setValue(value);
            Log.e("添加头信息", key);

        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @JavascriptInterface
        public void requestPayment(String orderNo, String amount) {
            if (TextUtils.isEmpty(orderNo) || TextUtils.isEmpty(amount)) {
                Toast.makeText(activity, "有不正确的数据", Toast.LENGTH_LONG).show();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("提示");
            builder.setMessage("订单号：" + orderNo + "\n金额:" + amount);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
    }

    private CustomNavigationJsObject mCustomNavigationJsObject;
    /**
     * Created lazily by showSharePopWindow and reused afterward.
     */
    private PopupWindow mMapPop;
    /**
     * Last destination from startNavigate, read when a map button is tapped.
     */
    private String mEndLat;
    private String mEndLng;

    /**
     * Shared by the cancel button, the hint text and the three map buttons; each map branch builds
     * that app's URI from the stored destination, starts it, then closes the popup. For example,
     * lat 31.2 and lng 121.5 give dlat=31.2&dlon=121.5 in the first map URI.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.map_toast_cancelbt || view.getId() == R.id.map_toast_hinttv) {
                //隐藏掉地图选择的视图
                mMapPop.dismiss();
            } else if (view.getId() == R.id.map_toast_gaodebt) {
                Intent gaodeIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("androidamap://route?sourceApplication=appName&slat=&slon=&sname=我的位置&dlat=" + mEndLat
                                + "&dlon=" + mEndLng
                                + "&dname=目的地&dev=0&t=2"));
                startActivity(gaodeIntent);
                mMapPop.dismiss();
            } else if (view.getId() == R.id.map_toast_baidubt) {
                Intent baiduIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("baidumap://map/geocoder?location=" + mEndLat + "," + mEndLng));
                startActivity(baiduIntent);
                mMapPop.dismiss();
            } else if (view.getId() == R.id.map_toast_tencentbt) {

                Intent tencentIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("qqmap://map/routeplan?type=drive&from=&fromcoord=&to=目的地&tocoord="
                                + mEndLat + "," + mEndLng + "&policy=0&referer=appName"));
                startActivity(tencentIntent);
                mMapPop.dismiss();
            } else {
                mMapPop.dismiss();
            }
        }
    };
    /**
     * Any dismissal, whether by button, outside touch or toggle, restores full window opacity.
     */
    PopupWindow.OnDismissListener mPopWindowDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            //mMapPop消失时，恢复窗口的背景透明度
            recoverSharePopWindow();
        }
    };

    /**
     * 显示地图选择弹窗
     */
    private void showSharePopWindow() {
        // The layout and the installed-map check run only on the first call; later calls reuse the
        // same popup, so apps installed afterward are not picked up until the activity is
        // recreated.
        if (mMapPop == null) {
            WindowManager windowManager = getWindow().getWindowManager();

            // 获取屏幕宽度
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            View mapLayout = LayoutInflater.from(this).inflate(R.layout.map_toast, null);
            //取消按钮
            mapLayout.findViewById(R.id.map_toast_cancelbt).setOnClickListener(onClickListener);
            //高德
            View gaodeBt = mapLayout.findViewById(R.id.map_toast_gaodebt);
            //百度
            View baiduBt = mapLayout.findViewById(R.id.map_toast_baidubt);
            //腾讯
            View tencentBt = mapLayout.findViewById(R.id.map_toast_tencentbt);
            // 设置什么地图都没安装的文字
            View mapToastHintTv = mapLayout.findViewById(R.id.map_toast_hinttv);

            // For example, if only the first and third entries of mapsList are installed, the loop
            // makes just those two buttons visible with listeners, and the hint keeps the
            // visibility the layout gives it.
            List<String> maps = hasMap(this);
            // 做一个遍历，判断所有设置是否有安装地图
            for (int i = 0; i < maps.size(); i++) {
                if (maps.get(i).contains("com.autonavi.minimap")) {
                    gaodeBt.setVisibility(View.VISIBLE);
                    gaodeBt.setOnClickListener(onClickListener);

                } else if (maps.get(i).contains("com.baidu.BaiduMap")) {
                    baiduBt.setVisibility(View.VISIBLE);
                    baiduBt.setOnClickListener(onClickListener);
                } else if (maps.get(i).contains("com.tencent.map")) {
                    tencentBt.setVisibility(View.VISIBLE);
                    tencentBt.setOnClickListener(onClickListener);
                }
            }
            // 判断三个地图都没有安装
            if (maps.size() == 0) {
                // 设置没有安装地图的文字显示的可见
                mapToastHintTv.setVisibility(View.VISIBLE);
                mapToastHintTv.setOnClickListener(onClickListener);

            }

            // Full screen width from the display metrics, height fitted to content.
            mMapPop = new PopupWindow(mapLayout, metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Being focusable with a background drawable lets outside touches and the back key
            // dismiss the popup.
            mMapPop.setFocusable(true);
            mMapPop.setBackgroundDrawable(new BitmapDrawable());
            mMapPop.setAnimationStyle(R.style.PopupAnimation);
            mMapPop.setOnDismissListener(mPopWindowDismissListener);
        }
        // Acts as a toggle: a hidden popup is shown at the bottom with the window dimmed to 0.7
        // alpha, and a visible one is dismissed, which restores alpha through the dismiss
        // listener.
        if (mMapPop != null && !mMapPop.isShowing()) {
            Log.i("ccc", "  showAtLocation  111");
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
            View decorView = getWindow().getDecorView();
            mMapPop.showAtLocation(decorView, Gravity.BOTTOM, 0, 0);

        } else if (mMapPop != null && mMapPop.isShowing()) {
            mMapPop.dismiss();
        }

    }

    private void recoverSharePopWindow() {
        // Alpha is reset only once a popup exists.
        if (mMapPop != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1.0f;
            getWindow().setAttributes(lp);
        }
    }

    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.web_webview);
        WebSettings settings = mWebView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setUseWideViewPort(true);
        //缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);//启用地理定位

        // Replaces the whole user agent with this fixed string rather than appending to it.
        settings.setUserAgentString("LFCouponAndroid");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.setBackgroundColor(0);


        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Payment scheme links cannot load in the WebView: the page steps back and the
                // link is handed to an external app; if none can handle it, startActivity throws
                // and a toast says no client is installed.
                if (s.startsWith("weixin://") || s.contains("alipays://platformapi")) {
                    mWebView.goBack();
                    try {
                        //可以尝试捕捉异常
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri url = Uri.parse(s);
                        intent.setData(url);
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(CzbWebActivity.this, "未安装相应的客户端", Toast.LENGTH_LONG).show();
                    }
                    return true;
                } else if (s.startsWith("androidamap://route")) {
                    return true;
                } else if (s.startsWith("http://ditu.amap.com") || s.startsWith("https://ditu.amap.com")) {
                    return true;
                }
                // When script has set a header key, it is attached to this load, and its value may
                // be null; otherwise the URL loads plainly. Returning true means the WebView never
                // loads on its own, so every navigation passes through these loadUrl calls.
                if (mCustomNavigationJsObject != null && mCustomNavigationJsObject.getKey() != null) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put(mCustomNavigationJsObject.getKey(), mCustomNavigationJsObject.getValue());
                    mWebView.loadUrl(s, extraHeaders);
                } else {
                    mWebView.loadUrl(s);
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Every origin is granted location for this request only, without the engine
                // retaining the choice.
                callback.invoke(origin, true, false);//注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

        });

        // The logged-in user's phone number goes into the query as platformCode; this runs only
        // after a login check passed or a successful login broadcast arrived.
        String phone = UserManager.getInstance().getUser().getPhone();
        String url = "https://open.czb365.com/redirection/todo/?platformType=YOUR_PLATFORM_TYPE&platformCode=" + phone;
        mWebView.loadUrl(url);
        mCustomNavigationJsObject = new CustomNavigationJsObject(this);
        // Page script reaches startNavigate, setExtraInfoHead and requestPayment as methods of
        // window.czb.
        mWebView.addJavascriptInterface(mCustomNavigationJsObject, "czb");
    }

    /**
     * 手机的返回按钮
     */
    @Override
    public void onBackPressed() {
        // Before the WebView exists, or once its history is empty, back closes the activity;
        // otherwise it steps back one page.
        if (mWebView == null) {
            super.onBackPressed();
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A true baseloader_status extra continues to the permission request, as onResume does
            // for a logged-in user; any other result closes the screen.
            if (intent.getBooleanExtra("baseloader_status", false)) {
                ArrayList<String> permissionsIds = new ArrayList<String>();
                permissionsIds.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                permissionsIds.add(Manifest.permission.ACCESS_FINE_LOCATION);
                PermissionHelper.requestPermissions(CzbWebActivity.this, permissionsIds, CzbWebActivity.this);
            } else {
                finish();
            }
        }
    };

    // 登录广播只在打开时未登录才注册
    private boolean isReceiverRegistered = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws, so the flag guards the call.
        if (isReceiverRegistered) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * 检测手机上是否安装了指定的软件
     *
     * @param context     上下文
     * @param packageName 应用程序的包名
     * @return true 安装了 false 没有安装
     */
    public boolean isAvilible(Context context, String packageName) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装的所有程序的包名
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        // 用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
        // 从packageinfo中取出包名放入到packageNames中
        if (pinfo != null) {
            // Lists every installed package on each call and checks membership linearly, so hasMap
            // scans the installed list three times.
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                packageNames.add(pn);
            }
        }
        // 判断packageNames中是否有 目标包名
        return packageNames.contains(packageName);
    }

    /**
     * 获取三个地图的包名
     *
     * @return
     */
    public List<String> mapsList() {
        // Order here sets the order of hasMap's result; the popup loop matches each entry by
        // substring.
        List<String> packageNames = new ArrayList<String>();
        packageNames.add("com.baidu.BaiduMap"); // 百度地图
        packageNames.add("com.autonavi.minimap"); // 高德地图
        packageNames.add("com.tencent.map"); // 腾讯地图

        return packageNames;
    }

    /**
     * 遍历，返回已安装的地图包名
     *
     * @param context
     * @return
     */
    public List<String> hasMap(Context context) {
        // Keeps only the installed names, for example an empty list when none of the three is
        // present, which makes the popup show its hint.
        List<String> packageNames = mapsList();
        List<String> result = new ArrayList<String>();

        for (int i = 0; i < packageNames.size(); i++) {
            if (isAvilible(context, packageNames.get(i))) {
                result.add(packageNames.get(i));
            }
        }
        return result;
    }
}
