/*
 * Starts the app from its launcher intent the way the system would, using StartApp's helpers to
 * build activities from intents and to run the main looper in real time while requests run on
 * other threads. setUp makes sure the local server is up before any activity loads. Whether the
 * user agreed is kept as user_agreement in the app_info preferences. The first-run and refusal
 * tests read that flag after the agreement dialog's buttons. SecondRun writes the flag before the
 * application starts. The banned-user test clears UserManager's static instance by reflection,
 * bans the user on the server, and in its finally block resets CouponManager.accountErrow and
 * lifts the ban. imStarted tells whether the IM SDK has started from ImManager's registered
 * receivers.
 */
package com.my.ui;

import static com.my.ui.StartApp.launcherIntent;
import static com.my.ui.StartApp.open;
import static com.my.ui.StartApp.runFor;
import static com.my.ui.StartApp.texts;
import static com.my.ui.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.activity.PrivacyWebActivity;
import com.google.android.material.tabs.TabLayout;
import com.lf.coupon.CouponApplication;
import com.lf.coupon.CouponManager;
import com.lf.coupon.GoodsScreens;
import com.lf.coupon.R;
import com.my.coupon.MyMainActivity;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/**
 * The app's start from the launcher: the agreement on the first run, the main screen
 * with its tabs, the second run without the agreement, and a banned user's start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * This test's Robolectric application; each test gets a fresh one with empty preferences.
     */
    private Application mApp;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstRunAgreesAndReachesTheMainScreenWithItsTabs() throws Exception {
        // open builds whichever class the manifest's launcher entry names, so this checks that the
        // entry is WelcomeActivity.
        Activity welcome = open(launcherIntent());
        assertTrue(welcome instanceof WelcomeActivity);
        // 300 ms of main-looper time lets the agreement dialog show.
        runFor(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title must name the app and include the permission description, checked against the
        // string resources.
        String text = ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
        assertTrue(text, text.contains(mApp.getString(R.string.app_name))
                && text.contains(mApp.getString(R.string.activity_welcome_permission_dialog_des1)));
        // Before agreeing, no ImManager receiver is registered.
        assertFalse(imStarted());

        // btn_2 agrees: the flag becomes 1 and the IM SDK starts; both are checked right after the
        // click.
        dialog.findViewById(R.id.btn_2).performClick();
        assertEquals(1, mApp.getSharedPreferences("app_info", Context.MODE_PRIVATE).getInt("user_agreement", 0));
        assertTrue(imStarted());
        // waitFor polls every 100 ms for up to 150 rounds, about 15 s, until the welcome screen
        // starts its next activity.
        Intent next = waitFor(() -> shadowOf(welcome).getNextStartedActivity());
        assertEquals(MyMainActivity.class.getName(), next.getComponent().getClassName());

        MyMainActivity main = (MyMainActivity) open(next);
        TabLayout tabs = main.getTabLayout();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        // The tab titles are compared in their order in the layout.
        assertEquals(Arrays.asList("首页", "分类", "精选", "线报", "返利", "我的"), titles);
        // the home tab: the server's entry grid, then its goods under it
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("9块9包邮") ? true : null);
        // The home list lives in fragment 0's view.
        RecyclerView home = main.getFragment(0).getView().findViewById(R.id.simple_fenye_list);
        // Each poll scrolls one screen height further and returns the first goods name view once a
        // goods row is attached; null keeps the poll going.
        waitFor(() -> {
            home.scrollBy(0, home.getHeight());
            return home.findViewById(R.id.activity_classification_listitem_name);
        });
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab is clicked, then 600 ms are run while the window is drawn.
            tabs.getTabAt(i).view.performClick();
            runFor(main, 600);
            Rect shown = new Rect();
            main.getFragment(i).getView().getGlobalVisibleRect(shown);
            // The selected tab's fragment must show across the full window width; the tab title is
            // the failure message.
            assertEquals(titles.get(i), main.getWindow().getDecorView().getWidth(), shown.width());
        }
    }

    @Test
    public void refusingTwiceClosesAndTheLinkOpensTheAgreement() throws Exception {
        Activity welcome = open(launcherIntent());
        runFor(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping the dialog title opens PrivacyWebActivity; the shadow records the intent instead
        // of starting it.
        dialog.findViewById(R.id.dialog_title).performClick();
        Intent web = shadowOf(welcome).getNextStartedActivity();
        assertEquals(PrivacyWebActivity.class.getName(), web.getComponent().getClassName());
        // The agreement page URL is passed in the "url" extra.
        assertEquals("http://127.0.0.1:18080/agreement.html", web.getStringExtra("url"));

        View refuse = dialog.findViewById(R.id.btn_1);
        // The first refusal keeps the app open and switches the dialog to its second title.
        refuse.performClick();
        assertEquals(mApp.getString(R.string.activity_welcome_permission_dialog_2_title),
                ((TextView) dialog.findViewById(R.id.dialog_name)).getText().toString());
        assertFalse(welcome.isFinishing());
        // The second refusal finishes the welcome screen.
        refuse.performClick();
        assertTrue(welcome.isFinishing());
        // After 2.5 s nothing else has been started and the flag is still 0, the default when no
        // flag is stored.
        runFor(2500);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertEquals(0, mApp.getSharedPreferences("app_info", Context.MODE_PRIVATE).getInt("user_agreement", 0));
    }

    @Test
    @Config(application = SecondRun.class)
    public void secondRunStartsTheSdksAndSkipsTheAgreement() throws Exception {
        // The IM SDK is already started while the application is created, because SecondRun wrote
        // the flag first.
        assertTrue(imStarted());
        Activity welcome = open(launcherIntent());
        runFor(300);
        // No dialog was ever shown in this run.
        assertNull(ShadowDialog.getLatestDialog());
        Intent next = waitFor(() -> shadowOf(welcome).getNextStartedActivity());
        assertEquals(MyMainActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * A banned user's next start: the start's auto-login is refused, the main screen shows the
     * account dialog, and its button closes the app (the main screen finishes).
     */
    @Test
    public void aBannedUsersStartShowsTheAccountDialogWhoseButtonClosesTheApp() throws Exception {
        // Clearing the singleton before logging in makes the login build a fresh manager in this
        // test.
        newProcessUserManager();
        String userId = GoodsScreens.login(mApp);
        // The server marks this user as banned; the finally block lifts the ban for later tests.
        GoodsScreens.read("/stub/userBan.json?user_id=" + userId);
        try {
            // a new process: the kept user is signed in again only by the auto-login
            newProcessUserManager();
            Activity welcome = open(launcherIntent());
            runFor(300);
            // The fresh application shows the agreement again, so it is accepted before the main
            // screen opens.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_2).performClick();
            MyMainActivity main = (MyMainActivity) open(waitFor(() -> shadowOf(welcome).getNextStartedActivity()));
            // Polls every shown dialog for one that is showing and holds
            // update_dialog_text_button.
            Dialog dialog = waitFor(() -> {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing() && d.findViewById(R.id.update_dialog_text_button) != null) {
                        return d;
                    }
                }
                return null;
            });
            View content = dialog.getWindow().getDecorView();
            GoodsScreens.draw(content, null);
            // The dialog's visible texts must be exactly the three account_error strings and the
            // button text, in layout order.
            assertEquals(Arrays.asList(mApp.getString(R.string.account_error_title), mApp.getString(R.string.account_error_msg),
                    mApp.getString(R.string.account_error_des), "知道了"), texts(content));
            dialog.findViewById(R.id.update_dialog_text_button).performClick();
            // The button finishes the main screen.
            assertTrue(main.isFinishing());
        } finally {
            // The static account error count outlives the test, so it is reset to 0 here and the
            // user is unbanned even when an assert fails.
            CouponManager.accountErrow = 0;
            GoodsScreens.read("/stub/userBan.json?banned=false&user_id=" + userId);
        }
    }

    /** The user manager as a new process builds it from what the app kept. */
    private static void newProcessUserManager() throws Exception {
        // UserManager keeps its instance in the private static field mInstance, reached by
        // reflection and set to null.
        Field kept = UserManager.class.getDeclaredField("mInstance");
        kept.setAccessible(true);
        kept.set(null, null);
    }

    /** The app as started again after the user agreed on an earlier run. */
    public static class SecondRun extends CouponApplication {
        @Override
        public void onCreate() {
            // commit() writes synchronously before super.onCreate, so the application's own
            // startup already sees the user as agreed.
            getSharedPreferences("app_info", MODE_PRIVATE).edit().putInt("user_agreement", 1).commit();
            super.onCreate();
        }
    }

    /** The IM SDK is started (ImManager.init) once ImManager listens for logins. */
    private boolean imStarted() {
        for (ShadowApplication.Wrapper w : shadowOf(mApp).getRegisteredReceivers()) {
            // Any nested or anonymous class of ImManager (a name starting with "ImManager$")
            // counts as its receiver.
            if (w.broadcastReceiver.getClass().getName().startsWith(ImManager.class.getName() + "$")) {
                return true;
            }
        }
        return false;
    }
}
