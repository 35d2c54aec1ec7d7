/*
 * Resolves a goods link to its item id by loading the link in an off-screen WebView with a desktop
 * Firefox user agent, JavaScript and DOM storage. Each navigation the page triggers is checked for
 * a non-empty "id" query parameter. The first one found is broadcast as goods_id under
 * PlugApplication.COUPON_ID_GET, limited to this package, and the activity then stops loading and
 * finishes. If no such navigation happens, the activity stays open until destroyed.
 */
package com.briroza.findplug;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import mobi.com.findcoupon_plug.R;

/**
 * 获取short url中的good_id
 */

public class GetGoodsIdActivity extends PlugBaseActivity {

    private WebView mWebView;
    private MyWebViewClient mMyWebViewClient = new MyWebViewClient();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_jump);
        String goods_link = getIntent().getStringExtra("goods_link");

        mWebView = new WebView(this);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.6; en-US; rv:1.9.2.9) Gecko/20100824 Firefox/3.6.9");
        mWebView.setWebViewClient(mMyWebViewClient);
        mWebView.loadUrl(goods_link);
    }

    @Override
    protected void onDestroy() {
        // Stops and destroys the WebView so page loading and its resources end with the activity.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String goods_id = uri.getQueryParameter("id");
            if (goods_id != null && goods_id.length() > 0) {
                Intent intent = new Intent();
                intent.setAction(PlugApplication.COUPON_ID_GET);
                // setPackage restricts delivery of the broadcast to receivers in this app.
                intent.setPackage(getPackageName());
                intent.putExtra("goods_id", goods_id);
                sendBroadcast(intent);
                mWebView.stopLoading();
                finish();
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

}
