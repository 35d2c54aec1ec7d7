/*
 * Loads one web page into a WebView and keeps the action bar in step with it. onCreate configures
 * the WebView and its two clients, then picks the address and loads it. From then on the clients
 * route non-web links, titles and progress back into the screen. The page sets the menu and the
 * bar through the bridge, and menu taps go back to the page.
 */
package com.lf.view.tools.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lf.app.App;
import com.lf.base.R;
import com.lf.view.tools.JavaScriptObject;
import com.my.ui.BaseActivity;

/**
 * The in-app browser. Extras (or the query of the data Uri): "showUri", else "url", else the data
 * Uri itself; "title" (empty: the page's title); "is_need_finish" ("need": close after handing a
 * non-http link to another app). Pages reach the app through the "myObject" JavaScript interface.
 */
public class WebActivity extends BaseActivity {
    public static final String EXTRA_URI = "url";
    public static final String EXTRA_TITLE = "title";

    protected WebView mWebView;
    protected ProgressBar mProgressBar;
    protected String mUri;
    /**
     * Menu name the page chose through setMenu; null until then, which leaves the menu empty.
     */
    private String mMenu;
    private String isNeedFinish;
    /**
     * True when no title was given, so the page's own title is copied into the action bar.
     */
    private boolean isUseHtmlTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_web);
        mProgressBar = (ProgressBar) findViewById(R.id.web_progressbar);
        mWebView = (WebView) findViewById(R.id.web_webview);
        WebSettings settings = mWebView.getSettings();
        // JavaScript must be on for the page to reach the myObject bridge or run the onMenuClick
        // call.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        mWebView.addJavascriptInterface(new WebJavaScriptObject(this), "myObject");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // non-http links are handed to other apps
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    // Starting the intent throws when no app takes the scheme; the error is
                    // dropped and the link is still consumed by returning true.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        // Closing happens only after the other app was started, since a throw
                        // skips this step.
                        if ("need".equals(isNeedFinish)) {
                            finish();
                        }
                    } catch (Exception e) {
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A title starting with http becomes a blank, so an address never shows as the
                // screen's title; a null or empty title is passed on as is.
                if (isUseHtmlTitle && getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(!TextUtils.isEmpty(title) && title.startsWith("http") ? " " : title);
                }
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100; above 98 the bar is hidden, so a page at 99 or 100
                // counts as loaded.
                if (newProgress > 98) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        isNeedFinish = getEncoderData("is_need_finish");
        String title = getEncoderData(EXTRA_TITLE);
        // A missing or empty title starts the action bar blank until the page reports its own.
        isUseHtmlTitle = TextUtils.isEmpty(title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(isUseHtmlTitle ? " " : title);
        }
        mUri = getEncoderData("showUri");
        // An empty showUri falls back to url; the data Uri is used only when url yields null, not
        // when it is empty.
        if (TextUtils.isEmpty(mUri)) {
            mUri = getEncoderData(EXTRA_URI);
        }
        if (mUri == null) {
            mUri = getIntent().getDataString();
        }
        if (mUri == null) {
            return;
        }
        // The @appkey placeholder is replaced by the app's app_key string before loading.
        if (mUri.contains("@appkey")) {
            mUri = mUri.replace("@appkey", App.string("app_key"));
        }
        mWebView.loadUrl(mUri);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu, so the menu is rebuilt from mMenu every
        // time; an unknown name leaves icon at 0 and adds no item.
        menu.clear();
        int icon = 0;
        if ("share".equals(mMenu)) {
            icon = R.drawable.share_light;
        } else if ("more".equals(mMenu)) {
            icon = R.drawable.more_android_light;
        } else if ("camera".equals(mMenu)) {
            icon = R.drawable.camera_light;
        } else if ("send".equals(mMenu)) {
            icon = R.drawable.send_light;
        } else if ("search".equals(mMenu)) {
            icon = R.drawable.search_light;
        } else if ("help".equals(mMenu)) {
            icon = R.drawable.questions_light;
        } else if ("add".equals(mMenu)) {
            icon = R.drawable.add_light;
        }
        if (icon != 0) {
            menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "").setIcon(icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button keeps its default handling; any other item is the single page menu item.
        if (item.getItemId() == android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Calls the page's onMenuClick with the current menu name, for example
        // onMenuClick('share').
        mWebView.loadUrl("javascript:onMenuClick('" + mMenu + "')");
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the screen only once there is none.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The page's bridge: the app's JavaScriptObject plus the menu and action bar of this screen.
     */
    public class WebJavaScriptObject extends JavaScriptObject {

        public WebJavaScriptObject(Activity activity) {
            super(activity);
        }

        @JavascriptInterface
        @Override
        public void setMenu(final String menu) {
            // Bridge methods run on a WebView background thread, so the menu and bar changes are
            // posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMenu = menu;
                    invalidateOptionsMenu();
                }
            });
        }

        @JavascriptInterface
        @Override
        public void hideActionBar(final boolean isHide) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getSupportActionBar() == null) {
                        return;
                    }
                    if (isHide) {
                        getSupportActionBar().hide();
                    } else {
                        getSupportActionBar().show();
                    }
                }
            });
        }
    }
}
