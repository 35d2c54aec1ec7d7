// Stand-in for the QQ open SDK (com.tencent.connect): the profile of the logged-in QQ user, a
// stand-in profile here.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the QQ SDK, which asks QQ's server for the profile, this stub answers with a fixed one:
 * ret 0, nickname qq_user.
 */
public class UserInfo {
    private static final int ERR_NOT_LOGGED_IN = -1;

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (token == null || !token.isSessionValid()) {
            main.post(() -> listener.onError(new UiError(ERR_NOT_LOGGED_IN, "not logged in", null)));
            return;
        }
        final JSONObject profile = new JSONObject();
        try {
            profile.put("ret", 0);
            profile.put("nickname", "qq_user");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> listener.onComplete(profile));
    }
}
