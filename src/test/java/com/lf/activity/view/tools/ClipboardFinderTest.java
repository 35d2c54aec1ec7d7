/*
 * Exercises the clipboard coupon finder on CodeWebActivity under Robolectric, backed by
 * StubServer. The first test copies a Taobao code and simulates leaving and returning to the app
 * through the reported process importance. It checks that the goods dialog shows the looked-up
 * title and opens GoodsActivity with the copied text. It also checks that a second return with the
 * same clipboard shows nothing. The second test calls checkClipBoard directly with a live activity
 * code, an ended one, and an invite code. The helpers share the application's clipboard and
 * ActivityManager state.
 */
package com.lf.activity.view.tools;

import static com.lf.coupon.GoodsScreens.assertReadable;
import static com.lf.coupon.GoodsScreens.await;
import static com.lf.coupon.GoodsScreens.draw;
import static com.lf.coupon.GoodsScreens.idle;
import static com.lf.coupon.GoodsScreens.read;
import static com.lf.coupon.GoodsScreens.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lf.coupon.R;
import com.lf.coupon.activity.CodeWebActivity;
import com.lf.coupon.activity.GoodsActivity;
import com.lf.coupon.activity.OldUserLoginActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/**
 * The clipboard coupon finder on one of the app's screens: text copied in another
 * app is checked when the user comes back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipboardFinderTest {

    /**
     * Replaces the primary clip. No assertion reads the label.
     */
    private static void copy(Context app, String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("label", text));
    }

    /** The user leaves the app (its process goes to the background) and comes back. */
    private static void leaveAndComeBack(ActivityController<?> screen, Context app) {
        // Reports the app's own process as cached while the screen pauses and stops, so the finder
        // can tell the app went to the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        screen.pause().stop();
        // Importance goes back to foreground before the screen restarts, so the return is seen as
        // the app coming to the front.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        screen.restart().start().resume();
        idle(150);
    }

    /**
     * The screen loads bridge.html from StubServer and is fully created, started and resumed by
     * setup.
     */
    private static ActivityController<CodeWebActivity> openScreen(Context app) {
        return Robolectric.buildActivity(CodeWebActivity.class,
                new Intent(app, CodeWebActivity.class).putExtra("url", StubServer.baseUrl() + "/web/bridge.html")).setup();
    }

    @Test
    public void aTaobaoCodeCopiedElsewhereShowsItsGoodsOnReturn() throws Exception {
        Context app = startApp();
        ActivityController<CodeWebActivity> screen = openScreen(app);
        // The countersign reply's "data" field is itself JSON text, so it is parsed a second time
        // before the tbk_tpwd_create_response.data.model path yields the code.
        String tkl = JSON.parseObject(JSON.parseObject(read("/taobao/countersign.json?goods_id=600000000000")).getString("data"))
                .getJSONObject("tbk_tpwd_create_response").getJSONObject("data").getString("model");
        String copied = "【淘宝】优选爆款连衣裙 " + tkl + " 打开手机淘宝即可查看";
        copy(app, copied);
        leaveAndComeBack(screen, app);
        // Waits for a dialog that contains btn_more, the goods dialog, rather than for any dialog.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_more) != null);
        Dialog found = ShadowDialog.getLatestDialog();
        // The title ends in "1号", which the copied text lacks, so it comes from the server lookup
        // rather than from the clipboard.
        assertEquals("优选爆款连衣裙 1号", ((TextView) found.findViewById(R.id.tv_name)).getText().toString());
        draw(found.getWindow().getDecorView(), "clipboard-goods");
        assertReadable(found.findViewById(R.id.tv_name));
        assertReadable(found.findViewById(R.id.tv_coupon_price));
        assertReadable(found.findViewById(R.id.btn_coupon_buy));
        found.findViewById(R.id.btn_more).performClick();
        Intent more = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(GoodsActivity.class.getName(), more.getComponent().getClassName());
        // The search word is the whole copied text, code and trailing words included.
        assertEquals(copied, more.getStringExtra("word"));

        // back again without a new copy: the same text is not searched twice
        ShadowDialog.reset();
        leaveAndComeBack(screen, app);
        // The wait gives a repeated search time to produce a dialog, so the null check is
        // meaningful.
        idle(500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anActivityCodeOpensItsPageAndAnInviteCodeOffersBinding() throws Exception {
        Context app = startApp();
        CodeWebActivity screen = openScreen(app).get();

        // The code sits between the arrows. The lowercase hb2025 is expected to open the page
        // named HB2025.
        copy(app, "复制这段→hb2025←打开领券返利");
        // Runs the check directly, without the leave-and-return steps.
        screen.checkClipBoard("resume");
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(CodeWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(StubServer.baseUrl() + "/web/activity/HB2025.html", page.getStringExtra("url"));

        // an ended activity's code opens nothing
        copy(app, "→DOUBLE11←");
        screen.checkClipBoard("resume");
        // A longer wait, so a late page start would still be caught by the null check.
        idle(1500);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The invite code sits between # marks, and K8S2Q is what the login screen later receives.
        copy(app, "我在用" + app.getString(R.string.app_name) + "，填我的邀请码#K8S2Q#一起省钱");
        screen.checkClipBoard("resume");
        Dialog offer = ShadowDialog.getLatestDialog();
        // Gives the dialog time to lay out before its views are measured.
        idle(100);
        View content = offer.getWindow().getDecorView();
        draw(content, null);
        assertEquals(app.getString(R.string.team_invite_des), ((TextView) offer.findViewById(R.id.title)).getText().toString());
        TextView join = offer.findViewById(R.id.tv_commit);
        // Requires the button to be both visible in the hierarchy and laid out with a real height.
        assertTrue(join.isShown() && join.getHeight() > 0);
        assertEquals(app.getString(R.string.team_upgrade_des_3), join.getText().toString());
        join.performClick();
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(OldUserLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("K8S2Q", login.getStringExtra("invite_code"));
        // With no user logged in, binding shows this toast and opens login carrying the code.
        assertEquals("登陆后才能绑定邀请码", ShadowToast.getTextOfLatestToast());
        // After the offer is handled, the clipboard's first item holds empty text.
        assertTrue(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().length() == 0);
    }
}
