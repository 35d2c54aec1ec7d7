package com.lf.coupon;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.m.user.UserManager;
import com.my.ui.StartApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * What the goods screens' tests share: the app as the welcome screen leaves it (server up, status
 * started), waiting on the main looper, a login, finding rows in a list, and drawing a screen.
 */
public final class GoodsScreens {

    private GoodsScreens() {
    }

    /**
     * The app's shared instances the goods screens use; each test starts a new process's worth of
     * them (a kept one would still hold an earlier test's context).
     */
    private static final String[] SHARED = {
            "com.my.m.user.UserManager", "com.lf.coupon.RebateCouponManager", "com.lf.coupon.LoadGoodsManager",
            "com.lf.coupon.logic.goods.NewGoodsSortFenyeLoader", "com.lf.coupon.logic.goods.JDGoodsSortFenyeLoader",
            "com.lf.coupon.logic.goods.PddGoodsSortFenyeLoader", "com.lf.coupon.logic.goods.DtkGoodsSortFenyeLoader",
            "com.lf.coupon.logic.goods.SpecialUrlLoader", "com.lf.coupon.logic.goods.OpenJDManager",
            "com.lf.coupon.detail.CouponDetailLoader", "com.lf.coupon.detail.JdDetailLoader",
            "com.lf.coupon.detail.CouponRecommendlLoader", "com.norvetra.coupon.logic.coll.AddCollLoader",
            "com.norvetra.coupon.logic.coll.CollSelectByIdLoader", "com.norvetra.coupon.logic.coll.DelCollLoader",
            "com.norvetra.coupon.logic.coll.SelectFenyeLoader", "com.lf.coupon.logic.rebate.RebateRecordFenYeLoader",
    };

    /** The stand-in server runs and the application counts as started (WelcomeActivity's part). */
    public static Context startApp() throws Exception {
        StubServer.ensureStarted();
        for (String name : SHARED) {
            Class<?> type = Class.forName(name);
            for (Field f : type.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == type) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        CouponApplication app = (CouponApplication) RuntimeEnvironment.getApplication();
        app.setAppStatus(1);
        return app;
    }

    /** Runs the main looper until done (the HTTP runs on worker threads). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no result in time; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
            idle(10);
        }
    }

    /** Lets worker threads and the main looper (its clock too) run for about ms milliseconds. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        } while (System.currentTimeMillis() < end);
    }

    /** A new user logged in through the app's UserManager (its session cookie is kept). */
    public static String login(Context context) {
        final UserManager um = UserManager.getInstance(context);
        final Intent[] done = new Intent[1];
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                done[0] = intent;
            }
        }, new IntentFilter(um.getRegistAndLoginAction()), Context.RECEIVER_NOT_EXPORTED);
        um.registAndLoginByVerifyToken("136" + String.format("%08d", new Random().nextInt(100000000)), "one-click-token");
        await(() -> done[0] != null);
        assertTrue(done[0].getStringExtra("message"), um.isLogin());
        return um.getUser().getUser_id();
    }

    /** The laid-out row at the adapter position (scrolled into view first). */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(50);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View v = list.getLayoutManager().findViewByPosition(position);
        if (v == null) {
            fail("row " + position + " not laid out");
        }
        return v;
    }

    /** The first adapter position whose row holds a view of this id, or -1. */
    public static int firstRowWith(RecyclerView list, int id) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (row(list, i).findViewById(id) != null) {
                return i;
            }
        }
        return -1;
    }

    /** The first row the list shows (as laid out on its screen) that holds a view of this id. */
    public static View shownRow(RecyclerView list, int id) {
        assertTrue("the list has a height", list.isShown() && list.getHeight() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null && list.getChildAt(i).getGlobalVisibleRect(new Rect())) {
                return list.getChildAt(i);
            }
        }
        fail("no row shown with " + list.getResources().getResourceEntryName(id));
        return null;
    }

    /** Waits for a dialog holding a view of this id to show, and returns its content. */
    public static View shown(int id) {
        final View[] content = new View[1];
        await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(id) != null) {
                    content[0] = dialog.getWindow().getDecorView();
                }
            }
            return content[0] != null;
        });
        return content[0];
    }

    /** The activity started last (by an activity or through the application context). */
    public static Intent started(Activity activity) {
        Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
        if (next == null) {
            fail("nothing started");
        }
        return next;
    }

    /** Reads a stand-in server path (for the server's own stand-in controls). */
    public static String read(String path) throws Exception {
        try (InputStream in = new URL(StubServer.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /**
     * Leaves the screen as the back key does (paused, stopped, destroyed) and, as Android does for
     * a destroyed activity, drops the receivers still registered on it.
     */
    public static void close(org.robolectric.android.controller.ActivityController<? extends Activity> screen) {
        screen.pause().stop().destroy();
        for (org.robolectric.shadows.ShadowApplication.Wrapper w
                : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.context == screen.get() || w.context == screen.get().getBaseContext()) {
                screen.get().unregisterReceiver(w.broadcastReceiver);
            }
        }
    }

    /**
     * Draws the activity's window as the display would (a layout or draw fault fails here), saves
     * it as target/screens/name.png and returns the texts shown.
     */
    public static List<String> draw(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        draw(decor, name);
        return StartApp.texts(decor);
    }

    /**
     * Draws a window (an activity's or a dialog's decor view) as the display does; with a name,
     * saves the picture as target/screens/name.png to look at.
     */
    public static void draw(View decor, String name) throws Exception {
        assertTrue(name + " has a size", decor.getWidth() > 0 && decor.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        if (name == null) {
            return;
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The text is shown and reads across: its first line holds four characters (or all of a shorter text). */
    public static void assertReadable(TextView text) {
        assertTrue(text + " shown", text.isShown() && text.getWidth() > 0 && text.getLayout() != null);
        int first = text.getLayout().getLineEnd(0);
        assertTrue("\"" + text.getText() + "\" reads across, first line " + first + " chars",
                text.length() > 0 && first >= Math.min(4, text.length()));
    }
}
