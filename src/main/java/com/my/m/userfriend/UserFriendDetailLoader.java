/*
 * Fetches the current user's friend summary and keeps only the invite code from it.
 * initDownloadTask builds the request with the app key, method=detail and the shared cookie file,
 * adding them with addParams rather than the addPostParams of the cash-out loader. parse stores
 * data.code and returns "OK", or returns the server message or the exception text. release() drops
 * both the code and the singleton.
 */
package com.my.m.userfriend;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.my.m.R;

import java.io.File;

import org.json.JSONObject;

/**
 * Singleton loader of the current user's friend summary (userFriend.json, method detail). A
 * successful parse keeps the user's own invite code, which getCode() returns until release().
 */
public class UserFriendDetailLoader extends NetLoader {
    private static UserFriendDetailLoader mInstance;

    public static UserFriendDetailLoader getInstance() {
        if (mInstance == null) {
            mInstance = new UserFriendDetailLoader(App.mContext);
        }
        return mInstance;
    }

    /**
     * Null until a successful parse, and null again after release().
     */
    private String mCode;

    public UserFriendDetailLoader(Context context) {
        super(context);
    }

    @Override
    public String parse(String source, Object... args) {
        String message;
        try {
            JSONObject json = new JSONObject(source);
            if ("ok".equals(json.getString("status"))) {
                // optString with a null fallback keeps mCode null when data has no code. A failed
                // or unparsable reply never reaches this line, so it leaves the previous code in
                // place.
                mCode = json.getJSONObject("data").optString("code", null);
                message = "OK";
            } else {
                message = json.getString("message");
            }
        } catch (Exception e) {
            message = e.toString();
            e.printStackTrace();
        }
        return message;
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadTask = new DownloadCheckTask();
        downloadTask.mIsSimple = true;
        downloadTask.mUrl = App.mContext.getString(R.string.app_absolute_host) + "/userFriend.json";
        LoadUtils.addUniversalParam(App.mContext, downloadTask);
        downloadTask.addParams("appKey", App.mContext.getString(R.string.app_key));
        downloadTask.addParams("method", "detail");
        downloadTask.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        downloadTask.cookieStatus = 2;
        return downloadTask;
    }

    public String getCode() {
        return mCode;
    }

    @Override
    public void release() {
        super.release();
        mCode = null;
        // With the static instance cleared, the next getInstance() builds a fresh loader whose
        // code is null until it loads again.
        mInstance = null;
    }
}
