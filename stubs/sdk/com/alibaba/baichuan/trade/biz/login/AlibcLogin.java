// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): the Taobao sign-in is not rebuilt; a
// login answers at once with a stand-in Taobao user, so the app's own login code runs.
package com.alibaba.baichuan.trade.biz.login;

import android.os.Handler;
import android.os.Looper;

import com.ali.auth.third.core.model.Session;

public class AlibcLogin {
    static final String STANDIN_OPEN_ID = "standin_taobao_openid";
    static final String STANDIN_NICK = "taobao_user";
    static final String STANDIN_AVATAR = "";

    private static final AlibcLogin INSTANCE = new AlibcLogin();

    private Session session = new Session();

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isLogin() {
        return session.openId != null;
    }

    /**
     * The logged-in user's session; its fields are null while nobody is logged in.
     */
    public synchronized Session getSession() {
        return session;
    }

    public void showLogin(final AlibcLoginCallback callback) {
        final Session user = new Session();
        user.openId = STANDIN_OPEN_ID;
        user.nick = STANDIN_NICK;
        user.avatarUrl = STANDIN_AVATAR;
        synchronized (this) {
            session = user;
        }
        post(() -> callback.onSuccess(0, user.openId, user.nick));
    }

    public void logout(final AlibcLoginCallback callback) {
        synchronized (this) {
            session = new Session();
        }
        post(() -> callback.onSuccess(0, null, null));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
