/*
 * Sends an add-collection request through AddCollLoader with nobody logged in and reads the
 * loader's result broadcast. setUp starts the server, points App.mContext at this test's
 * application and clears the loader's static instance, so getInstance builds one bound to the
 * current context. call registers a receiver for the loader's action before loading, waits for the
 * single broadcast and unregisters.
 */
package com.norvetra.coupon.logic.coll;

import static com.lf.coupon.GoodsScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.NetLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashMap;

import stub.server.StubServer;

/**
 * Collections are kept per user: without a login the server refuses them and the loader's
 * broadcast carries its message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollLoadersTest {

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        mContext = RuntimeEnvironment.getApplication();
        // App.mContext is static and is pointed at this test's application.
        App.mContext = mContext;
        // The shared loader of an earlier test would still hold that test's context.
        Field shared = AddCollLoader.class.getDeclaredField("mAddCollLoader");
        shared.setAccessible(true);
        shared.set(null, null);
    }

    @Test
    public void collectingWithoutALoginIsRefusedWithTheServersMessage() {
        // Collects item 601 with type 10 while nobody is logged in.
        Intent refused = add("601", "10");
        // The default of true makes a missing status fail the assert as well as a true one.
        assertFalse(refused.getBooleanExtra("baseloader_status", true));
        assertEquals("请先登录", refused.getStringExtra("message"));
    }

    private Intent add(String id, String type) {
        HashMap<String, String> p = new HashMap<>();
        p.put("coll_id", id);
        // Title, icon, info and module key are sent along with the id; the info is a JSON object
        // holding the same goods_id.
        p.put("coll_title", "商品" + id);
        p.put("coll_icon", "");
        p.put("coll_info", "{\"goods_id\":\"" + id + "\"}");
        p.put("module_key", AddCollLoader.KEY_TB);
        p.put("type", type);
        return call(AddCollLoader.getInstance(mContext), p);
    }

    /** Loads and returns the loader's result broadcast. */
    private Intent call(NetLoader loader, HashMap<String, String> params) {
        // A one-element array lets the anonymous receiver hand its intent back to this method.
        final Intent[] got = new Intent[1];
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = intent;
            }
        };
        // The receiver is registered before the load starts, so the result broadcast cannot arrive
        // unheard.
        mContext.registerReceiver(r, new IntentFilter(loader.getAction()), Context.RECEIVER_NOT_EXPORTED);
        loader.loadWithParams(params);
        // await blocks until the first broadcast sets the array.
        await(() -> got[0] != null);
        // Unregistering keeps the receiver from outliving this call on the application.
        mContext.unregisterReceiver(r);
        return got[0];
    }
}
