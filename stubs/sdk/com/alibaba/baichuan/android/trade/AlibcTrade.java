// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): opens a Taobao page and no more. With a
// WebView the page loads in it through the caller's clients; without one it goes to the Taobao app
// when that is installed and a native open is asked for, else to whatever shows web pages.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {
    private static final String TAOBAO_PACKAGE = "com.taobao.taobao";
    private static final int OPEN_FAILED = -1;

    public static int openByUrl(Activity activity, String identity, String url, WebView webView,
                                WebViewClient webViewClient, WebChromeClient webChromeClient,
                                AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                                Map<String, String> trackParams, AlibcTradeCallback callback) {
        // identity, taokeParams and trackParams are dropped here; the SDK uses the affiliate
        // params to tag the page it opens.
        return open(activity, url, webView, webViewClient, webChromeClient, showParams, callback);
    }

    public static int openByBizCode(Activity activity, AlibcDetailPage page, WebView webView,
                                    WebViewClient webViewClient, WebChromeClient webChromeClient,
                                    String bizCode, AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                                    Map<String, String> trackParams, AlibcTradeCallback callback) {
        return open(activity, page.getUrl(), webView, webViewClient, webChromeClient, showParams, callback);
    }

    private static int open(Activity activity, String url, WebView webView, WebViewClient webViewClient,
                            WebChromeClient webChromeClient, AlibcShowParams showParams,
                            AlibcTradeCallback callback) {
        if (url == null || url.isEmpty()) {
            fail(callback, "no page to open");
            return OPEN_FAILED;
        }
        if (webView != null) {
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
            webView.loadUrl(url);
            return 0;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (showParams != null && showParams.getOpenType() == OpenType.Native
                && activity.getPackageManager().getLaunchIntentForPackage(TAOBAO_PACKAGE) != null) {
            intent.setPackage(TAOBAO_PACKAGE);
        }
        try {
            // This stub never calls callback.onTradeSuccess, which the SDK calls after a trade.
            activity.startActivity(intent);
            return 0;
        } catch (ActivityNotFoundException e) {
            fail(callback, "no app opens " + url);
            return OPEN_FAILED;
        }
    }

    private static void fail(final AlibcTradeCallback callback, final String msg) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(OPEN_FAILED, msg));
    }
}
