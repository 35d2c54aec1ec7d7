/*
 * Holds the setup and helpers that AccountTest and other tests share. start brings up StubServer,
 * marks the application as started and sets the static instance fields of every class in
 * SINGLETONS to null, so no singleton keeps an earlier test's context. login registers a random
 * phone through UserManager and waits for the login broadcast through listen, while server,
 * otherUser and otherUserCall talk to the stub server over plain HTTP, the last two for a second
 * user with its own session cookie. newPhone and orderNum supply random values, so the users and
 * orders of different tests do not collide on the server.
 */
package com.lf.coupon;

import static com.lf.coupon.GoodsScreens.await;
import static org.junit.Assert.fail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lf.app.App;
import com.my.m.user.UserManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import stub.server.StubServer;

/**
 * What the account tests share: the stand-in server, a fresh logged-in user, waiting for the
 * loaders' broadcasts and the server's stand-in hooks.
 */
final class AccountTestSupport {

    /**
     * Holds only static helpers; it is never instantiated.
     */
    private AccountTestSupport() {
    }

    /**
     * Must run before anything else in a test: it resets the singletons and returns the
     * application as the test's context.
     */
    static Context start() throws Exception {
        StubServer.ensureStarted();
        Context c = RuntimeEnvironment.getApplication();
        // The app's static context is pointed at this test's application before any screen reads
        // it.
        App.mContext = c;
        // what the welcome screen does before any other screen opens
        ((CouponApplication) c).setAppStatus(CouponApplication.STATUS_NORMAL);
        // the app's singletons of an earlier test hold that test's context
        for (String name : SINGLETONS) {
            // Only static fields whose declared type is exactly the listed class are cleared,
            // namely the singleton's own instance field; fields typed as an interface or as
            // another class are left alone.
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType().getName().equals(name)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        return c;
    }

    /**
     * Fully qualified names of the classes whose singleton instance start resets; Class.forName
     * throws for a name that cannot be loaded, so each entry must name a class present in the app.
     */
    private static final String[] SINGLETONS = {
            "com.my.m.user.UserManager",
            "com.lf.coupon.logic.money.IncomeLoader",
            "com.lf.coupon.logic.money.IncomeDetailLoader",
            "com.lf.coupon.logic.rebate.RebateRecordFenYeLoader",
            "com.lf.coupon.logic.rebate.ApplyRebateLoader",
            "com.lf.coupon.logic.rebate.DelRebateLoader",
            "com.lf.coupon.logic.goods.ShareRewardOrderLoader",
            "com.lf.coupon.logic.goods.UnderLineLoader",
            "com.lf.coupon.logic.account.TokenManager",
            "com.lf.coupon.logic.account.AccessTokenLoader",
            "com.lf.coupon.logic.account.AccountLoader",
            "com.lf.coupon.logic.account.BindInviteCodeLoader",
            "com.lf.coupon.TbLoginManager",
            "com.lf.exchange.tool.ExchangeGoodsLoader",
            "com.lf.exchange.tool.ExchangeGoodsDetailLoader",
            "com.lf.exchange.tool.ExchangeLoader",
            "com.lf.exchange.tool.ExchangeHistoryLoader",
            "com.my.m.exchange.ExchangeAddLoader",
            "com.my.m.userfriend.UserFriendCodeLoader",
            "com.my.m.userfriend.UserFriendListLoader",
            "com.my.m.userfriend.UserFriendDetailLoader",
            "com.zc.coupon.zc.loader.TeamInfoLoader",
            "com.zc.coupon.zc.loader.TeamMemberLoader",
            "com.zc.coupon.zc.loader.RebateTeamLoader",
            "com.zc.coupon.zc.loader.BindWxLoader",
    };

    static String newPhone() {
        // "137" followed by eight zero-padded digits: nextInt returning 4521 gives "13700004521",
        // always eleven characters.
        return "137" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** Registers and logs in a new phone user through the app's loader; returns its phone. */
    static String login(Context c) {
        String phone = newPhone();
        List<Intent> got = listen(c, UserManager.getInstance(c).getRegistAndLoginAction());
        // a few tries: while another test JVM hands the server's port over, a request can fail
        for (int i = 0; i < 3 && !UserManager.getInstance(c).isLogin(); i++) {
            // Each try clears the list, so the wait below sees only this try's broadcast.
            got.clear();
            UserManager.getInstance(c).registAndLoginByVerifyToken(phone, "one-click-token");
            // The broadcast comes both when the login succeeds and when it is refused; isLogin
            // then tells which.
            await(() -> !got.isEmpty());
            if (!UserManager.getInstance(c).isLogin()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        if (!UserManager.getInstance(c).isLogin()) {
            // Reached only after three refused tries; the message comes from the last try's
            // broadcast.
            fail("login refused: " + got.get(0).getStringExtra("message"));
        }
        return phone;
    }

    /**
     * The returned list grows only while the main looper runs, since the receiver adds to it
     * there, so callers poll it inside await; the receiver is never unregistered.
     */
    static List<Intent> listen(Context c, String action) {
        final List<Intent> received = new ArrayList<>();
        c.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        return received;
    }

    /** A GET on the stand-in server (its /stub hooks); the parsed reply. */
    static JSONObject server(String pathAndQuery) throws Exception {
        // Reads the whole body as UTF-8 and parses it as a JSON object; a body that is not JSON
        // throws.
        try (InputStream in = new URL(StubServer.baseUrl() + pathAndQuery).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A purchase of the user, settled: its rebate becomes income. */
    static void settledOrder(String userId, String orderNum, double rebate) throws Exception {
        // Adds the order first: the settle call names it by order number, so the two calls must
        // run in this order.
        server("/stub/addOrder.json?user_id=" + userId + "&order_num=" + orderNum
                + "&goods_name=goods" + orderNum + "&goods_price=100&rebate_money=" + rebate);
        server("/stub/settleOrder.json?order_num=" + orderNum);
    }

    /**
     * Another user of the app (on another phone), through the server directly: {user id, session
     * cookie, invite code}.
     */
    static String[] otherUser() throws Exception {
        // Registers a second user through its own connection, leaving UserManager's logged-in user
        // untouched.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(StubServer.baseUrl()
                + "/account/userRegisterAndLogin.json?phone=" + newPhone() + "&verifyToken=t").openConnection();
        // Keeps only the cookie's name=value part, the text before the first ';'.
        String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        String id = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("data").getString("user_id");
        // Returns {user id, cookie, invite code}; the code is taken from the message field of
        // /userCode.json, asked for with the new cookie.
        return new String[]{id, cookie, otherUserCall(cookie, "/userCode.json").getString("message")};
    }

    static JSONObject otherUserCall(String cookie, String pathAndQuery) throws Exception {
        // Sends the given cookie, so the server takes the request as that user's.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(StubServer.baseUrl() + pathAndQuery).openConnection();
        c.setRequestProperty("Cookie", cookie);
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Another user who binds the invite code; returns that user's id. */
    static String otherUserBinds(String inviteCode) throws Exception {
        String[] other = otherUser();
        // Adds the friend with the other user's cookie, so that user becomes the one who binds the
        // code.
        otherUserCall(other[1], "/taobao/userFriend.json?method=friendAdd&code=" + inviteCode);
        return other[0];
    }

    static String orderNum() {
        // "20" followed by the last 14 digits, zero-padded: a random long of 123456789012345678
        // gives "2056789012345678", sixteen characters.
        return "20" + String.format("%014d", Math.abs(new Random().nextLong()) % 100000000000000L);
    }
}
