/*
 * Checks that Config getters return the caller's default for keys the server did not send and for
 * values of the wrong type, both before and after a real load. Config keeps its state in static
 * fields, so the test first resets them to a never-loaded process. It then listens for the
 * broadcast whose action is the config URL, starts configLoad, and pumps the main looper until
 * that broadcast arrives or 10 seconds pass.
 */
package com.lf.controler.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lf.app.App;
import com.lf.coupon.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class ConfigTest {

    @Test
    public void valuesTheServerDidNotSendFallBackToTheCallersDefault() throws Exception {
        // process-wide state: start from a process that has loaded nothing
        for (String name : new String[]{"mConfig", "mLoaded", "mNeedRefresh"}) {
            // Booleans are reset to false and every other listed field to null, because another
            // test in the same process may already have loaded a config.
            java.lang.reflect.Field f = Config.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
        }
        Context context = RuntimeEnvironment.getApplication();
        App.mContext = context;
        StubServer.ensureStarted();
        // With nothing loaded, the default comes back.
        assertEquals("before any load", "dflt", Config.getConfig().getString("detail_jump", "dflt"));

        final List<Intent> received = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(context.getString(R.string.app_host) + "/entrance/config.json"), Context.RECEIVER_NOT_EXPORTED);
        new Config(context).configLoad();
        // Without idling the main looper the broadcast would not be delivered, and without the
        // deadline a missing reply would hang the test.
        long end = System.currentTimeMillis() + 10000;
        while (received.isEmpty()) {
            if (System.currentTimeMillis() > end) {
                fail("config not loaded");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }

        // The server's value "0" replaces the default.
        assertEquals("0", Config.getConfig().getString("detail_jump", "dflt"));
        // An integer key the server sent wins over the default of 1.
        assertEquals(3000, Config.getConfig().getInt("exchange_min", 1));
        assertEquals("dflt", Config.getConfig().getString("no_such_key", "dflt"));
        // share_title exists but is not numeric, so getInt falls back to 7 instead of throwing.
        assertEquals("not a number", 7, Config.getConfig().getInt("share_title", 7));
    }
}
