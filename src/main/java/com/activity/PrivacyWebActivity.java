/*
 * Hosts a WebView page whose address and title come from the launching intent, either from the
 * query of its data uri or from its string extras. onCreate configures the WebView and installs a
 * client that hands non-web links to other apps. It also installs a chrome client that drives the
 * progress bar and, optionally, the toolbar title, and then resolves the address and loads it. The
 * toolbar's home item closes the activity, other menu items are forwarded to the page's
 * onMenuClick script, and back steps through the page history before leaving.
 */
package com.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lf.app.App;
import com.lf.base.R;

public class PrivacyWebActivity extends AppCompatActivity {
    /**
     * Read from the "is_need_finish" key; only the value "need" makes the activity finish after
     * handing a link to another app.
     */
    public String isNeedFinish;
    public String mUri;
    public ProgressBar mProgressBar;
    protected WebView mWebView;
    /**
     * Chooses which single icon onPrepareOptionsMenu shows, and is passed as the argument of the
     * page's onMenuClick call.
     */
    String mMenu;
    public static final String EXTRA_URI = "url";
    public static final String EXTRA_TITLE = "title";
    /**
     * Set when the intent supplies no title, so the page's own title is shown in the toolbar
     * instead.
     */
    public boolean isUseHtmlTitle = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.base_activity_web);
        setSupportActionBar((androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar));
        // If getSupportActionBar() returns null, the resulting exception is caught and the screen
        // opens without an up arrow.
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }

        mProgressBar = (ProgressBar) findViewById(R.id.web_progressbar);
        Log.i("ccc", "PrivacyWebActivity   onCreate");

        mWebView = (WebView) findViewById(R.id.web_webview);
        // DOM storage lets pages use localStorage; wide viewport together with overview mode fits
        // the page width to the screen.
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        mWebView.getSettings().setJavaScriptEnabled(true);

        // setMixedContentMode exists from API 21; on those versions, http resources inside an
        // https page are blocked.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        mWebView.getSettings().setDefaultTextEncodingName("utf-8");

        // 0 is a fully transparent colour, so the layout behind the WebView shows through until
        // the page paints.
        mWebView.setBackgroundColor(0);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // non-http schemes are handed to other apps
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        PrivacyWebActivity.this.startActivity(intent);
                        // Finishing happens only after startActivity succeeds; if no app handles
                        // the scheme, the exception skips it.
                        if (!TextUtils.isEmpty(isNeedFinish) && isNeedFinish.equals("need")) {
                            PrivacyWebActivity.this.finish();
                        }
                    } catch (Exception e) {
                    }
                    // Returning true for every non-http url, even when the handoff fails, keeps
                    // the WebView from trying to load it itself.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

        });
        mWebView.setWebChromeClient(new WebChromeClient() {

                                       @Override
                                       public void onReceivedTitle(WebView view, String title) {
                                           if (isUseHtmlTitle) {
                                               // Titles starting with "http" are replaced by a
                                               // single space, so the toolbar never shows an
                                               // address-like title.
                                               if (!TextUtils.isEmpty(title) && title.startsWith("http")) {
                                                   title = " ";
                                               }
                                               if (getSupportActionBar() != null) {
                                                   getSupportActionBar().setTitle(title);
                                               }
                                           }
                                           super.onReceivedTitle(view, title);
                                       }

                                       @Override
                                       public void onProgressChanged(WebView view, int newProgress) {
                                           // The bar is hidden once progress passes 98, so it
                                           // disappears at 99 or 100 and reappears for any later
                                           // load below that.
                                           if (newProgress > 98) {
                                               mProgressBar.setVisibility(View.GONE);
                                           } else {
                                               mProgressBar.setVisibility(View.VISIBLE);
                                               mProgressBar.setProgress(newProgress);
                                           }
                                           super.onProgressChanged(view, newProgress);
                                       }
                                   }
        );
        // These keys are read after both clients are installed and before the load, so the flags
        // they set are in place for the first callbacks.
        isNeedFinish = getEncoderData("is_need_finish");
        String title = getEncoderData(EXTRA_TITLE);
        // With no title given, the toolbar starts as a single space until the page title arrives
        // through onReceivedTitle.
        if (TextUtils.isEmpty(title)) {
            isUseHtmlTitle = true;
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(" ");
            }
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
            }
        }
        // The address is looked up under "showUri" first, then under "url", and, when that yields
        // null, taken from the intent's raw data string.
        mUri = getEncoderData("showUri");
        if (TextUtils.isEmpty(mUri)) {
            mUri = getEncoderData(EXTRA_URI);
        }
        if (mUri == null) {
            mUri = getIntent().getDataString();
        }
        // The literal "@appkey" in the address is replaced by the app_key string resource, so
        // "...?k=@appkey" becomes "...?k=" followed by that key.
        if (mUri.contains("@appkey")) {
            mUri = mUri.replace("@appkey", App.string("app_key"));
        }
        mWebView.loadUrl(mUri);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            // finishAfterTransition exists from API 21 and lets an exit transition run; older
            // versions simply finish.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
            return true;
        }
        // Any other item calls the page script onMenuClick with mMenu, quoted as a JavaScript
        // string.
        mWebView.loadUrl("javascript:onMenuClick('" + this.mMenu + "')");
        return true;
    }

    /**
     * Reads a value from the intent's data uri query, or from the intent extras when there is no data uri.
     */
    public String getEncoderData(String key) {
        String value = null;
        // Because the data uri takes precedence, a key present only in the extras reads as null
        // whenever a data uri is set; getQueryParameter returns the decoded value, or null if the
        // key is absent.
        if (this.getIntent().getData() == null) {
            if (this.getIntent().getStringExtra(key) != null) {
                value = this.getIntent().getStringExtra(key);
            }
        } else {
            Uri data = this.getIntent().getData();
            value = data.getQueryParameter(key);
        }
        return value;
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time it is prepared, so at most one icon item is present; an
        // unrecognised or null mMenu leaves it empty.
        menu.clear();
        if ("share".equals(this.mMenu)) {
            menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "").setIcon(R.drawable.share_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else if ("more".equals(this.mMenu)) {
            menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "").setIcon(R.drawable.more_android_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else if ("camera".equals(this.mMenu)) {
            menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "").setIcon(R.drawable.camera_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else if ("send".equals(this.mMenu)) {
            menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "").setIcon(R.drawable.send_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else if ("search".equals(this.mMenu)) {
            menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "").setIcon(R.drawable.search_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else if ("help".equals(this.mMenu)) {
            menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "").setIcon(R.drawable.questions_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else if ("add".equals(this.mMenu)) {
            menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "").setIcon(R.drawable.add_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back first walks through the WebView history and leaves the activity only when no
        // earlier page remains.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }


}
