// Stand-in for the QQ open SDK (com.tencent.tauth): the QQ sign-in is not rebuilt; a login
// answers at once with a stand-in QQ user, so the app's own login code runs.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final String STANDIN_OPEN_ID = "standin_qq_openid";
    private static final String STANDIN_ACCESS_TOKEN = "standin_qq_access_token";

    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        token.setOpenId(STANDIN_OPEN_ID);
        token.setAccessToken(STANDIN_ACCESS_TOKEN);
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", STANDIN_OPEN_ID);
            response.put("access_token", STANDIN_ACCESS_TOKEN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(response));
        return 0;
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null);
    }
}
