/*
 * Runs the app's own loaders against StubServer and observes them through their result broadcasts
 * or callbacks. Each test starts the server and sets App.mContext, which loaders such as
 * RebateCouponLoader read when building requests. The tests cover a config load's status changes
 * and echoed params, and a login whose stored session cookie turns a refused call into a
 * successful one. They also cover a paged goods search that must match a one-shot read item for
 * item, and a failed login callback delivered on the main looper. listen registers an unexported
 * receiver and returns the live list it fills.
 */
package com.lf.controler.tools.download.helper;

import static com.lf.coupon.GoodsScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lf.app.App;
import com.lf.controler.tools.StringUtil;
import com.lf.controler.tools.ViewConfig;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.NewGoodsSortFenyeLoader;
import com.my.m.user.LoginCallBackLoader;
import com.my.m.user.RegistAndLoginLoader;
import com.my.m.userfriend.UserFriendCodeLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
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
 * The loader framework through the app's own loaders against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoaderServerTest {

    private Context mContext;

    @Before
    public void setUp() {
        // Started before any loader is built, so every request has a server to reach.
        StubServer.ensureStarted();
        mContext = RuntimeEnvironment.getApplication();
        // Loaders read the static App.mContext when building their tasks, so it must be set before
        // each test.
        App.mContext = mContext;
    }

    @Test
    public void getLoaderBroadcastsItsResultWithTheRequestParams() {
        ViewConfig config = new ViewConfig(mContext);
        List<Intent> received = listen(config.getAction());

        config.configLoad();
        // The status is Loading immediately after configLoad, before any reply has arrived.
        assertEquals(NetLoader.EnumLoadingStatus.Loading, config.getLoadingStaus());
        await(() -> !received.isEmpty());

        Intent result = received.get(0);
        assertTrue(result.getStringExtra(BaseLoader.MESSAGE), result.getBooleanExtra(BaseLoader.STATUS, false));
        // The request's module_key parameter is echoed on the result intent.
        assertEquals("app", result.getStringExtra("module_key"));
        assertEquals(NetLoader.EnumLoadingStatus.LoadSuccess, config.getLoadingStaus());
        assertTrue(ViewConfig.getHomeConfig().getJSONArray("modules", null).length() > 0);
    }

    @Test
    public void loginStoresTheSessionCookieThatALaterCallNeeds() throws Exception {
        UserFriendCodeLoader codeLoader = new UserFriendCodeLoader(mContext);
        List<Intent> codeResults = listen(codeLoader.getAction());
        codeLoader.loadWithParams(new HashMap<String, String>());
        await(() -> codeResults.size() == 1);
        // Before login the same call fails with the server's login prompt as its message.
        assertFalse(codeResults.get(0).getBooleanExtra(BaseLoader.STATUS, true));
        assertEquals("请先登录", codeResults.get(0).getStringExtra(BaseLoader.MESSAGE));

        RegistAndLoginLoader login = new RegistAndLoginLoader(mContext);
        List<Intent> loginResults = listen(login.getAction());
        // A random number, so the token login creates or finds a user for this run.
        String phone = newPhone();
        login.verifyToken(phone, "one-click-token");
        await(() -> !loginResults.isEmpty());
        assertTrue(loginResults.get(0).getStringExtra(BaseLoader.MESSAGE),
                loginResults.get(0).getBooleanExtra(BaseLoader.STATUS, false));
        assertEquals(phone, loginResults.get(0).getStringExtra("phone"));
        // Login writes the session cookie into the same files-dir "cookie" file that the loaders'
        // tasks use as cookiePath.
        assertTrue(StringUtil.from(new File(mContext.getFilesDir(), "cookie")).contains("FANLI_SESSION="));

        // The same loader instance succeeds now only because the cookie is sent with the request.
        codeLoader.loadWithParams(new HashMap<String, String>());
        await(() -> codeResults.size() == 2);
        assertTrue(codeResults.get(1).getStringExtra(BaseLoader.MESSAGE),
                codeResults.get(1).getBooleanExtra(BaseLoader.STATUS, false));
        assertFalse(codeLoader.getCode().isEmpty());
    }

    @Test
    public void pagedLoaderIsReadPageByPageToItsEnd() {
        LoadParam param = new LoadParam();
        param.addParams("word", "坚果");

        NewGoodsSortFenyeLoader whole = new NewGoodsSortFenyeLoader(mContext);
        // A page size of 100 fetches every result at once, which the isReachBottom check confirms.
        whole.setPageCount(100);
        List<Intent> wholeResults = listen(whole.getAction());
        whole.loadResource(param);
        await(() -> wholeResults.size() == 1);
        ArrayList<GoodsBean> all = whole.get(param);
        assertTrue(whole.isReachBottom(param));
        assertTrue(all.size() > 2);

        NewGoodsSortFenyeLoader paged = new NewGoodsSortFenyeLoader(mContext);
        paged.setPageCount(2);
        List<Intent> pages = new ArrayList<>();
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both loaders are the same class and may share an action. Keeping only size "2"
                // counts just the paged loader's replies.
                if ("2".equals(intent.getStringExtra("size"))) {
                    pages.add(intent);
                }
            }
        }, new IntentFilter(paged.getAction()), Context.RECEIVER_NOT_EXPORTED);
        while (!paged.isReachBottom(param)) {
            // Copied into a local so the lambda below can capture it.
            int before = pages.size();
            paged.loadResource(param);
            await(() -> pages.size() == before + 1);
            Intent page = pages.get(before);
            assertTrue(page.getBooleanExtra(BaseLoader.STATUS, false));
            assertEquals("坚果", page.getStringExtra("word"));
            // start_page is an item offset stepping by the page size. The third request has before
            // = 2 and sends "4".
            assertEquals(String.valueOf(2 * before), page.getStringExtra("start_page"));
        }

        // This is the page count rounded up. With 5 goods there are 3 pages, and the last holds
        // one item.
        assertEquals((all.size() + 1) / 2, pages.size());
        ArrayList<GoodsBean> read = paged.get(param);
        assertEquals(all.size(), read.size());
        // Pages must add up to the one-shot list in the same order, not just in the same count.
        for (int i = 0; i < all.size(); i++) {
            assertEquals(all.get(i).getGoods_id(), read.get(i).getGoods_id());
        }
    }

    @Test
    public void failedAnswerReachesTheListenerOnTheMainThreadWithItsMessage() {
        final List<Object[]> calls = new ArrayList<>();
        // Records every callback argument plus the looper it ran on.
        LoginCallBackLoader login = new LoginCallBackLoader(mContext, (state, message, extras, loader) ->
                calls.add(new Object[]{state, message, extras, loader, Looper.myLooper()}));
        String phone = newPhone();
        // The code "0000" is expected to be rejected, giving the failure path.
        login.phoneLoad(phone, "0000");
        await(() -> !calls.isEmpty());

        Object[] call = calls.get(0);
        assertEquals(false, call[0]);
        assertEquals("验证码错误或已过期", call[1]);
        assertNotNull(call[2]);
        assertEquals(phone, ((HashMap<?, ?>) call[2]).get("phone"));
        assertSame(login, call[3]);
        // The failed answer is delivered on the main looper, so listeners can touch views
        // directly.
        assertSame(Looper.getMainLooper(), call[4]);
    }

    private static String newPhone() {
        // nextInt(89999999) gives 0 to 89999998, so the suffix is always eight digits. A draw of 0
        // gives "13810000000".
        return "138" + (10000000 + new Random().nextInt(89999999));
    }

    private List<Intent> listen(String action) {
        final List<Intent> received = new ArrayList<>();
        // Receivers are never unregistered and stay on the application for the rest of the test.
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        return received;
    }
}
