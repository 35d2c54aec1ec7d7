/*
 * Drives a welcome screen subclass under Robolectric and checks when it starts the next screen.
 * The subclass sets a 2000 ms minimum time, a target class with a "uri" extra and one pending
 * progress name. The test adds a second name, marks names done and advances the main looper's
 * clock, reading started intents from the activity's shadow between steps.
 */
package com.lf.view.tools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The welcome screen moves on only once its minimum time has passed and every progress name is
 * done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseWelcomeActivityTest {

    /** Set up as WelcomeActivity does it. */
    public static class Welcome extends BaseWelcomeActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setShortTime(2000);
            super.onCreate(savedInstanceState);
            Bundle extras = new Bundle();
            extras.putString("uri", "app://open");
            setGoToClass("com.my.coupon.MyMainActivity", extras);
            addLoadProgressName("login");
        }
    }

    @Test
    public void movesOnAfterTheMinimumTimeAndEveryProgressName() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        welcome.addLoadProgressName("permissions");
        welcome.loadProgressDone("login");
        welcome.loadProgressDone("never added");
        // At 1999 ms the minimum time has not passed, so nothing starts.
        idleFor(1999);
        assertNull("before the minimum time", shadowOf(welcome).getNextStartedActivity());

        // At 2000 ms the time has passed but "permissions" is still pending. Marking the unknown
        // name "never added" done did not count for it.
        idleFor(1);
        assertNull("permissions still pending", shadowOf(welcome).getNextStartedActivity());

        // Marking the last pending name done starts the next screen at once, with no further
        // idling, and finishes the welcome screen.
        welcome.loadProgressDone("permissions");
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals("com.my.coupon.MyMainActivity", next.getComponent().getClassName());
        assertEquals("app://open", next.getStringExtra("uri"));
        assertTrue(welcome.isFinishing());
        // A second goToNext starts nothing.
        welcome.goToNext();
        assertNull("only once", shadowOf(welcome).getNextStartedActivity());
    }

    /**
     * Advances the main looper's clock so that delayed messages due in that span run.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
