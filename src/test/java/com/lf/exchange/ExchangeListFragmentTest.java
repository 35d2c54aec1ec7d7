/*
 * Robolectric tests that drive the exchange history list and the exchange tabs against StubServer.
 * setUp starts the server and points App at the test application. It also clears the UserManager
 * singleton and resets the shared history loader to pages of 8, so each test begins with a new
 * user and an empty list. The paging test builds nine history entries from one settled order and
 * nine withdrawals. It then makes page two fail by banning the user and retries it through the
 * footer. The helpers show a list for a user, sign a random user in, post a withdrawal with the
 * session cookie, and fetch server paths.
 */
package com.lf.exchange;

import static com.lf.coupon.GoodsScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.lf.app.App;
import com.lf.base.R;
import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.exchange.tool.ExchangeGoodsLoader;
import com.lf.exchange.tool.ExchangeHistoryLoader;
import com.lf.view.tools.RVLoadModule;
import com.my.m.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.Random;

import stub.server.StubServer;

/**
 * The paged list framework (SimpleFenYeFragment3 with its modules and footer) through the app's
 * exchange history list against the stand-in server, and the exchange tabs taken off the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExchangeListFragmentTest {

    /** The app's list; it only hands out its footer. */
    public static class Probe extends ExchangeListFragment {
        /**
         * Exposes the list's load module, so tests can read the footer's child views and tap it.
         */
        RVLoadModule footer() {
            return getLoadModule();
        }
    }

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        mContext = RuntimeEnvironment.getApplication();
        App.mContext = mContext;
        // Nulls the cached UserManager through reflection, so getInstance builds a fresh manager
        // instead of reusing one that an earlier test signed in.
        Field f = UserManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        // The history loader is a shared instance too. release drops earlier tests' pages, and 8
        // per page makes nine entries span two pages: 8, then 1.
        ExchangeHistoryLoader.getInstance(mContext).release();
        ExchangeHistoryLoader.getInstance(mContext).setPageCount(8);
    }

    @Test
    public void twoPagesWithAFailedPageRetriedByATapOnTheFooter() throws Exception {
        String userId = login();
        // The order number is the user id plus "01", so it is unique per user. Settling it must
        // come before the withdrawals, whose helper asserts an "ok" reply.
        read("/stub/addOrder.json?order_num=" + userId + "01&rebate_money=300&goods_price=600&user_id=" + userId);
        read("/stub/settleOrder.json?order_num=" + userId + "01");
        for (int i = 0; i < 9; i++) {
            withdraw();
        }
        Probe list = show(userId);
        // A full first page of 8 leaves the footer in its loading state, since a further page may
        // exist.
        await(() -> list.getItemCounts() == 8);
        assertEquals("more to load", View.VISIBLE, footerView(list, R.id.load_progress_loading));

        // With the user banned, the page-two request made by onLoad fails. The 8 loaded items
        // stay, and the footer turns to its failed text.
        read("/stub/userBan.json?banned=true&user_id=" + userId);
        list.onLoad();
        await(() -> footerView(list, R.id.load_text_load_failed) == View.VISIBLE);
        assertEquals(8, list.getItemCounts());

        read("/stub/userBan.json?banned=false&user_id=" + userId);
        // After unbanning, a tap on the footer retries page two. Its single entry brings the count
        // to 9, and the footer switches to load-over and hides the failed text.
        list.footer().onItemClick(list.footer().getView(), null);
        await(() -> list.getItemCounts() == 9);
        assertEquals("all loaded", View.VISIBLE, footerView(list, R.id.load_text_load_over));
        assertEquals(View.GONE, footerView(list, R.id.load_text_load_failed));
    }

    @Test
    public void anEmptyHistoryFillsTheListWithTheNoDataFooter() throws Exception {
        // A new user has no exchanges, so the footer shows no-data and is stretched to
        // MATCH_PARENT to fill the empty list.
        Probe list = show(login());
        await(() -> footerView(list, R.id.load_no_data) == View.VISIBLE);
        assertEquals(0, list.getItemCounts());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, list.footer().getView().getLayoutParams().height);
    }

    /** The exchange tabs stop listening for the goods list once they are taken off the screen. */
    @Test
    public void theExchangeTabsStopListeningForTheGoodsListWhenRemoved() {
        login();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExchangeFragment tabs = new ExchangeFragment();
        // Both commitNow calls run the fragment's attach and removal synchronously. After that, no
        // registered receiver may still filter the goods loader's action.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
        activity.getSupportFragmentManager().beginTransaction().remove(tabs).commitNow();
        String action = ExchangeGoodsLoader.getInstance(mContext).getAction();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(w.intentFilter.hasAction(action));
        }
    }

    private Probe show(String userId) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Probe list = new Probe();
        LoadParam loadParam = new LoadParam();
        loadParam.addParams("user_id", userId);
        // The user id is set before the commit, which runs the fragment's creation at once.
        list.setLoadParam(loadParam);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        return list;
    }

    private static int footerView(Probe list, int id) {
        // Throws NullPointerException if the footer view has no child with that id.
        return list.footer().getView().findViewById(id).getVisibility();
    }

    /** A new user, signed in through the app's UserManager (its session cookie is kept). */
    private String login() {
        final UserManager um = UserManager.getInstance(mContext);
        // A one-element array, because the anonymous receiver can only capture effectively final
        // locals.
        final boolean[] done = new boolean[1];
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0] = true;
            }
        }, new IntentFilter(um.getRegistAndLoginAction()), Context.RECEIVER_NOT_EXPORTED);
        // Builds "139" plus eight zero-padded random digits, so each test gets a different
        // 11-digit number; nextInt giving 4217 yields 13900004217.
        um.registAndLoginByVerifyToken("139" + String.format("%08d", new Random().nextInt(100000000)), "one-click-token");
        await(() -> done[0]);
        assertTrue(um.isLogin());
        return um.getUser().getUser_id();
    }

    /** A 30 yuan Alipay withdrawal of the signed-in user. */
    private void withdraw() throws Exception {
        DownloadTask task = new DownloadTask();
        task.mUrl = StubServer.baseUrl() + "/LafengOrderReturn/taoBaoOrderAdd.json";
        // COOKIE_SEND with the files-dir cookie path makes the post carry the session that login
        // stored.
        task.cookiePath = mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = DownloadTask.COOKIE_SEND;
        HashMap<String, String> post = new HashMap<>();
        post.put("product_id", "1");
        post.put("product_formatId", "12");
        post.put("number", "13900000000");
        post.put("pay_name", "张三");
        String body = DownloadCenter.getInstance(mContext).execute(task, null, post).body;
        // The body serves as the failure message, so a rejected withdrawal shows the server's
        // reply.
        assertTrue(body, body.contains("\"ok\""));
    }

    private static void read(String path) throws Exception {
        // Reads the response to its end and discards it, so the server has answered before the
        // test goes on.
        try (InputStream in = new URL(StubServer.baseUrl() + path).openStream()) {
            while (in.read() >= 0) {
                // drain
            }
        }
    }
}
