package com.lf.coupon.logic.account;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.data.LocalConsts;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Exchanges the Taobao OAuth code for the access token through the app server (the app keeps no
 * client secret) and hands the token reply (access_token, refresh_token, expires_in,
 * re_expires_in) to TokenManager.onGetToken. A refused or failed exchange ends the authorization
 * as a failed code (TokenManager.onGetCodeFail).
 */
public class AccessTokenLoader extends NetLoader {

    private static AccessTokenLoader mInstance;

    public static AccessTokenLoader getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AccessTokenLoader(context.getApplicationContext());
        }
        return mInstance;
    }

    private AccessTokenLoader(Context context) {
        super(context);
    }

    /**
     * params: code, state and grant_type of the OAuth reply. May be called off the main thread;
     * the result is handled on the main thread.
     */
    public void loadToken(HashMap<String, String> params) {
        loadWithParams(new HashMap<String, String>(), params);
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/taobao/oauth/token";
        task.addPostParams("client_id", App.string("client_id"));
        task.addPostParams("redirect_uri", App.string("redirect_uri"));
        task.addPostParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(getContext(), task);
        return task;
    }

    @Override
    public String parse(String body, Object... args) {
        String result;
        try {
            JSONObject obj = new JSONObject(body);
            if (obj.has("access_token")) {
                TokenManager.getInstance(getContext()).onGetToken(body);
                return "OK";
            }
            result = obj.optString("error_description", obj.optString("message", body));
        } catch (Exception e) {
            e.printStackTrace();
            result = e.toString();
        }
        TokenManager.getInstance(getContext()).onGetCodeFail();
        return result;
    }

    @Override
    public void loadOnErr(int errorCode) {
        TokenManager.getInstance(getContext()).onGetCodeFail();
    }
}
