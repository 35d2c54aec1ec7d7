// Stand-in for JVerification (cn.jiguang.verifysdk.api): the carrier's one-click phone login is
// not rebuilt. Once started, the stand-in takes the login at once and hands out stand-in tokens
// (code 6000 for a login token, 2000 for a token), so the app's own login code runs.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

public class JVerificationInterface {
    private static final int CODE_INIT_OK = 0;
    private static final int CODE_LOGIN_OK = 6000;
    private static final int CODE_LOGIN_FAILED = 6001;
    private static final int CODE_TOKEN_OK = 2000;
    private static final int CODE_TOKEN_FAILED = 2001;
    private static final String OPERATOR = "standin";

    private static final AtomicInteger TOKENS = new AtomicInteger();
    private static volatile boolean initialized;
    private static JVerifyUIConfig uiConfig;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context, int timeout, final RequestCallback<String> callback) {
        initialized = true;
        post(() -> callback.onResult(CODE_INIT_OK, "init success"));
    }

    /**
     * One-click login is possible once the SDK has been started.
     */
    public static boolean checkVerifyEnable(Context context) {
        return initialized;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        uiConfig = config;
    }

    public static void loginAuth(Context context, final VerifyListener listener) {
        if (!initialized) {
            post(() -> listener.onResult(CODE_LOGIN_FAILED, "not initialized", OPERATOR));
            return;
        }
        final String token = "standin_login_token_" + TOKENS.incrementAndGet();
        post(() -> listener.onResult(CODE_LOGIN_OK, token, OPERATOR));
    }

    public static void getToken(Context context, int timeout, final VerifyListener listener) {
        if (!initialized) {
            post(() -> listener.onResult(CODE_TOKEN_FAILED, "not initialized", OPERATOR));
            return;
        }
        final String token = "standin_token_" + TOKENS.incrementAndGet();
        post(() -> listener.onResult(CODE_TOKEN_OK, token, OPERATOR));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
