package com.norvetra.coupon.logic.coll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader;
import com.my.m.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * Collections (type 10) and footprint (type 20) are kept per user by the server: listed newest
 * first, deleted by coll_list, and refused without a login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollLoadersTest {

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        mContext = RuntimeEnvironment.getApplication();
        App.mContext = mContext;
        Field f = UserManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void collectedAndViewedGoodsAreListedApartNewestFirstAndDeletable() {
        Intent refused = add("601", "10");
        assertFalse(refused.getBooleanExtra("baseloader_status", true));
        assertEquals("请先登录", refused.getStringExtra("message"));

        login();
        assertTrue(add("601", "10").getBooleanExtra("baseloader_status", false));
        add("602", "10");
        add("603", "20");
        assertEquals("[602, 601]", list("10"));
        assertEquals("[603]", list("20"));

        HashMap<String, String> del = new HashMap<>();
        del.put("coll_list", "[{\"module_key\":\"taobao_goods\",\"coll_id\":\"601\"}]");
        del.put("type", "10");
        Intent deleted = call(DelCollLoader.getInstance(mContext), del);
        assertTrue(deleted.getBooleanExtra("baseloader_status", false));
        assertEquals("[602]", list("10"));
    }

    private Intent add(String id, String type) {
        HashMap<String, String> p = new HashMap<>();
        p.put("coll_id", id);
        p.put("coll_title", "商品" + id);
        p.put("coll_icon", "");
        p.put("coll_info", "{\"goods_id\":\"" + id + "\"}");
        p.put("module_key", AddCollLoader.KEY_TB);
        p.put("type", type);
        return call(AddCollLoader.getInstance(mContext), p);
    }

    private String list(String type) {
        SelectFenyeLoader loader = new SelectFenyeLoader(mContext);
        LoadParam p = new LoadParam();
        p.addParams("type", type);
        loader.loadResource(p);
        await(() -> loader.getLoadingStatus(p) != NetLoader.EnumLoadingStatus.Loading);
        ArrayList<String> ids = new ArrayList<>();
        for (CollBean b : loader.get(p)) {
            ids.add(b.getColl_id());
        }
        return ids.toString();
    }

    /** Loads and returns the loader's result broadcast. */
    private Intent call(NetLoader loader, HashMap<String, String> params) {
        final Intent[] got = new Intent[1];
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = intent;
            }
        };
        mContext.registerReceiver(r, new IntentFilter(loader.getAction()), Context.RECEIVER_NOT_EXPORTED);
        loader.loadWithParams(params);
        await(() -> got[0] != null);
        mContext.unregisterReceiver(r);
        return got[0];
    }

    private void login() {
        final UserManager um = UserManager.getInstance(mContext);
        final boolean[] done = new boolean[1];
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0] = true;
            }
        }, new IntentFilter(um.getRegistAndLoginAction()), Context.RECEIVER_NOT_EXPORTED);
        um.registAndLoginByVerifyToken("137" + String.format("%08d", new Random().nextInt(100000000)), "one-click-token");
        await(() -> done[0]);
        assertTrue(um.isLogin());
    }

    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no result in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
