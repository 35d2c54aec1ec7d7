/*
 * Acts as a pass-through launcher: onCreate builds the web page screen, reads coupon fields,
 * registers a broadcast receiver, and takes the target url from the intent. For a logged-in user
 * it fills the url's @relationId and @userId placeholders, then hands the url to
 * CouponManager.openTBNativeDetail when it is usable. It finishes in every case. The rest of the
 * class holds the behaviour of an embedded goods page: a WebView client that reacts to navigations
 * and finished pages, scripts injected into the page, a share popup, a rebate request and a
 * delayed jump to the native goods detail. Goods fields come through getData, which reads a goods
 * JSON extra, a plain extra, or JSON carried in the data uri. Loaders answer by broadcast into
 * mBroadcastReceiver, which stores results in fields that getShareText and the page buttons read
 * later; onDestroy tears the WebView down and unregisters that receiver.
 */
package com.lf.coupon.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ClientCertRequest;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.lf.activity.view.tools.ObscrollWebView;
import com.lf.app.App;
import com.lf.controler.tools.ApkUtil;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.CouponManager;
import com.lf.coupon.JavaScriptObject;
import com.lf.coupon.R;
import com.lf.coupon.detail.CouponDetailActivity;
import com.lf.coupon.logic.account.SpecialIdLoader;
import com.lf.coupon.logic.account.TokenManager;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.SearchCouponByIdLoader;
import com.lf.coupon.logic.goods.ServerStatisticLoader;
import com.lf.coupon.logic.goods.share.TaoKouLingLoader;
import com.lf.coupon.logic.rebate.ApplyRebateLoader;
import com.lf.coupon.logic.rebate.RebateRecord;
import com.lf.daguan.UploadManager;
import com.lf.daguan.UserAction;
import com.lf.tools.datacollect.DataCollect;
import com.lf.tools.share.ShareBean;
import com.lf.tools.share.ShareGridView;
import com.lf.tools.share.ShareImage;
import com.lf.tools.share.ShareManager;
import com.lf.tools.share.SharePlatform;
import com.lf.tools.share.ShortUrlLoader;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.activity.WebActivity;
import com.my.m.user.UserManager;
import com.my.ui.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代理webview类
 */
public class AliSdkWebViewProxyActivity extends BaseActivity {
    /** webview */
    private ObscrollWebView mWebView;

    /** 右上角优惠券金额布局 **/
    private View mTitleCouponPriceLayout;

    /** progressbar */
    private ProgressBar mProgressBar;

    /** 容纳webview */
    private LinearLayout mContentLinearLayout;

    /** context */
    private Activity mContext;

    /** 扩展参数 */
    private HashMap<String, String> exParams = new HashMap<String, String>();

    /** 是否已领取过优惠券 */
    private boolean isReceiveBefore = false;

    /** myWebViewClient */
    private MyWebViewClient mMyWebViewClient = new MyWebViewClient();

    /** pid */
    private String PID = "YOUR_ALI_PID";

    /** 分享弹层 */
    private PopupWindow mSharePop;

    /**
     * Created in onCreate before the intent filter is built, because its action string is one of
     * the actions the receiver listens for; its results are accepted only when their goods_id
     * equals mCurLoadGoodsId.
     */
    private SearchCouponByIdLoader mSearchCouponByIdLoader;

    /**
     * Key under which DialogManager tracks the copy-command dialog; showCopyCommandDialog and both
     * cancel calls in mDialogClickListener must use this same key.
     */
    private String mDialog_CopyCommand = "Dialog_CopyCommand";

    /**
     * Bridge object that page scripts reach as window.myObject; the injected scripts call its
     * showHtmlSource and receiveCoupon. onDestroy marks it not alive before removing the
     * interface.
     */
    private JavaScriptObject mJsObject;
    /**
     * Set by the receiver only when ShortUrlLoader returns a non-empty url; while it is null,
     * getShareText and the share click fall back to the long url from configShareUrl().
     */
    private String mShortUrl;
    /**
     * Filled by the receiver only when the broadcast's goods_id matches this goods; getShareText
     * appends it to the copied text when it is non-empty.
     */
    private String mTaoKouLing;

    /** 是否加入领券标识位 */
    private boolean mNeedAddCoupon = true;

    /**
     * Goods id read from the "id" query parameter in onPageStarted; it filters
     * SearchCouponByIdLoader results and is the id passed to CouponDetailActivity.
     */
    private String mCurLoadGoodsId;

    /** 偏移量 */
    private float mCouponLayoutHeight = 0;

    /** 打开时间 **/
    private long openTime = 0l;
    /** 正在计算webloadFinished的个数 **/
    private int loadFinishedNUm = 0;
    /**
     * Milliseconds between openTime and the second onPageFinished, compared against
     * CouponManager.detailWebLoadTime.
     */
    private long computeTime = 0l;
    /**
     * Set by initParams in "yyyy.MM.dd" form; both stay null when either date is missing or fails
     * to parse, and the banner script then shows the text "null".
     */
    private String mStartTime, mEndTime;

    /**
     * Created during field initialisation on the UI thread, so the delayed Runnable in
     * showOpenTBWaitDialog runs on the main thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Installed on the WebView only when cut_money is present; its body is empty, so scroll events
     * change nothing.
     */
    ObscrollWebView.ObScrollListener mObScrollListener = new ObscrollWebView.ObScrollListener() {

        @Override
        public void scrollChange(int oldy, int newy, int diffy, int engery) {
        }
    };
    /**
     * Counted in shouldOverrideUrlLoading; refreshView shows the close button once it exceeds 1.
     */
    private int openUrlCount;
    int tbopenTime = 0;

    /**
     * The order matters: initView must run before initParams, because initParams writes into views
     * found by id and shows mTitleCouponPriceLayout, which initView assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // The field initialiser is replaced here from resources before any other use.
        PID = getString(R.string.ali_pid);
        initView();
        initParams();

        mSearchCouponByIdLoader = new SearchCouponByIdLoader(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_RECEIVE_COUPON");
        filter.addAction(ServerStatisticLoader.getInstance(this).getAction());
        filter.addAction(ShortUrlLoader.getInstance(this).getAction());
        filter.addAction(TaoKouLingLoader.getInstance(this).getAction());
        filter.addAction(ApplyRebateLoader.getInstance(this).getAction());
        filter.addAction(mSearchCouponByIdLoader.getAction());
        // Registered here and unregistered in onDestroy; finish() below still leads to onDestroy,
        // so the pair stays balanced.
        registerReceiver(mBroadcastReceiver, filter);

        IntentFilter loginFilter = new IntentFilter();
        loginFilter.addAction(UserManager.getInstance().getLoginAction());
        loginFilter.addAction(UserManager.getInstance().getRegistAndLoginAction());
        loginFilter.addAction(UserManager.getInstance().getRegistAction());
        loginFilter.addAction(SpecialIdLoader.getInstance(mContext).getAction());

        // "url" is tried first and "showUri" only when the first is empty.
        String url = getEncoderData("url");
        if (TextUtils.isEmpty(url)) {
            url = getEncoderData("showUri");
        }
        // Placeholders are filled only for a logged-in user. @relationId is replaced only when the
        // user has a non-empty relation id, otherwise it stays in the url as written; for example
        // "...rid=@relationId" with relation id "123" becomes "...rid=123".
        if (UserManager.getInstance().isLogin()) {
            String relationStr = UserManager.getInstance().getUser().getRelation_id();
            if (!TextUtils.isEmpty(relationStr) && url.contains("@relationId"))
                url = url.replace("@relationId", relationStr);
            if (url.contains("@userId"))
                url = url.replace("@userId", UserManager.getInstance().getUser().getUser_id());
        }

        // The literal strings "null" and "default" count as no url, so nothing is opened for them.
        if (!TextUtils.isEmpty(url) && !"null".equals(url) && !"default".equals(url)) {
            CouponManager.openTBNativeDetail(AliSdkWebViewProxyActivity.this, null, url);
        }
        // finish() runs whether or not a url was opened, so this activity does not stay on screen;
        // the WebView is never asked to load a page here.
        finish();

    }

    /**
     * 初始化界面
     */
    private void initView() {
        // setContentView must come first, since every findViewById below looks in this layout.
        setContentView(R.layout.activity_taobaohtml);
        Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));
        toolbar.setContentInsetStartWithNavigation(0);
        // The WebView is built in code and added to the content LinearLayout; -1, -1 is
        // MATCH_PARENT for both width and height.
        mWebView = new ObscrollWebView(this);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, -1);
        mContentLinearLayout = (LinearLayout) findViewById(R.id.activity_taobaohtml_content);

        mContentLinearLayout.addView(mWebView, contentParams);

        mWebView.getSettings().setAppCacheEnabled(true);
        // JavaScript must be on for the "javascript:" urls that onPageFinished and the coupon
        // banner methods load, and for calls into myObject.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mJsObject = new JavaScriptObject(this, false);
        // The injected scripts rely on the name "myObject"; onDestroy removes the interface by
        // this same name.
        mWebView.addJavascriptInterface(mJsObject, "myObject");

        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // For the package com.my.coupon only, the Android version in the user agent is lowered.
        // The text after "Linux; Android " is read by its first character: 8 or 9 becomes 7, so
        // "Linux; Android 9; ..." turns into "Linux; Android 7; ...". A two-digit version such as
        // 10 reads as 1 and is left as it is.
        String userAgent = mWebView.getSettings().getUserAgentString();
        if (getPackageName().equals("com.my.coupon")) {
            if (userAgent.contains("Linux; Android ")) {
                String[] ua = userAgent.split("Linux; Android ");
                int versionnum = ua[1].charAt(0) - '0';
                if (versionnum > 7 && versionnum <= 9) {
                    versionnum = 7;
                    userAgent = ua[0] + "Linux; Android " + ua[1].replaceFirst("" + ua[1].charAt(0), "" + versionnum);

                }

            }

        }

        mWebView.getSettings().setUserAgentString(userAgent);

        // The title comes from the "title" extra first, then getData("title") (goods JSON or data
        // uri), and otherwise the default string.
        if (getIntent().getStringExtra("title") != null) {
            ((TextView) findViewById(R.id.strategy_activity_title)).setText(getIntent().getStringExtra("title"));
        } else if (getData("title") != null) {
            ((TextView) findViewById(R.id.strategy_activity_title)).setText(getData("title"));
        } else {
            ((TextView) findViewById(R.id.strategy_activity_title))
                    .setText(getString(R.string.layout_taobaohtml_title));
        }
        // Hidden until refreshView sees more than one navigation.
        findViewById(R.id.strategy_activity_close).setVisibility(View.GONE);
        findViewById(R.id.strategy_activity_close).setOnClickListener(mOnClickListener);
        mProgressBar = (ProgressBar) findViewById(R.id.web_progressbar);

        mTitleCouponPriceLayout = findViewById(R.id.layout_taobaohtml_coupon_title_money_layout);
        mTitleCouponPriceLayout.setOnClickListener(mOnClickListener);
        findViewById(R.id.activity_taobaohtml_share).setOnClickListener(mOnClickListener);
        // With a coupon amount present, 60dp is converted to pixels for mCouponLayoutHeight and
        // the scroll listener is attached.
        if (getData("cut_money") != null) {
            mCouponLayoutHeight = UnitConvert.DpToPx(this, 60);
            mWebView.setObScrollListener(mObScrollListener);
        }

        findViewById(R.id.activity_taobaohtml_get_rebate).setOnClickListener(mOnClickListener);
        findViewById(R.id.image_go_to_tb).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_share).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_coupon_buy).setOnClickListener(mOnClickListener);

    }

    /**
     * 初始化顶部优惠劵金额与有效期
     */
    private void initParams() {
        exParams.put("alibaba", "阿里巴巴");

        // cut_money takes precedence over tkRate. Only the tkRate branch calls
        // showRightCornerLayout; the cut_money branch fills the texts without changing the
        // layout's visibility.
        if (getData("cut_money") != null) {
            ((TextView) findViewById(R.id.layout_taobaohtml_coupon_title_des)).setText(getResources().getString(
                    R.string.layout_taobaohtml_coupon_money_receivecoupon));
            ((TextView) findViewById(R.id.layout_taobaohtml_coupon_title_money)).setText(getData("cut_money") + "元");
        } else if (getData("tkRate") != null) {
            showRightCornerLayout();

            ((TextView) findViewById(R.id.layout_taobaohtml_coupon_title_des)).setText(getResources().getString(
                    R.string.layout_taobaohtml_coupon_money_rebate));
            ((TextView) findViewById(R.id.layout_taobaohtml_coupon_title_money)).setText(getData("tkRate") + "元");
        }
        // Both times must be present. The input pattern has no separator between the day and the
        // hour and ends with a literal ".0"; the output keeps only year.month.day.
        if (getData("start_time") != null && getData("end_time") != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-ddHH:mm:ss.0");
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy.MM.dd");
            Date startDate = null;
            Date endDate = null;
            // mStartTime and mEndTime are assigned only after both parses succeed, so one bad date
            // leaves both unset.
            try {
                startDate = sdf.parse(getData("start_time"));
                endDate = sdf.parse(getData("end_time"));
                mStartTime = formatter.format(startDate);
                mEndTime = formatter.format(endDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 从intent的商品json或data uri中读取字段
     */
    @SuppressWarnings("deprecation")
    private String getData(String param) {
        // Without a data uri, the "goods" JSON extra is preferred, then "taoke_goods"; when
        // neither is present the plain string extra named param is returned.
        if (getIntent().getData() == null) {
            try {
                String goodsData = getIntent().getStringExtra("goods");
                String taoKeGoods = getIntent().getStringExtra("taoke_goods");
                // The empty branch keeps goodsData as it is, so a non-empty "goods" wins over
                // "taoke_goods".
                if (goodsData != null && goodsData.length() > 0) {
                } else if (taoKeGoods != null && taoKeGoods.length() > 0) {
                    goodsData = taoKeGoods;
                } else {
                    return getIntent().getStringExtra(param);
                }

                JSONObject jsonObject = new JSONObject(goodsData);
                // istk is inverted into a flag string: true gives "0", false gives "1", and a
                // missing key also gives "1".
                if (param.equals("istk")) {
                    if (jsonObject.has("istk")) {
                        return jsonObject.getBoolean("istk") ? "0" : "1";
                    } else {
                        return "1";
                    }
                }
                // get throws JSONException for a missing key, which ends in the null return. An
                // Integer comes back as its decimal text, a Double through Double.toString (12.5
                // gives "12.5", 3.0 gives "3.0"), and a Boolean as "0" for true or "1" for false;
                // any other value is cast to String.
                Object str = jsonObject.get(param);
                if (str instanceof Integer)
                    return (int) ((Integer) str) + "";
                if (str instanceof Double) {
                    return (double) ((Double) str) + "";
                }
                if (str instanceof Boolean) {
                    return (boolean) ((Boolean) str) ? "0" : "1";
                } else
                    return (String) str;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Uri uri = getIntent().getData();
            try {
                JSONObject jsonObject = new JSONObject(uri.toString().replace(uri.getScheme() + "://", ""));
                jsonObject = (JSONObject) jsonObject.get("data");
                return jsonObject.getString(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached only when JSON parsing or the key lookup fails.
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the Alibaba auth CallbackContext; super is not called, so
        // BaseActivity does not see them.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Going back through web history re-arms mNeedAddCoupon while a coupon exists and has not
        // yet been received, so a coupon banner can be injected again on the earlier page.
        if (mWebView.canGoBack()) {

            if (getData("cut_money") != null && !isReceiveBefore) {
                mNeedAddCoupon = true;
            }
            mWebView.goBack();
        } else {
            // finishAfterTransition exists from API 21; older versions simply finish.
            if (Build.VERSION.SDK_INT >= 21)
                finishAfterTransition();
            else
                finish();
        }
    }

    /**
     * 根据商品id加载商品信息
     */
    private void loadGoodsId(String goodsId) {
        // The request is asynchronous: the result returns as a broadcast with the loader's action
        // and is handled in mBroadcastReceiver, which checks it against mCurLoadGoodsId.
        LoadParam loadParam = new LoadParam();
        loadParam.addParams("goods_id", goodsId);
        loadParam.addParams("has_coupon", "false");
        loadParam.addParams("from_where", "aliweb");
        loadParam.addParams("adzone_id", getString(R.string.ali_pid_recommend));
        loadParam.addParams(getString(R.string.position_name), getString(R.string.position_tbweb));
        mSearchCouponByIdLoader.addParam(loadParam);
        mSearchCouponByIdLoader.loadResource();

    }

    /**
     * 点击事件统一
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Views are dispatched by id, except mTitleCouponPriceLayout, which is compared by
            // identity.
            if (v.getId() == R.id.strategy_activity_close) {
                mContext.finish();
            } else if (v == mTitleCouponPriceLayout) {
                // With promote_links present, the click only records a statistic; otherwise it
                // opens the rebate help page in WebActivity.
                if (getData("promote_links") != null) {
                    DataCollect.getInstance(mContext).addEvent(AliSdkWebViewProxyActivity.this,
                            getString(R.string.statistics_click_receive_coupon), getData("from_where"));
                } else {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("title", "");
                    intent.putExtra("showUri", getString(R.string.applyrebate_help));
                    mContext.startActivity(intent);
                }
            } else if (v.getId() == R.id.activity_taobaohtml_share || v.getId() == R.id.tv_share_rebate) {
                // Sharing starts two asynchronous loads, the short url and the TaoKouLing, and
                // shows the popup at once. Their results arrive later by broadcast, so a share
                // picked before they return uses the long url and no TaoKouLing.
                HashMap<String, String> shortUrlParams = new HashMap<String, String>();
                shortUrlParams.put("long_link", configShareUrl());
                ShortUrlLoader.getInstance(AliSdkWebViewProxyActivity.this).loadWithParams(
                        shortUrlParams);
                // 刷新淘口令
                try {
                    HashMap<String, String> taoKeInfoParams = new HashMap<String, String>();
                    taoKeInfoParams.put("text", getData("goods_name"));
                    // promote_links is used when it is non-empty; otherwise goods_link.
                    if (getData("promote_links") != null && getData("promote_links").length() > 0) {
                        taoKeInfoParams.put("url", getData("promote_links"));
                    } else {
                        taoKeInfoParams.put("url", getData("goods_link"));
                    }
                    taoKeInfoParams.put("goods_id", getData("goods_id"));
                    taoKeInfoParams.put("logo", getData("goods_image"));
                    // Any exception while building these parameters is swallowed, so the popup
                    // below still opens.
                    taoKeInfoParams.put("user_id", UserManager.getInstance(AliSdkWebViewProxyActivity.this).getUser()
                            .getUser_id());
                    taoKeInfoParams.put("from_where", getData("from_where"));

                    TaoKouLingLoader.getInstance(AliSdkWebViewProxyActivity.this).loadWithParams(taoKeInfoParams);
                } catch (Exception e) {
                }
                showSharePopWindow();
            } else if (R.id.layout_coupondetail_share_ruledetail == v.getId()) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("showUri", getString(R.string.share_instruction));
                mContext.startActivity(intent);

            } else if (App.id("activity_taobaohtml_get_rebate") == v.getId()) {
                // The order number is the bizOrderId query of the current page; onPageFinished
                // shows this button only on order detail pages that carry it. The wait dialog
                // shown here is cancelled by the receiver when ApplyRebateLoader answers.
                Uri uri = Uri.parse(mWebView.getUrl());
                String order_id = uri.getQueryParameter("bizOrderId");

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("user_id", UserManager.getInstance(AliSdkWebViewProxyActivity.this).getUser().getUser_id());
                map.put("taobao_id",
                        UserManager.getInstance(AliSdkWebViewProxyActivity.this).getUser().getTaobao_id());
                map.put("order_num", order_id);
                map.put("appKey", getString(R.string.app_key));
                WaitDialog.show(AliSdkWebViewProxyActivity.this, getString(R.string.activity_applywait), true);
                ApplyRebateLoader.getInstance(AliSdkWebViewProxyActivity.this).loadResource(null, map);
            } else if (App.id("layout_coupondetail_share_cancel") == v.getId()) {
                if (mSharePop != null && mSharePop.isShowing()) {
                    mSharePop.dismiss();
                }
            } else if (R.id.image_go_to_tb == v.getId()) {
                // Opens a wait dialog that launches the native detail after 2000 ms, and records
                // the click.
                showOpenTBWaitDialog(AliSdkWebViewProxyActivity.this);
                DataCollect.getInstance(AliSdkWebViewProxyActivity.this).addEvent(AliSdkWebViewProxyActivity.this,
                        getString(R.string.statistics_new_click_go_to_tb), "click");
            } else if(R.id.btn_share == v.getId()||R.id.btn_coupon_buy==v.getId()){
                //登陆
                if (!UserManager.getInstance(AliSdkWebViewProxyActivity.this).isLogin()) {
                    CouponManager.showLoginDialog(AliSdkWebViewProxyActivity.this);
                } else {
                    Intent intent=new Intent(mContext,CouponDetailActivity.class);
                    intent.putExtra("goods_id",mCurLoadGoodsId);
                    mContext.startActivity(intent);
                }
            } else if (R.id.iv_share_web == v.getId()) {
                if (UserManager.getInstance(AliSdkWebViewProxyActivity.this).isLogin()) {
                    // When the config switch "tb_relation_switch" is "0", sharing skips the
                    // relation id. Otherwise a stored relation id is used, or getRelationId
                    // fetches one first.
                    if(App.string("tb_relation_switch").equals("0")){
                        shareUrl("");
                    }else {
                        if (TextUtils.isEmpty(UserManager.getInstance(AliSdkWebViewProxyActivity.this).getUser().getRelation_id())) {
                            getRelationId();
                        } else {
                            shareUrl(UserManager.getInstance(AliSdkWebViewProxyActivity.this).getUser().getRelation_id());
                        }
                    }
                } else {
                    CouponManager.showLoginDialog(AliSdkWebViewProxyActivity.this);
                }

            }

        }
    };

    /**
     * 获取relationid
     */
    private void getRelationId() {
        // The access token stored in "token_info" decides the path: with none, the user is asked
        // to authorize; with one, TokenManager loads a token. The listener is set before loadToken
        // so its callbacks reach this activity.
        SharedPreferences sp = getSharedPreferences("token_info", Context.MODE_PRIVATE);

        String accessToken = sp.getString("access_token", "");
        TokenManager.getInstance(this).setmGetTokenListener(mGetTokenListener);
        if (TextUtils.isEmpty(accessToken)) {
            CouponManager.showAuthorizeDialog(AliSdkWebViewProxyActivity.this);
        } else {
            TokenManager.getInstance(this).loadToken(TokenManager.pdumtype, accessToken);
        }
    }

    /**
     * onFail and onCancle still share, using whatever relation id the user holds; shareUrl adds no
     * relationId when it is empty. onSuccess only logs.
     */
    private TokenManager.GetTokenListener mGetTokenListener = new TokenManager.GetTokenListener() {

        @Override
        public void onSuccess() {
            Log.i("ccc", " mGetTokenListener   onSuccess");
        }

        @Override
        public void onFail() {
            Log.i("ccc", " mGetTokenListener   onFail");
            shareUrl(UserManager.getInstance().getUser().getRelation_id());
        }

        @Override
        public void onCancle() {
            Log.i("ccc", " mGetTokenListener   onCancle");
            shareUrl(UserManager.getInstance().getUser().getRelation_id());
        }

        @Override
        public void onBindSuccess() {

        }

        @Override
        public void onBindFail(String errcode, String errmsg) {

        }
    };

    /**
     * 根据relationid分享
     * 
     * @param relationId
     */
    private void shareUrl(String relationId) {
        // The relation id is appended with "?" when the url has no query and with "&" when it has
        // one; for example, relation id 42 adds "?relationId=42" or "&relationId=42".
        ShareBean bean = new ShareBean();

        String url = getData("url");
        if (!TextUtils.isEmpty(relationId)) {
            if (url.contains("?")) {
                url = url + "&relationId=" + relationId;
            } else {
                url = url + "?relationId=" + relationId;
            }
        }
        // The @userId placeholder is filled with the current user's id, as in onCreate.
        if (url.contains("@userId"))
            url = url.replace("@userId", UserManager.getInstance(mContext).getUser().getUser_id());
        bean.setUrl(url);
        bean.setImage(new ShareImage(mContext, R.drawable.ic_launcher_share));
        bean.setContent(getData("title"));
        bean.setTitle(getData("title"));

        ShareManager.getInstance(mContext).openShare(mContext, bean, null);
    }

    /**
     * 显示分享下拉层
     */
    private void showSharePopWindow() {
        // The popup, its ShareBean and the click override are built once and then reused. Changes
        // that one click makes to the bean, such as clearing image and url for QQ_LOCAL, remain
        // for later clicks.
        if (mSharePop == null) {
            WindowManager windowManager = getWindow().getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(outMetrics);

            View layout = LayoutInflater.from(mContext).inflate(R.layout.layout_coupondetail_share, null);

            TextView layout_coupondetail_share_des = (TextView) layout
                    .findViewById(R.id.layout_coupondetail_share_benefitdes);
            layout_coupondetail_share_des.getPaint().setAntiAlias(true);
            layout_coupondetail_share_des.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            layout_coupondetail_share_des.setTypeface(Typeface
                    .defaultFromStyle(Typeface.BOLD));
            layout_coupondetail_share_des.setText(getData("share_money"));

            ShareGridView shareGridView = (ShareGridView) layout.findViewById(App.id("share_grid"));
            List<SharePlatform> platforms = new ArrayList<SharePlatform>();
            platforms.add(SharePlatform.QQ_LOCAL);
            platforms.add(SharePlatform.QQ_ZONE);
            platforms.add(SharePlatform.WX_LOCAL);
            platforms.add(SharePlatform.WEIXIN_FRIEND);
            platforms.add(SharePlatform.COPY);
            platforms.add(SharePlatform.IMAGE);
            shareGridView.setShareChannel(platforms);
            final ShareBean bean = new ShareBean();
            bean.setImage(new ShareImage(mContext, getData("goods_image")));
            try {
                // Each '%' is escaped to "%25" before decoding, so literal percent signs survive
                // and only '+' turns into a space; "A+B 50%" becomes "A B 50%".
                bean.setContent(URLDecoder.decode(getData("goods_name").replaceAll("%", "%25"), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (getData("cut_money") != null) {
                bean.setTitle(mContext.getString(R.string.layout_coupondetail_share_des) + "("
                        + getData("cut_money") + ")元");
            } else {
                bean.setTitle(mContext.getString(R.string.layout_coupondetail_share_taoke));
            }
            shareGridView.setShareBean(bean);
            shareGridView.setOverrideClick(new ShareGridView.OverrideClick() {

                @Override
                public boolean shouldOverrideClick(Object item) {
                    // The url is chosen at click time, so a short url that arrived after the popup
                    // was built is still used.
                    String url = mShortUrl == null ? configShareUrl() : mShortUrl;
                    bean.setUrl(url);

                    // 打开分享生成图片activity
                    if (item == SharePlatform.IMAGE) {
                        Intent intent = new Intent(mContext, CouponImageShareActivity.class);
                        if (getData("cut_money") != null) {
                            intent.putExtra("coupon_type", "1");
                            intent.putExtra("shop_type", getData("shop_type"));
                            intent.putExtra("coupons_money", getData("coupons_money"));
                            intent.putExtra("cut_money", getData("cut_money"));
                            intent.putExtra("rebate_money", getData("rebate_money"));
                            intent.putExtra("coupons_denomination", getData("coupons_denomination"));
                        } else if (getData("tkRate") != null) {
                            intent.putExtra("coupon_type", "0");
                            intent.putExtra("rebate_money", getData("tkRate"));
                            intent.putExtra("coupons_money", getData("zk_final_price"));
                        }

                        intent.putExtra("goods_image", getData("goods_image"));
                        intent.putExtra("goods_name", getData("goods_name"));

                        ShareManager.getInstance(mContext).openShareImageActivity(mContext, bean, false, intent,
                                platforms);
                        mSharePop.dismiss();
                        return true;
                    }
                    if (item == SharePlatform.COPY) {
                        // The copied text is saved under "clipboard" in the "coupon_clipboard"
                        // preferences as well as put on the system clipboard.
                        String text = getShareText();
                        bean.setContent(text);
                        SharedPreferences sp = mContext.getSharedPreferences("coupon_clipboard",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putString("clipboard", text);
                        ed.apply();

                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("label", text);
                        cmb.setPrimaryClip(clipData);
                        Toast.makeText(mContext, App.string("share_copy_copyed"), Toast.LENGTH_SHORT).show();
                        mSharePop.dismiss();
                        return true;
                    } else if (item == SharePlatform.WX_LOCAL) {
                        // WeChat is checked before the copy-command dialog, whose second button
                        // launches WeChat directly.
                        if (!ApkUtil.isInstall(mContext, "com.tencent.mm")) {
                            Toast.makeText(mContext,
                                    getString(R.string.layout_coupondetail_share_wxnotinstall),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            showCopyCommandDialog();
                        }
                        mSharePop.dismiss();
                        return true;
                    } else if (item == SharePlatform.QQ_LOCAL) {
                        // QQ text share sends only the text: the image is dropped and the url
                        // cleared, then control falls through to return false so the grid performs
                        // its default share.
                        String text = getShareText();
                        bean.setContent(text);
                        bean.setImage(null);
                        bean.setUrl("");
                    }
                    if (mSharePop != null && mSharePop.isShowing()) {
                        mSharePop.dismiss();
                    }
                    // false hands the click back to ShareGridView, which happens for QQ_ZONE,
                    // WEIXIN_FRIEND and the adjusted QQ_LOCAL.
                    return false;
                }

            });
            layout.findViewById(R.id.layout_coupondetail_share_ruledetail).setOnClickListener(
                    mOnClickListener);
            layout.findViewById(R.id.layout_coupondetail_share_cancel).setOnClickListener(
                    mOnClickListener);
            // The popup spans the full screen width with content height. Being focusable with a
            // background drawable lets outside touches and back dismiss it.
            mSharePop = new PopupWindow(layout, outMetrics.widthPixels,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mSharePop.setFocusable(true);
            mSharePop.setBackgroundDrawable(new BitmapDrawable());
            mSharePop.setAnimationStyle(R.style.PopupAnimation);
            mSharePop.setOnDismissListener(mPopWindowDismissListener);

        }
        // Calls toggle the popup: showing dims the activity window to alpha 0.7 and anchors the
        // popup at the bottom of the decor view, while a second call dismisses it. The dismiss
        // listener restores alpha to 1.
        if (mSharePop != null && !mSharePop.isShowing()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 0.7f;
            getWindow().setAttributes(params);

            View parent = mContext.getWindow().getDecorView();
            mSharePop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else if (mSharePop != null && mSharePop.isShowing()) {
            mSharePop.dismiss();
        }

    }

    /**
     * cut_money must be an integer string for parseInt; a positive amount selects the coupon
     * template, and zero or a missing amount selects the plain price template.
     */
    public String getShareText() {
        int moeny = 0;
        if (getData("cut_money") != null) {
            moeny = Integer.parseInt(getData("cut_money"));
        }

        String shortUrl = mShortUrl;
        if (shortUrl == null) {
            shortUrl = configShareUrl();
        }
        String title;

        // At most one fractional digit is kept and a zero fraction is dropped: 19.90 gives "19.9",
        // 20.0 gives "20", and 19.96 rounds to "20".
        DecimalFormat decimalFormat = new DecimalFormat("###################.#");

        if (moeny > 0) {
            title = getData("goods_name") + "\n【优惠券】" + getData("cut_money") + "元\n"
                    + "【券后价】"
                    + decimalFormat.format(Double.parseDouble(getData("coupons_money")))
                    + "元\n【下单链接 】" + shortUrl;
        } else {
            title = getData("goods_name") + "\n【商品价格】"
                    + decimalFormat.format(Double.parseDouble(getData("zk_final_price"))) + "元\n【下单链接 】 "
                    + shortUrl;
        }

        String tkl = mTaoKouLing;
        if (tkl != null && tkl.length() > 0) {
            // "tkl_app_mark" is a comma-separated config list and only its first entry is shown;
            // the TaoKouLing is followed by a no-break space.
            String[] appMarks = Config.getConfig()
                    .getString("tkl_app_mark", "【手机淘宝】")
                    .split(",");
            title = title + "\n-----------------------------\n 复制这条信息，" + tkl + "\u00a0，打开" + appMarks[0] + "即可查看";
        }
        return title;
    }

    /**
     * 弹出复制口令对话框
     */
    public void showCopyCommandDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_copy_command, null);
        HashMap<Integer, String> stringMap = new HashMap<Integer, String>();
        try {
            // The dialog shows the URL-decoded share text. The copy button below decodes it the
            // same way before copying. As for the share content, '%' is kept and only '+' turns
            // into a space.
            stringMap.put(R.id.dialog_copy_command_content, URLDecoder.decode(getShareText().replaceAll("%", "%25"), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        stringMap.put(R.id.dialog_copy_command_firstbtn, getString(R.string.dialog_copy_command_firstbtn));
        stringMap.put(R.id.dialog_copy_command_secondbtn, getString(R.string.dialog_copy_command_secondbtn));

        // DialogManager shows the view with these texts keyed by view id; button clicks go to
        // mDialogClickListener under the same key.
        DialogManager.getDialogManager().onShow(this, view, stringMap, mDialog_CopyCommand, mDialogClickListener);
    }

    /**
     * 复制口令对话框点击
     */
    DialogClickListener mDialogClickListener = new DialogClickListener() {

        @Override
        public void onDialogItemClick(View v, String key) {
            if (v.getId() == R.id.dialog_copy_command_firstbtn) {
                DialogManager.getDialogManager().onCancel(mContext, mDialog_CopyCommand);
            } else if (v.getId() == R.id.dialog_copy_command_secondbtn) {
                // The copy button decodes the share text exactly as the dialog showed it, so the
                // clipboard matches what the user saw; utf-8 is always supported, so the catch
                // does not run in practice.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = null;
                String content = "";
                try {
                    content = URLDecoder.decode(getShareText().replaceAll("%", "%25"), "utf-8");
                    clipData = ClipData.newPlainText("label", content);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                cmb.setPrimaryClip(clipData);

                SharedPreferences sp = mContext.getSharedPreferences("coupon_clipboard", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                // The copied text is also kept under "clipboard_wx", separate from the "clipboard"
                // entry written by the COPY share.
                ed.putString("clipboard_wx", content);
                ed.apply();

                Intent intent = new Intent();
                // WeChat's launcher activity is started explicitly in a new task. This path is
                // reached only after WX_LOCAL found the app installed.
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                mContext.startActivity(intent);
                DialogManager.getDialogManager().onCancel(mContext, mDialog_CopyCommand);
            }
        }
    };

    /**
     * 分享层监听
     */
    PopupWindow.OnDismissListener mPopWindowDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            // Restores full window alpha whenever the popup closes, including outside touches.
            recoverSharePopWindow();

        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button behaves like back: web history first, then finish.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * recover the window param
     */
    private void recoverSharePopWindow() {
        // Resets the alpha of 0.7 set when the popup was shown.
        if (mSharePop != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1f;
            getWindow().setAttributes(params);
        }
    }

    /** 网页加载回调 */
    class MyWebViewClient extends WebViewClient {
        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            super.onReceivedClientCertRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each intercepted navigation is counted, so the close button appears from the second
            // one.
            openUrlCount++;
            refreshView();
            // Order confirmation pages, when the entry point was "main", upload a "buy" user
            // action for the goods id.
            if ((url.contains("buy.m.tmall.com/order") || url.contains("h5.m.taobao.com/cart/order"))
                    && getData("from_where") != null && getData("from_where").equals("main")) {
                UserAction userAction = UploadManager.getInstance(AliSdkWebViewProxyActivity.this).createUserAction(
                        AliSdkWebViewProxyActivity.this, getData("goods_id"), "buy", "");
                UploadManager.getInstance(AliSdkWebViewProxyActivity.this).upload(AliSdkWebViewProxyActivity.this,
                        userAction);
            }

            if (isReceiveBefore) {
                hideRightCornerLayout();
            }
            if (url.startsWith("http:") || url.startsWith("https:")) {
                // An s.click link counts as a received coupon when "e=" comes before "spm=". With
                // both present in that order it matches. With "e=" but no "spm=", the index is
                // compared with -1 and it does not match. With no "e=" but an "spm=", -1 is
                // smaller and it matches. isReceiveBefore then stops further checks.
                if (url.contains("s.click.taobao.com/") && !isReceiveBefore) {
                    if (url.indexOf("e=") < url.indexOf("spm=")) {
                        isReceiveBefore = true;
                        if (getData("cut_money") != null) {
                            String tips = String.format(
                                    mContext.getResources().getString(R.string.layout_taobaohtml_tips),
                                    getData("cut_money"));
                            Toast.makeText(mContext, tips, Toast.LENGTH_LONG).show();
                        }
                        DataCollect.getInstance(mContext).addEvent(mContext,
                                getString(R.string.statistics_coupon_receive),
                                getData("from_where"));
                    }
                }
            } else if (url.startsWith("androidcoupon") || url.startsWith("androidcouponlist")) {
                try {
                    final Uri uri = Uri.parse(url);
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
            // false lets the WebView load ordinary urls itself.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
           Log.i("ccc", "onPageFinished＝＝＝＝＝＝＝＝＝  ");
            int openType = 0;
            // Timing is measured only when the "compute_time_detail" config is "1" and openTime is
            // set. The first finish moves the counter to 1, the second computes the elapsed time
            // and sets -1, so later finishes are ignored. openType is 2 above
            // CouponManager.detailWebLoadTime and 1 otherwise.
            if (Config.getConfig().getString("compute_time_detail", "0").equals("1") && openTime > 0) {
                if (loadFinishedNUm == 0) {
                    loadFinishedNUm++;
                } else if (loadFinishedNUm == 1) {
                    loadFinishedNUm = -1;
                    computeTime = (System.currentTimeMillis() - openTime);
                    if (computeTime > CouponManager.detailWebLoadTime) {
                        openType = 2;
                        CouponManager.setOpenType(openType);

                        DataCollect.getInstance(mContext).addEvent(mContext,
                                getString(R.string.statistics_detail_web_overload), "webview");
                    } else {
                        openType = 1;
                        CouponManager.setOpenType(openType);

                    }
                }
            }
            // Scripts are injected only for goods with a link, and not on Tmall detail pages that
            // carry "&spm=". The three scripts in turn click one page element, send the page HTML
            // to myObject.showHtmlSource, and hide the element with id "head".
            if ((getData("goods_link") != null && getData("goods_link").length() > 0)) {

                // 如果不是带spm的天猫详情页
                if (!(url.contains("detail.m.tmall.com/item.htm") && url.contains("&spm="))) {
                    view.loadUrl("javascript:function setTop(){document.querySelector('._3Lu7Mc5xFXsGgOVGPt8e2w').click();}setTop();");
                    view.loadUrl("javascript:window.myObject.showHtmlSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                    view.loadUrl("javascript:"
                            + "function setTop(){"
                            + "var headerItem=document.getElementById('head');if (headerItem != null) {headerItem.setAttribute('style','display:none;');}"
                            + "}setTop();");
                }
            }
            // Order detail pages with a bizOrderId show the rebate button, which reads that query
            // parameter, and hide the share-rebate and coupon-amount layouts.
            if (url.contains("main.m.taobao.com/odetail/index.html") && url.contains("bizOrderId")) {
                mContext.findViewById(R.id.activity_taobaohtml_get_rebate).setVisibility(View.VISIBLE);

                findViewById(App.id("layout_share_rebate")).setVisibility(View.GONE);

                findViewById(App.id("layout_taobaohtml_coupon_title_money_layout")).setVisibility(
                        View.GONE);
            }

            // The go-to-Taobao button appears only on the three detail page kinds whose tracking
            // markers are present. Taobao pages are matched on the encoded "2%3Amm" and Tmall
            // pages on the literal "2:mm"; any other page hides it.
            if (getData("goods_link") != null && getData("goods_link").length() > 0) {
                if (url.contains("h5.m.taobao.com/awp/core/detail.htm")) {
                    if (url.contains("ali_trackid=2%3Amm"))
                        findViewById(R.id.image_go_to_tb).setVisibility(View.VISIBLE);

                } else if (url.contains("detail.m.tmall.com/item.htm")) {
                    if (url.contains("ali_trackid=2:mm") && url.contains("umpChannel"))
                        findViewById(R.id.image_go_to_tb).setVisibility(View.VISIBLE);

                } else if (url.contains("market.m.taobao.com/app/mtb")) {
                    if (url.contains("ali_trackid") && url.contains("umpChannel"))
                        findViewById(R.id.image_go_to_tb).setVisibility(View.VISIBLE);

                } else {
                    findViewById(R.id.image_go_to_tb).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.image_go_to_tb).setVisibility(View.GONE);
            }
            // autoLogin runs after every finished page.
            UserManager.getInstance(AliSdkWebViewProxyActivity.this).autoLogin();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The share bar and rebate button are hidden at each page start; the search result
            // broadcast and onPageFinished show them again when they apply.
            findViewById(R.id.activity_taobaohtml_sharelayout).setVisibility(View.GONE);

            mContext.findViewById(R.id.activity_taobaohtml_get_rebate).setVisibility(View.GONE);
            Uri uri = Uri.parse(url);
            // A page with an "id" query but no "ali_trackid" is treated as a new goods page, and
            // its details are loaded by that id.
            if (uri.getQueryParameter("id") != null && uri.getQueryParameter("ali_trackid") == null) {
                // 更新商品具体信息
                mCurLoadGoodsId = uri.getQueryParameter("id");

                loadGoodsId(mCurLoadGoodsId);

            }

            super.onPageStarted(view, url, favicon);
        }

    }

    /**
     * 打开多个页面后显示关闭按钮
     */
    private void refreshView() {
        // Stays hidden for the first page and appears once more than one url has been opened.
        if (openUrlCount > 1) {
            findViewById(R.id.strategy_activity_close).setVisibility(View.VISIBLE);
        }

    }

    /**
     * 加入领券页面
     */
    private void showReceiveCouponView() {
        // The script builds a banner div whose click calls myObject.receiveCoupon. It shows
        // cut_money, rebate_money and the mStartTime-mEndTime range. With an element "s-header"
        // the banner is offset 44px and placed before "content"; otherwise it goes before the
        // first div in the body. Clearing mNeedAddCoupon keeps repeated calls from adding more
        // banners until onBackPressed re-arms it.
        if (mNeedAddCoupon) {
            String insertHtmlJS = "" +
                    "function insertHtml(){" +
                    "var div0=document.createElement('div');\n" +
                    "div0.setAttribute('onClick','myObject.receiveCoupon()');\n"
                    +
                    "var div1;\n" +
                    "if (document.getElementById('s-header')){\n" +
                    "div0.innerHTML='<div style=\\\"background-color: #ff4400;width: 100%; height: 60px;position: relative;top:44px;left: 0px;right: 0px;z-index:1;" +
                    "bottom: 0px;\\\"><div style=\\\" width: 26%;color: #ffffff;float: left;\\\"><p  style=\\\"text-align: center; line-height: 0px; " +
                    "font-weight:700; margin-top: 30%;\\\" ><span  style=\\\"font-size: 1em;letter-spacing: 0px; font-weight: 700;\\\">￥</span><span id=\\\"couponValue\\\"" +
                    " style=\\\"font-size: 2.2em;\\\">" + getData("cut_money")
                    + "</span></p></div><div style=\\\"border-left: dotted 1px rgb(255, 255, 255);height: 100%; position: relative;float:left;" +
                    "\\\"></div><div style=\\\" position: relative;top:24%; float:left;left: 4%;color: #fff;font-size: 0.4em;width: 50%;\\\"" +
                    "><div id=\\\"rebateValue\\\" style=\\\" border: 1px solid rgb(255, 255, 255);border-radius: 2px; padding: 1px 5px 1px 5px;font-size:  2em;float: left;" +
                    "margin-right: 2%;text-align: center;\\\">收货返+" + getData("rebate_money")
                    + "元</div><div style=\\\"border: 1px solid rgb(255, 255, 255); border-radius: 2px;padding: 1px 5px 1px 5px;" +
                    "font-size: 2.0em; float: left; text-align: center;\\\">全店通用</div><div id=\\\"expireDate\\\" " +
                    "style=\\\" padding-top: 14%;font-size: 1.8em;color:rgba(255,255,255,0.8)\\\">" + mStartTime + "-" + mEndTime
                    + "</div></div><div style=\\\"width: 22%;float: left;\\\">" +
                    "<p style=\\\" background: #fff; border-radius: 2px;color: #ff4400;padding:2px 8px 2px 8px;" +
                    "font-size: 1em;margin-top: 25%;margin-left: 11%;float: left;\\\">领取</p></div></div></div>';\n" +
                    "div1=document.getElementById('content');\n" +
                    "} else {\n" +
                    "div0.innerHTML='<div style=\\\"background-color: #ff4400;width: 100%; height: 60px;position: relative;" +
                    "left: 0px;right: 0px;top: 0;bottom: 0px;\\\"><div style=\\\" width: 26%;color: #ffffff;float: left;\\\">" +
                    "<p  style=\\\"text-align: center; line-height: 0px; font-weight:700; margin-top: 30%;\\\" >" +
                    "<span  style=\\\"font-size: 1em;letter-spacing: 0px; font-weight: 700;\\\">￥</span>" +
                    "<span id=\\\"couponValue\\\" style=\\\"font-size: 2.2em;\\\">"
                    + getData("cut_money")
                    + "</span></p></div><div style=\\\"border-left: dotted 1px rgb(255, 255, 255);height: 100%; position: relative;float:left;\\\"></div>" +
                    "<div style=\\\" position: relative;top:24%; float:left;left: 4%;color: #fff;font-size: 0.4em;" +
                    "width: 50%;\\\"><div id=\\\"rebateValue\\\" style=\\\" border: 1px solid rgb(255, 255, 255);border-radius: 2px; " +
                    "padding: 1px 5px 1px 5px;font-size:  2em;float: left;margin-right: 2%;text-align: center;\\\">收货返"
                    + getData("rebate_money")
                    + "元</div><div style=\\\"border: 1px solid rgb(255, 255, 255); border-radius: 2px;padding: 1px 5px 1px 5px;" +
                    "font-size: 2.0em; float: left; text-align: center;\\\">" +
                    "全店通用</div><div id=\\\"expireDate\\\" style=\\\" padding-top: 14%;font-size: 1.8em;color:rgba(255,255,255,0.8)\\\">"
                    + mStartTime + "-" + mEndTime
                    + "</div>" +
                    "</div><div style=\\\"width: 22%;float: left;\\\">"
                    + "<p style=\\\" background: #fff; border-radius: 2px;color: #ff4400;padding:2px 8px 2px 8px;font-size: 1em;margin-top: 25%;" +
                    "margin-left: 11%;float: left;\\\">领取</p></div></div></div>';\n" +
                    "div1=document.getElementsByTagName('div')[0];\n" +
                    "}\n" +
                    "document.getElementsByTagName('body')[0].insertBefore(div0,div1);}\n";

            // The first load only defines insertHtml and the second runs it, so this order must be
            // kept.
            mWebView.loadUrl("javascript:" + insertHtmlJS);
            mWebView.loadUrl("javascript:insertHtml();");
            mNeedAddCoupon = false;
        }

    }

    /**
     * 加入领券页面
     */
    private void showRecessssiveCouponView() {
        // Unlike showReceiveCouponView, the banner text here is fixed in the script rather than
        // read from getData. The div gets id "couponDiv" and is inserted only when none exists
        // yet. Next to "content" it is offset 44px when content's parent is the body and 0px
        // otherwise; without "content" it goes before the first div in the body.
        if (mNeedAddCoupon) {

            String insertHtmlJS = "function insertHtml(){var div0=document.createElement('div');;\n" +
                    "div0.setAttribute('id','couponDiv');\n" +
                    "div0.setAttribute('onClick','myObject.receiveCoupon()');\n" +
                    "div0.innerHTML='<div style=\\\"background-color: #ff4400;width: 100%; height: 100%;position: absolute;left: 0px;right: 0px;top: 0;bottom: 0px;\\\"><div style=\\\" width: 26%;" +
                    "color: #ffffff;float: left;\\\"><p  style=\\\"text-align: center; line-height: 0px; font-weight:700; margin-top: 30%;\\\" >" +
                    "<span  style=\\\"font-size: 1em;letter-spacing: 0px; font-weight: 700;\\\">￥</span><span id=\\\"couponValue\\\" " +
                    "style=\\\"font-size: 2.2em;\\\">190</span></p></div><div style=\\\"border-left: dotted 1px rgb(255, 255, 255);" +
                    "height: 100%; position: relative;float:left;\\\"></div><div style=\\\" position: relative;top:24%; float:" +
                    "left;left: 4%;color: #fff;font-size: 0.4em;width: 50%;\\\"><div id=\\\"rebateValue\\\" style=\\\" border: 1px solid rgb(255, 255, 255);" +
                    "border-radius: 2px; padding: 1px 5px 1px 5px;font-size:  2em;float: left;margin-right: 2%;text-align: center;\\\">券后返利2.6元</div><div style=\\\"border: 1px solid" +
                    " rgb(255, 255, 255); border-radius: 2px;padding: 1px 5px 1px 5px;font-size: 2.0em; float: " +
                    "left; text-align: center;\\\">全店通用</div><div id=\\\"expireDate\\\" style=\\\" padding-top: 14%;font-size: " +
                    "1.8em;color:rgba(255,255,255,0.8)\\\">2015.09.20-2020.09.19</div>" +
                    "</div><div style=\\\"width: 22%;float: left;\\\"><p style=\\\" background: #fff;" +
                    " border-radius: 2px;color: #ff4400;padding:2px 8px 2px 8px;font-size: 1em;margin-top: 25%;" +
                    "margin-left: 11%;float: left;\\\">领取</p></div></div></div>';\n" +
                    "var div1;\n" +
                    "if (document.getElementById('content')){\n" +
                    "div1=document.getElementById('content');\n" +
                    // 如果是top 加44 如果不是 加0
                    "var parent = div1.parentNode;\n" +
                    " if(parent.nodeName=='BODY') {\n" +
                    "div0.setAttribute('style','width: 100%;position: relative;top:44px;height: 60px;z-index:1;');\n"
                    +
                    "} else {\n " +
                    "div0.setAttribute('style','width: 100%;position: relative;top:0px;height: 60px;z-index:1;');\n"
                    +
                    " }" +
                    "if (document.getElementById('couponDiv')==null){\n " +
                    "parent.insertBefore(div0,div1);}\n" +
                    "} else {\n " +
                    "div0.setAttribute('style','width: 100%;position: relative;height: 60px');\n" +
                    " " +
                    " div1=document.getElementsByTagName('div')[0];\n" +
                    "if (document.getElementById('couponDiv')==null){\n" +
                    "document.getElementsByTagName('body')[0].insertBefore(div0,div1);}\n" +
                    "}\n";
            // Definition first, then the call, as in showReceiveCouponView.
            mWebView.loadUrl(new StringBuilder().append("javascript:").append(insertHtmlJS).toString());
            mWebView.loadUrl(new StringBuilder().append("javascript:").append("insertHtml();").toString());
            mNeedAddCoupon = false;
        }

    }

    /**
     * 显示右上角省钱布局
     */
    private void showRightCornerLayout() {
        mTitleCouponPriceLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏右上角省钱布局
     */
    private void hideRightCornerLayout() {
        mTitleCouponPriceLayout.setVisibility(View.GONE);
    }

    /**
     * 显示返利申请结果
     * 
     * @param mContext
     * @param resultRecord
     */
    private void showRebateResult(Context mContext, RebateRecord resultRecord) {
        // A non-empty msg_id gives a toast titled "返利失败" whose text depends on order_status and
        // is_true. For status 2 or 7, is_true 2 selects noorder, 0 compare_order, and anything
        // else waitrebate. Status 6 is the same except the last case, which reports rebate done
        // with the arrived title. Status 4 or 8 gives the cancel text, and any other status leaves
        // the text empty.
        Uri uri = Uri.parse(mWebView.getUrl());
        String order_id = uri.getQueryParameter("bizOrderId");

        if (resultRecord.getMsg_id() != null && resultRecord.getMsg_id().length() > 0) {
            String title = "返利失败";
            String content = "";
            if (resultRecord.getOrder_status() == 2) {
                if (resultRecord.getIs_true() == 2) {
                    content = mContext.getString(R.string.fragment_rebate_tab_child_compare_noorder_text);
                } else {
                    if (resultRecord.getIs_true() == 0) {
                        content = mContext.getString(R.string.fragment_rebate_tab_child_compare_order_text);
                    } else {
                        content = mContext.getString(R.string.fragment_rebate_tab_child_waitrebate_text);
                    }
                }

            } else if (resultRecord.getOrder_status() == 6) {
                if (resultRecord.getMsg_id() != null && resultRecord.getMsg_id().length() > 0) {
                    if (resultRecord.getIs_true() == 2) {
                        content = mContext.getString(R.string.fragment_rebate_tab_child_compare_noorder_text);
                    } else {
                        if (resultRecord.getIs_true() == 0) {
                            content = mContext.getString(R.string.fragment_rebate_tab_child_compare_order_text);
                        } else {
                            content = mContext.getString(R.string.fragment_rebate_tab_rebatedone);
                            title = "返利收益已到账";
                        }
                    }
                } else {
                    content = mContext.getString(R.string.fragment_rebate_tab_rebatedone);
                    title = "返利收益已到账";
                }

            } else if (resultRecord.getOrder_status() == 7) {
                if (resultRecord.getIs_true() == 2) {
                    content = mContext.getString(R.string.fragment_rebate_tab_child_compare_noorder_text);
                } else {
                    if (resultRecord.getIs_true() == 0) {
                        content = mContext.getString(R.string.fragment_rebate_tab_child_compare_order_text);
                    } else {
                        content = mContext.getString(R.string.fragment_rebate_tab_child_waitrebate_text);
                    }
                }
            } else if (resultRecord.getOrder_status() == 4 || resultRecord.getOrder_status() == 8) {
                content = mContext.getString(R.string.layout_rebate_canceldes);
            }
            Toast.makeText(mContext, title + "," + content, Toast.LENGTH_LONG).show();
        } else {
            // Without a msg_id, status 1 or 0 counts as success; any other status shows the
            // record's failure_info.
            boolean sucess = resultRecord.getStatus() == 1 || resultRecord.getStatus() == 0;
            if (sucess) {
                Toast.makeText(mContext, "返利领取成功", Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(mContext, resultRecord.getFailure_info(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 生成h5分享链接
     */
    private String configShareUrl() {
        // The host comes from the "share_url" config, falling back to app_host, with "/share.html"
        // appended. Query values are added unencoded; for example, goods 5 and user 7 give
        // "...share.html?goods_id=5&user_id=7&app_key=...&askSrc=android" followed by packageName,
        // version, market and web_source. The receiver asks ShortUrlLoader for the short form of
        // this same freshly built string.
        String hostUrl = Config.getConfig().getString("share_url", getString(R.string.app_host))
                + "/share.html";
        hostUrl = hostUrl + "?goods_id=" + getData("goods_id");

        String user_id = UserManager.getInstance(this).getUser().getUser_id();
        hostUrl = hostUrl + "&user_id=" + user_id + "&app_key=" + getString(R.string.appkey) + "&askSrc=android";
        hostUrl = hostUrl + "&packageName=" + getPackageName();
        hostUrl = hostUrl + "&version=" + SoftwareData.getAppliactionVersion(this);
        hostUrl = hostUrl + "&market=" + SoftwareData.getMetaData("UMENG_CHANNEL", this);
        hostUrl = hostUrl + "&web_source=app_android_share";
        return hostUrl;
    }

    /**
     * 显示打开淘宝等待框，延时后打开商品详情
     * 
     * @param mContext
     */
    public void showOpenTBWaitDialog(final Activity mContext) {

        // Shows a transparent, titleless, cancelable dialog, then after 2000 ms cancels it and
        // opens the native detail for goods_id.
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.layout_open_tb_wait_dialog, null);

        final Dialog waitdialog = new Dialog(mContext);
        Window window = waitdialog.getWindow();
        // requestFeature has to be called before content is set on the window, so it comes before
        // setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable with the default color is fully transparent, so only the inflated layout
        // shows.
        window.setBackgroundDrawable(new ColorDrawable());
        waitdialog.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        waitdialog.setCancelable(true);
        waitdialog.show();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                waitdialog.cancel();
                CouponManager.openTBNativeDetail(AliSdkWebViewProxyActivity.this, null, getData("goods_id"));
            }
        }, 2000);
    }

    @Override
    protected void onResume() {
        // Resumes and pauses the WebView together with the activity.
        mWebView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent and stripped of clients, the JS bridge and its
        // cache before destroy(); mWebView is set to null afterwards.
        mContentLinearLayout.removeAllViews();
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mJsObject.setIsAlive(false);
            mWebView.removeJavascriptInterface("myObject");
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearCache(true);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }

        AlibcTradeSDK.destory();

        // Pairs with registerReceiver in onCreate.
        if (mBroadcastReceiver != null)
            unregisterReceiver(mBroadcastReceiver);

        DialogManager.getDialogManager().onDestory(this);
        super.onDestroy();
    }

    /**
     * 网页加载进度
     */
    WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress above 98 hides the bar; anything lower shows it with the current value.
            if (newProgress > 98) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    };

    /*
     * 广播接收者
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every branch runs inside a try whose catch ignores all exceptions, so a failure in
            // one result, such as a missing goods_id, is dropped silently.
            try {
                if (ServerStatisticLoader.getInstance(mContext).getAction()
                        .equals(intent.getAction())) {

                } else if ("BROADCAST_RECEIVE_COUPON".equals(intent.getAction())) {
                    DataCollect.getInstance(mContext).addEvent(AliSdkWebViewProxyActivity.this,
                            getString(R.string.statistics_click_receive_coupon), getData("from_where"));
                } else if (intent.getAction().equals(
                        ShortUrlLoader.getInstance(mContext).getAction())) {
                    // Asks ShortUrlLoader for the short form of a freshly built configShareUrl(),
                    // the same string the share click sent as long_link; an empty answer keeps the
                    // previous value.
                    String url = ShortUrlLoader.getInstance(mContext).getShortUrl(configShareUrl());
                    if (url != null && url.length() > 0) {
                        mShortUrl = url;
                    }
                } else if (intent.getAction().equals(
                        TaoKouLingLoader.getInstance(mContext).getAction())) {
                    // TaoKouLing results for other goods are ignored.
                    if (getData("goods_id").equals(intent.getStringExtra("goods_id"))) {
                        mTaoKouLing = TaoKouLingLoader.getInstance(mContext).getTKL();
                    }
                } else if (intent.getAction().equals(
                        ApplyRebateLoader.getInstance(mContext).getAction())) {
                    boolean isSuccess = intent.getBooleanExtra("baseloader_status", false);
                    // Cancels the wait dialog opened by the rebate click whether the request
                    // succeeded or failed.
                    WaitDialog.cancel(mContext);
                    if (isSuccess) {
                        RebateRecord currentRecord = (RebateRecord) ApplyRebateLoader
                                .getInstance(AliSdkWebViewProxyActivity.this).get();
                        showRebateResult(mContext, currentRecord);
                    } else {
                        String message = intent.getStringExtra("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    }
                } else if (intent.getAction().equals(mSearchCouponByIdLoader.getAction())) {
                    boolean isSuccess = intent.getBooleanExtra("baseloader_status", false);
                    if (isSuccess) {
                        String goods_id = intent.getStringExtra("goods_id");
                        // Results are applied only when they belong to the goods page currently
                        // open, so a late answer for an earlier page cannot change the bar.
                        if (!TextUtils.isEmpty(goods_id)
                                && !TextUtils.isEmpty(mCurLoadGoodsId) && goods_id.equals(mCurLoadGoodsId)) {
                            Object object = mSearchCouponByIdLoader.get();
                            if (object != null && object instanceof GoodsBean) {
                                findViewById(R.id.activity_taobaohtml_sharelayout).setVisibility(
                                        View.VISIBLE);
                                GoodsBean goodsBean = (GoodsBean) object;

                                TextView btnCouponBuy = (TextView) findViewById(
                                        R.id.btn_coupon_buy);
                                // A positive coupon amount labels the button as coupon purchase,
                                // otherwise as buy now; both go to CouponDetailActivity on click.
                                if (goodsBean.getCut_money() > 0) {
                                    btnCouponBuy.setText("领券购买");

                                } else {
                                    btnCouponBuy.setText("立即购买");
                                }
                            }
                        }

                    }
                }

            } catch (Exception e) {
            }
        }

    };

}
