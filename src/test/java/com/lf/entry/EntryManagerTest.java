/*
 * Checks EntryManager against StubServer under a plain Application. It covers the time-window and
 * shown-today filters, StartEndTimeFilter with a single date, goTo starting the entry's web
 * screen, and a Banner view filling itself once its list loads. Lists load by comma-joined ids
 * through load(), which waits for the manager's broadcast before any list is read. setUp resets
 * the manager and statistics singletons so that each test starts fresh.
 */
package com.lf.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.entry.helper.Banner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/**
 * Entries loaded from the stand-in server through EntryManager: its filters, and opening one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EntryManagerTest {

    private Application mContext;
    private EntryManager mManager;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        App.mContext = mContext;
        StubServer.ensureStarted();
        // process-wide singletons: start each test with this test's application
        for (Class<?> c : new Class<?>[]{EntryManager.class, EntryStatistics.class}) {
            // Nulling each static mInstance makes the next getInstance build a new object bound to
            // this test's application. Shown records or loaded lists from an earlier test
            // therefore cannot leak in.
            java.lang.reflect.Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        mManager = EntryManager.getInstance(mContext);
    }

    @Test
    public void filtersHideEntriesOutsideTheirTimeWindowOrShownRecently() {
        load("banner,popup");

        List<String> banners = ids(mManager.get("banner"));
        assertTrue(banners.contains("banner_1"));
        assertTrue("window 2020-2099 is open", banners.contains("banner_3"));
        assertFalse("window ended in 2020", banners.contains("banner_ended"));

        ArrayList<Entry> popups = mManager.get("popup");
        assertEquals("never shown: the day filter lets it show", 1, popups.size());
        // Recording a show today makes the popup's one-day filter hide it at once.
        mManager.onShow(popups.get(0));
        assertTrue("shown today, filter day 1", mManager.get("popup").isEmpty());
        // With the popup hidden, the joined query returns just the banners, in the same order.
        assertEquals(banners, ids(mManager.get("banner,popup")));
    }

    @Test
    public void saleTimeOfOneDateHidesTheEntryUntilThatDate() {
        StartEndTimeFilter filter = new StartEndTimeFilter(mContext);
        // doFilter returning true means the entry is filtered out: a 2099 start hides it, and a
        // 2000 start lets it show.
        assertTrue("starts in 2099", filter.doFilter(null, "2099/01/01 00:00:00"));
        assertFalse("started in 2000", filter.doFilter(null, "2000/01/01 00:00:00"));
    }

    @Test
    public void goToOpensTheIntentOfTheEntry() {
        load("banner");
        Entry entry = mManager.get("banner").get(0);
        assertEquals("banner_1", entry.getId());

        mManager.goTo(mContext, entry);

        Intent started = shadowOf(mContext).getNextStartedActivity();
        assertEquals(mContext.getPackageName(), started.getComponent().getPackageName());
        assertEquals("com.lf.view.tools.activity.WebActivity", started.getComponent().getClassName());
        assertEquals(StubServer.baseUrl() + "/page/banner_1.html", started.getStringExtra("url"));
        // goTo starts from the application context, not an activity, which Android only allows
        // with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void bannerFillsItselfWhenItsListIsLoaded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.layout_home_banner);
        Banner banner = activity.findViewById(R.id.fragment_home_header_banner);
        // The banner is empty before any load; its count then follows the loaded list without the
        // test touching the view.
        assertEquals(0, banner.getCount());

        load("banner");

        assertEquals(mManager.get("banner").size(), banner.getCount());
        assertTrue(banner.getCount() > 1);
    }

    /** Loads the lists and waits for EntryManager's broadcast for exactly these ids. */
    private void load(String ids) {
        final List<Intent> received = new ArrayList<>();
        // The receiver is registered before load is called, so a broadcast sent quickly is not
        // missed.
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(mManager.getAction()), Context.RECEIVER_NOT_EXPORTED);
        mManager.load(ids);
        // Polls for ten seconds. Each round idles the main looper so posted broadcasts are
        // delivered, then sleeps 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (received.isEmpty()) {
            if (System.currentTimeMillis() > end) {
                fail("no entry broadcast");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The broadcast must name exactly the requested id string and report success through
        // baseloader_status.
        assertEquals(ids, received.get(0).getStringExtra("id"));
        assertTrue(received.get(0).getBooleanExtra("baseloader_status", false));
    }

    private static List<String> ids(List<Entry> entries) {
        List<String> ids = new ArrayList<>();
        for (Entry e : entries) {
            ids.add(e.getId());
        }
        return ids;
    }
}
