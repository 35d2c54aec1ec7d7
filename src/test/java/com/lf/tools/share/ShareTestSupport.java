package com.lf.tools.share;

import static com.lf.coupon.GoodsScreens.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.lf.coupon.CouponApplication;
import com.lf.coupon.logic.account.TokenManager;
import com.my.m.user.UserManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import stub.server.StubServer;

/** What the sharing tests share: the app as the welcome screen leaves it, a user, the server. */
public final class ShareTestSupport {

    private ShareTestSupport() {
    }

    /** The app's singletons that keep a user, a context or loaded data from an earlier test. */
    private static final String[] SINGLETONS = {
            "com.my.m.user.UserManager",
            "com.my.m.userfriend.UserFriendCodeLoader",
            "com.lf.coupon.logic.account.TokenManager",
            "com.lf.coupon.logic.account.AccessTokenLoader",
            "com.lf.tools.share.ShareManager",
            "com.lf.tools.share.ShortUrlLoader",
            "com.lf.coupon.logic.goods.SpecialUrlLoader",
            "com.lf.coupon.logic.goods.share.TaoKouLingLoader",
            "com.lf.coupon.logic.goods.ClipboardSearchLoader",
            "com.lf.coupon.logic.goods.PddGoodsSortFenyeLoader",
            "com.lf.coupon.logic.goods.JDGoodsSortFenyeLoader",
            "com.zc.coupon.zc.ZcInfoFenYeLoader",
            "com.zc.coupon.zc.loader.LabelLoader",
            "com.zc.coupon.zc.loader.TeamInfoLoader",
    };

    /**
     * The app after the welcome screen: SDKs started (privacy policy agreed), app marked started,
     * no one signed in, storage permission granted, a gallery to save pictures in.
     */
    public static Context startApp() throws Exception {
        StubServer.ensureStarted();
        for (String name : SINGLETONS) {
            for (java.lang.reflect.Field f : Class.forName(name).getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType().getName().equals(name)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        AlibcLogin.getInstance().logout(new com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback() {
            @Override
            public void onSuccess(int code, String openId, String nick) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        com.lf.app.App.mContext = context;
        ((CouponApplication) context).initThirdSdk();
        ((CouponApplication) context).setAppStatus(1);
        org.robolectric.Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return context;
    }

    /** How many registered receivers listen for the action. */
    public static int listening(String action) {
        int n = 0;
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            n += w.intentFilter.hasAction(action) ? 1 : 0;
        }
        return n;
    }

    /** A new user logged in through the app's UserManager. */
    public static void login(Context context) {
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

    /**
     * The user authorizes Taobao as the app asks (TokenManager.getToken: Taobao sign-in, then the
     * authorize page); the page hands back a code and the app gets the relation id.
     */
    public static void authorizeTaobao(Context context) {
        TokenManager.getInstance(context).getToken(context, "rid");
        // the authorize page opens and hands back a code
        Intent[] page = new Intent[1];
        await(() -> (page[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        org.junit.Assert.assertEquals("com.lf.coupon.activity.AliWebViewActivity", page[0].getComponent().getClassName());
        TokenManager.getInstance(context).onGetCode("code-from-the-authorize-page");
        await(() -> !TextUtils.isEmpty(UserManager.getInstance(context).getUser().getRelation_id())
                && !TextUtils.isEmpty(UserManager.getInstance(context).getUser().getTaobao_id()));
    }

    /**
     * The user unbinds the Taobao account again: the stand-in Taobao sign-in is one account for
     * everybody, and the app lets one Taobao account belong to one user only.
     */
    public static void releaseTaobao(Context context) {
        UserManager um = UserManager.getInstance(context);
        if (um.isLogin() && !TextUtils.isEmpty(um.getUser().getTaobao_id())) {
            um.unBindTaoBao();
            await(() -> TextUtils.isEmpty(um.getUser().getTaobao_id()));
        }
    }

    /** One goods of a platform as /taobao/search.json gives it. */
    public static JSONObject goods(String platform, int index) throws Exception {
        JSONObject reply = new JSONObject(read("/taobao/search.json?platform=" + platform + "&has_coupon=false&start_page=" + index + "&size=1"));
        JSONArray data = reply.getJSONArray("data");
        return data.getJSONObject(0);
    }

    /** A showing dialog of the app that holds the view, or null. */
    public static android.app.Dialog dialogWith(int viewId) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) {
                return d;
            }
        }
        return null;
    }

    public static String read(String path) throws Exception {
        try (InputStream in = new URL(StubServer.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static String clipboard(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip() == null ? null : String.valueOf(cm.getPrimaryClip().getItemAt(0).getText());
    }
}
