/*
 * Hosts a WebView that the Alibc trade SDK drives to open the page in the "url" extra, using taoke
 * params built from a pid string resource. MyWebViewClient watches navigation. A URL containing
 * "code=" passes its code query parameter to TokenManager and closes the activity. On the
 * bought-items list page, it injects script that sends the page HTML to the "myObject" bridge,
 * which closes the activity when the HTML holds "mainBizOrderIds". The code saved in mCode is read
 * in onDestroy to report an OAuth authorize result. The WebView follows the activity's resume,
 * pause and destroy calls.
 */
package com.lf.coupon.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.lf.activity.view.tools.ObscrollWebView;
import com.lf.coupon.R;
import com.lf.coupon.logic.account.TokenManager;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogManager;
import com.my.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class AliWebViewActivity extends BaseActivity {
	/**
	 * Created in code by initView rather than inflated, and set to null in onDestroy.
	 */
	private ObscrollWebView mWebView;
	private LinearLayout mContentLinearLayout;
	private ProgressBar mProgressBar;
	private Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		// initView must run first because openByUrl below needs mWebView to exist.
		initView();
		initParams();

		String activeUrl = getIntent().getStringExtra("url");
		String pid = getString(R.string.ali_pid_tb);

		AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams(pid, "", null);
		AlibcShowParams alibcShowParams = new AlibcShowParams();
		// The page opens in Auto mode with the given client type and back URL; the fail mode set
		// here handles a failed native open.
		alibcShowParams.setOpenType(OpenType.Auto);
		//设置页面打开方式
		alibcShowParams.setClientType("taobao");
		alibcShowParams.setBackUrl("alisdk://");
		alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
		Map<String, String> exParams2 = new HashMap<String, String>();
		// The view client and chrome client passed here are the ones that get URL, page-finish and
		// progress events for mWebView.
		AlibcTrade.openByUrl(this, "", activeUrl, mWebView, new MyWebViewClient(), mWebChromeClient, alibcShowParams, alibcTaokeParams, exParams2, new AlibcTradeCallback() {
			@Override
			public void onTradeSuccess(AlibcTradeResult tradeResult) {
				Log.i("ccc", "tradeResult   " + tradeResult.toString());
			}
			@Override
			public void onFailure(int code, String msg) {
				Log.i("ccc", "onFailure   " + msg + "    " + code);
				// Only code -1 shows the SDK message to the user; any other failure is only
				// logged.
				if (code == -1) {
					Toast.makeText(AliWebViewActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The begin event is recorded on every open, whatever the URL is.
		DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_authorize_begin));
	}

    private void initView() {
        setContentView(R.layout.activity_aliweb_tool);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A zero inset puts the title right beside the navigation icon.
        toolbar.setContentInsetStartWithNavigation(0);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        }
        // The WebView is added to the content container, filling it in both directions.
        mWebView = new ObscrollWebView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mContentLinearLayout = (LinearLayout) findViewById(R.id.activity_taobaohtml_content);
        mContentLinearLayout.addView(mWebView, layoutParams);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        //与js交互
        OrderJavaScriptObject orderJavaScriptObject = new OrderJavaScriptObject();
        // This bridge name must match the window.myObject call in the script that onPageFinished
        // injects.
        mWebView.addJavascriptInterface(orderJavaScriptObject, "myObject");
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        if(Build.VERSION.SDK_INT >= 21){
            // setAcceptThirdPartyCookies exists only from API 21, hence the version check.
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
        String ua = mWebView.getSettings().getUserAgentString();
        mWebView.getSettings().setUserAgentString(ua);
        if (null != getIntent().getStringExtra("title")) {
            ((TextView) findViewById(R.id.strategy_activity_title)).setText(getIntent().getStringExtra("title"));
        }
        // The close button is hidden, but it still gets the shared click listener.
        View view = findViewById(R.id.strategy_activity_close);
        view.setVisibility(View.GONE);
        view.setOnClickListener(mOnClickListener);
        mProgressBar = (ProgressBar) findViewById(R.id.web_progressbar);
    }
	/**
	 *  ---		获取订单信息(与js交互) 	---
	 */
	public class OrderJavaScriptObject {
		/**
		 * Called from the injected page script with the page HTML. It finds "mainBizOrderIds",
		 * takes the 400 characters starting there, and locates the first colon and comma inside
		 * them. Once that marker has been seen, the activity closes.
		 */
		@JavascriptInterface
		public void showHtmlSource(String html) {
			if (html.contains("mainBizOrderIds")) {
				Log.i("ccc","-------------------showHtmlSource textFile------------------------");
				int header = html.indexOf("mainBizOrderIds");
				String jsonTemp = html.substring(header,header+400);
				int preIndex = jsonTemp.indexOf(":");
				int lastIndex = jsonTemp.indexOf(",");
				jsonTemp.substring(preIndex + 3,lastIndex - 2);
				Log.i("ccc","-------------------showHtmlSource textFile------------------------");
                AliWebViewActivity.this.finish();
			}
		}
	}
	//界面数据初始化
	private void initParams(){
		// Fills exParams with a single entry.
		exParams.put("alibaba", "阿里巴巴");
	}
	private HashMap<String, String> exParams = new HashMap<String, String>();
	/**
	 * Holds the last code taken from a redirect; when it is empty, onDestroy treats the
	 * authorization as not completed.
	 */
	private String mCode;

	MyWebViewClient mMyWebViewClient = new MyWebViewClient();
	class MyWebViewClient extends WebViewClient {
		/**
		 * Any URL containing "code=" is treated as the authorize redirect. For example,
		 * "…/cb?code=abc&x=1" stores "abc" and hands it to TokenManager. Returning false lets the
		 * WebView load the URL itself.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			/**
			 * 截串获取code授权码
			 */
			if (url.contains("code=")) {
				Uri uri = Uri.parse(url);
				String code = uri.getQueryParameter("code");
				mCode = code;
				// For an empty code, mCode is still set and the activity still finishes, so
				// onDestroy reports the failure.
				if (!TextUtils.isEmpty(code)) {
					TokenManager.getInstance(AliWebViewActivity.this).onGetCode(code);
				}
                AliWebViewActivity.this.finish();
			}
			return false;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			// On the bought-items page, the script wraps the document's innerHTML in head tags and
			// passes it to showHtmlSource.
			if (url.contains("buyertrade.taobao.com/trade/itemlist/list_bought_items")) {
				view.loadUrl("javascript:window.myObject.showHtmlSource('<head>'+" +
						"document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			}
			super.onPageFinished(view, url);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
		@Override
		public void onProgressChanged(WebView view, int newProgress) {//页面加载进度条
			// A value of 99 or 100 hides the bar; a value such as 50 shows it at 50.
			if(newProgress > 98){
				mProgressBar.setVisibility(View.GONE);
			}else{
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	};

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.strategy_activity_close) {
				mContext.finish();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes to the auth SDK's CallbackContext, and super is not called.
		CallbackContext.onActivityResult(requestCode, resultCode, data);
	}
    @Override
    public void onBackPressed() {
	    // Back first walks the WebView's history and leaves the activity only when there is none.
	    if(mWebView.canGoBack()){
            mWebView.goBack();
        }else {
            if (Build.VERSION.SDK_INT >= 21) {
                // On API 21 and above, finishing lets any exit transition play.
                finishAfterTransition();
            } else {
                finish();
            }
        }
    }
    @Override
    protected void onResume() {
        // Keeps the WebView's timers and media in step with the activity lifecycle.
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
        // The WebView is detached from the layout before teardown. Its clients, bridge and
        // JavaScript are then cleared, so no callback reaches the closing activity before
        // destroy().
        mContentLinearLayout.removeAllViews();
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.removeJavascriptInterface("myObject");
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearCache(true);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
		AlibcTradeSDK.destory();
		DialogManager.getDialogManager().onDestory(this);
		// Reporting happens only when the opened URL is the OAuth authorize URL. With no code,
		// TokenManager is told the request failed and a cancel event is logged; with a code, a
		// success event is logged. Any other URL reports nothing.
		if (getIntent().getStringExtra("url").contains("https://oauth.taobao.com/authorize?response_type=code")
				&& TextUtils.isEmpty(mCode)) {
			TokenManager.getInstance(this).onGetCodeFail();
			DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_authorize_cancel));
		} else if (getIntent().getStringExtra("url").contains("https://oauth.taobao.com/authorize?response_type=code")
				&& !TextUtils.isEmpty(mCode)) {
			DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_authorize_success));
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
