/*
 * Exposes methods to JavaScript in a WebView, turning page calls into intents. Three methods send
 * broadcasts limited to this app's own package, and one opens a VIEW activity for a URL. Every
 * method becomes a no-op once setIsAlive(false) is called, and showHtmlSource is further gated by
 * mNeedSendHtml and the platform version.
 */
package com.lf.coupon;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import java.util.Arrays;
import java.util.List;

public class JavaScriptObject
{

    private Context mContext;
    /**
     * Defaults to true; only the two-argument constructor can turn HTML forwarding off.
     */
    private boolean mNeedSendHtml = true;
    public static final String BROADCAST_HTML_SOURCE = "COM.LF.MM.CONTROL.TASK.TOOL_BROADCAST_HTML_SOURCE";
    public static final String BROADCAST_RECEIVE_COUPON = "BROADCAST_RECEIVE_COUPON";
    /**
     * The owner clears this to silence the bridge without detaching it from the WebView.
     */
    private boolean isAlive = true;

    public JavaScriptObject(Context mContext)
    {
        this.mContext = mContext;
    }
    public JavaScriptObject(Context mContext, boolean needsendhtml)
    {
        this.mContext = mContext;
        this.mNeedSendHtml = needsendhtml;
    }

    public void setIsAlive(boolean alive)
    {
        isAlive = alive;
    }

    @JavascriptInterface
    public void execSendBroadCast(String action, String params)
    {
        if (TextUtils.isEmpty(action))
        {
            return;
        }
        if (!isAlive)
        {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        // Limits delivery to receivers inside this app, whatever action the page names.
        intent.setPackage(mContext.getPackageName());
        try
        {
            if (!TextUtils.isEmpty(params))
            {
                // Expects "key:value" pairs separated by commas, so "id:7,type:a" adds the extras
                // id="7" and type="a". A pair without ":" throws, which stops parsing, but the
                // broadcast is still sent with the extras added so far. In "a:b:c", only "b" is
                // kept as the value.
                List<String> keyvalues = Arrays.asList(params.split(","));
                for (String s : keyvalues)
                {
                    String[] keyvalue = s.split(":");
                    intent.putExtra(keyvalue[0], keyvalue[1]);
                }
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        mContext.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void execOpenActivity(String url)
    {
        if (!isAlive)
        {
            return;
        }
        if (TextUtils.isEmpty(url))
        {
            return;
        }
        // Any URI the page supplies is handed to whichever activity handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void showHtmlSource(String html)
    {
        // Returns on API 24 and later before any other check, so HTML is forwarded only on older
        // versions.
        if (Build.VERSION.SDK_INT >= 24) return;
        if (!isAlive)
        {
            return;
        }
        if (!mNeedSendHtml)
        {
            return;
        }
        Intent intent = new Intent(BROADCAST_HTML_SOURCE);
        // The action string doubles as the extra key, so receivers read the HTML with
        // BROADCAST_HTML_SOURCE.
        intent.putExtra(BROADCAST_HTML_SOURCE, html);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void receiveCoupon()
    {
        if (!isAlive)
            return;
        // Carries no extras; receivers react to the action alone.
        Intent intent = new Intent(BROADCAST_RECEIVE_COUPON);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }


}
