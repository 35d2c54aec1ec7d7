package com.lf.tools.share;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.lf.coupon.CouponApplication;
import com.lf.coupon.logic.account.TokenManager;
import com.my.m.user.UserManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/** What the sharing tests share: the app as the welcome screen leaves it, a user, the server. */
final class ShareTestSupport {

    private ShareTestSupport() {
    }

    /** The app after the welcome screen: SDKs started (privacy policy agreed), app marked started. */
    static Context startApp() {
        StubServer.ensureStarted();
        Context context = RuntimeEnvironment.getApplication();
        ((CouponApplication) context).initThirdSdk();
        ((CouponApplication) context).setAppStatus(1);
        org.robolectric.Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return context;
    }

    /** A new user logged in through the app's UserManager. */
    static void login(Context context) {
        UserManager um = UserManager.getInstance(context);
        boolean[] done = new boolean[1];
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                done[0] = true;
            }
        }, new IntentFilter(um.getRegistAndLoginAction()), Context.RECEIVER_NOT_EXPORTED);
        um.registAndLoginByVerifyToken("139" + String.format("%08d", new Random().nextInt(100000000)), "one-click-token");
        await(() -> done[0]);
        assertTrue(um.isLogin());
    }

    /** The user authorizes Taobao: signed in to Taobao, the OAuth page gives a code, the app gets the relation id. */
    static void authorizeTaobao(Context context) {
        boolean[] done = new boolean[1];
        AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int code, String openId, String nick) {
                done[0] = true;
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        await(() -> done[0]);
        TokenManager.getInstance(context).onGetCode("code-from-the-authorize-page");
        await(() -> !TextUtils.isEmpty(UserManager.getInstance(context).getUser().getRelation_id()));
    }

    /** One goods of a platform as /taobao/search.json gives it. */
    static JSONObject goods(String platform, int index) throws Exception {
        JSONObject reply = new JSONObject(read("/taobao/search.json?platform=" + platform + "&has_coupon=false&start_page=" + index + "&size=1"));
        JSONArray data = reply.getJSONArray("data");
        return data.getJSONObject(0);
    }

    /** A showing dialog of the app that holds the view, or null. */
    static android.app.Dialog dialogWith(int viewId) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) {
                return d;
            }
        }
        return null;
    }

    static String read(String path) throws Exception {
        try (InputStream in = new URL(StubServer.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String clipboard(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip() == null ? null : String.valueOf(cm.getPrimaryClip().getItemAt(0).getText());
    }

    /** Runs the main looper (and its clock) until done; the HTTP runs on worker threads. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no result in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
