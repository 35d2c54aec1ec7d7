/*
 * Drives the app's update check against the stub server, whose release endpoint is set by query
 * parameters sent through read. Each test starts the app and publishes a release. Then either the
 * main screen's start-up or a direct UpdateManager.checkUpdate call fetches that release. An offer
 * shows as a dialog, found by its title view, and a click on its button hands the download to the
 * system as an ACTION_VIEW intent. The After hook withdraws the release so later tests begin with
 * nothing offered.
 */
package com.my.coupon;

import static com.lf.coupon.GoodsScreens.await;
import static com.lf.coupon.GoodsScreens.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lf.base.R;
import com.lf.coupon.GoodsScreens;
import com.lf.view.tools.update.UpdateManager;
import com.my.ui.BaseMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import stub.server.StubServer;

/**
 * The update check against the stand-in server: the main screen offers a newer release at start,
 * and the me tab's check (not silent) tells when the installed version (129) is the newest.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @After
    public void withdrawRelease() throws Exception {
        // version_code 0 is below the installed 129, so the endpoint offers nothing to whatever
        // test runs next.
        read("/stub/release.json?version_code=0");
    }

    @Test
    public void theMainScreenOffersANewerReleaseAndHandsItsDownloadToTheSystem() throws Exception {
        GoodsScreens.startApp();
        // The apk URL points at the same server, so the download intent's data can be compared
        // with it exactly.
        String apk = StubServer.baseUrl() + "/update/fanli_8.7.apk";
        // 130 is one above the installed 129, so the check offers it. The description and the URL
        // are URL-encoded because they travel as query values: one holds non-ASCII text, the other
        // its own colon and slashes.
        read("/stub/release.json?version_code=130&version_name=8.7&des=" + URLEncoder.encode("修复已知问题", "UTF-8")
                + "&download_url=" + URLEncoder.encode(apk, "UTF-8"));
        // Building MyMainActivity through setup runs its start-up, which launches the update
        // check, so the release must be published before this line.
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();

        // The dialog appears only once the check's response arrives, so await polls until it is
        // shown.
        await(() -> updateDialog() != null);
        Dialog dialog = updateDialog();
        assertEquals("发现新版本 8.7", text(dialog, R.id.update_dialog_text_title));
        assertEquals("修复已知问题", text(dialog, R.id.update_dialog_text_message));
        dialog.findViewById(R.id.update_dialog_text_button).performClick();
        // The button's click starts an activity on main, and getNextStartedActivity takes that
        // intent from main's shadow.
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(apk, download.getDataString());
    }

    @Test
    public void aReleaseNotNewerThanTheInstalledOneIsNotOffered() throws Exception {
        GoodsScreens.startApp();
        // version_code 129 equals the installed version and so is not newer; download_url only
        // needs to be present.
        read("/stub/release.json?version_code=129&version_name=8.6&download_url=x");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity hosts the check, so no main-screen start-up check runs beside it. false
        // makes the check not silent, so an up-to-date result reaches the user as a toast.
        new UpdateManager(activity).checkUpdate(BaseMainActivity.getUpdateDownloadTask(), false);

        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(updateDialog());
    }

    /**
     * Returns the first recorded dialog that is still showing and carries the update title view,
     * or null if none does; both await and assertNull rely on that null.
     */
    private static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.update_dialog_text_title) != null) {
                return d;
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        // Assumes the id names a TextView inside the dialog.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
