/*
 * Checks UserManager's login lifecycle against the stub server under a plain Application, so no
 * app start-up work runs. Each step starts a request and waits for the broadcast UserManager sends
 * on that step's action. listen collects those intents in a list, and awaitOne registers the
 * receiver before starting, so the first intent can be returned. restartProcess nulls the
 * singleton so getInstance rebuilds it from what the app kept, as after a new process.
 */
package com.my.m.user;

import static com.lf.coupon.GoodsScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lf.app.App;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/**
 * The login state of UserManager through the app's user loaders against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserManagerTest {

    private Context mContext;
    private String mPhone;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        mContext = RuntimeEnvironment.getApplication();
        App.mContext = mContext;
        restartProcess();
        // A fresh phone per test: 139 plus eight zero-padded random digits.
        mPhone = "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    @Test
    public void loginAutoLoginAndLogout() throws Exception {
        UserManager um = UserManager.getInstance(mContext);
        assertFalse(um.isLogin());
        // With no kept user, autoLogin sends no request and returns false.
        assertFalse(um.autoLogin());

        Intent login = awaitOne(um.getRegistAndLoginAction(), () -> um.registAndLoginByVerifyToken(mPhone, "one-click-token"));
        // baseloader_status marks success; the message extra is shown as the failure text if it is
        // false.
        assertTrue(login.getStringExtra("message"), login.getBooleanExtra("baseloader_status", false));
        assertTrue(um.isLogin());
        String userId = um.getUser().getUser_id();
        assertEquals(mPhone, um.getUser().getPhone());

        // A new process keeps the user's data but is signed in only after the auto-login.
        restartProcess();
        UserManager again = UserManager.getInstance();
        assertFalse(again.isLogin());
        // The kept user id survives the restart, yet isLogin stays false until autoLogin
        // completes.
        assertEquals(userId, again.getUser().getUser_id());
        List<Intent> logins = listen(again.getLoginAction());
        // true means a request went out; its result arrives as a login-action broadcast.
        assertTrue(again.autoLogin());
        await(() -> !logins.isEmpty());
        assertTrue(logins.get(0).getBooleanExtra("baseloader_status", false));
        assertTrue(again.isLogin());
        assertFalse("no second request once signed in", again.autoLogin());

        List<Intent> logouts = listen(again.getActionLogout());
        again.logout();
        await(() -> !logouts.isEmpty());
        assertFalse(again.isLogin());
        // Logout clears the kept user, so the id reads null and a rebuilt singleton has nothing to
        // auto-login with.
        assertEquals(null, again.getUser().getUser_id());
        restartProcess();
        assertFalse("nothing kept after a logout", UserManager.getInstance().autoLogin());
    }

    @Test
    public void refusedAutoLoginLeavesSignedOut() throws Exception {
        UserManager um = UserManager.getInstance(mContext);
        awaitOne(um.getRegistAndLoginAction(), () -> um.registAndLoginByVerifyToken(mPhone, "one-click-token"));
        String userId = um.getUser().getUser_id();
        // Marks this user banned on the server; read drains the response, so the ban is in place
        // before the restart.
        read(StubServer.baseUrl() + "/stub/userBan.json?user_id=" + userId + "&banned=true");

        restartProcess();
        UserManager again = UserManager.getInstance();
        // autoLogin still sends, since the user is kept; the refusal arrives as a failed broadcast
        // whose message contains the ban text.
        Intent result = awaitOne(again.getLoginAction(), () -> assertTrue(again.autoLogin()));
        assertFalse(result.getBooleanExtra("baseloader_status", false));
        assertTrue(result.getStringExtra("message").contains("禁止登陆"));
        assertFalse(again.isLogin());
    }

    /** A new process: the singleton is built again from what the app kept. */
    private static void restartProcess() throws Exception {
        Field f = UserManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Registers before running start, so a broadcast sent during start is still caught.
     */
    private Intent awaitOne(String action, Runnable start) {
        List<Intent> received = listen(action);
        start.run();
        await(() -> !received.isEmpty());
        return received.get(0);
    }

    private List<Intent> listen(String action) {
        final List<Intent> received = new ArrayList<>();
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from within the app.
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        return received;
    }

    /**
     * Used only for the request's effect on the server; the response body is read to the end and
     * discarded.
     */
    private static void read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            while (in.read() >= 0) {
                // drain
            }
        }
    }
}
