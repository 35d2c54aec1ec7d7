/*
 * Drives the login screens under Robolectric against the stub server. Each test starts from
 * AccountTestSupport.start, then sets server state through server(...) stub endpoints before
 * clicking through the UI. These endpoints set the SMS code, the device's number or a ban.
 * Outcomes are read back from UserManager or from the activities started. The one-click tests
 * first record the accepted policy version and call initThirdSdk, as the welcome screen does, so
 * that the one-click login can run.
 */
package com.lf.coupon;

import static com.lf.coupon.AccountTestSupport.server;
import static com.lf.coupon.GoodsScreens.assertReadable;
import static com.lf.coupon.GoodsScreens.await;
import static com.lf.coupon.GoodsScreens.draw;
import static com.lf.coupon.GoodsScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lf.controler.tools.DeviceData;

import com.my.m.user.UserManager;
import com.my.ui.UserLoginActivity;
import com.my.ui.UserLoginActivityWx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in: a screen that needs a login sends a logged-out user to the login page; the phone
 * and SMS code login with its checks; one-click login, and its failure offering the phone login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = AccountTestSupport.start();
    }

    @Test
    public void checkLoginSendsALoggedOutUserToTheLoginPage() {
        // checkLogin needs a live activity to start from, and this set-up page only hosts the
        // call.
        ActivityController<UserLoginActivityWx> host = Robolectric.buildActivity(UserLoginActivityWx.class).setup();
        assertFalse(UserLoginActivity.checkLogin(host.get(), "main"));
        Intent sent = shadowOf(host.get()).getNextStartedActivity();
        // The started intent is resolved through the package manager rather than compared by
        // class. This proves the intent it sends maps to UserLoginActivityWx in the manifest.
        ResolveInfo target = mContext.getPackageManager().resolveActivity(sent, 0);
        assertNotNull("the login URL resolves", target);
        assertEquals(UserLoginActivityWx.class.getName(), target.activityInfo.name);
    }

    @Test
    public void phoneAndSmsCodeLogin() throws Exception {
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        EditText phone = activity.findViewById(com.my.app.R.id.phone_edit);
        EditText code = activity.findViewById(com.my.app.R.id.ver_edit);

        // A seven-digit number fails the screen's own check: the error is set on the field and no
        // code is requested.
        phone.setText("1380000");
        activity.findViewById(com.my.app.R.id.get_ver_button).performClick();
        assertEquals(mContext.getString(com.my.app.R.string.error_invalid_phone), phone.getError().toString());

        // Each newPhone call gives another number, so the user and the SMS code on the server are
        // fresh for this test.
        String number = AccountTestSupport.newPhone();
        phone.setText(number);
        activity.findViewById(com.my.app.R.id.get_ver_button).performClick();
        await(() -> ShadowToast.showedToast(mContext.getString(com.my.app.R.string.login_get_verfication_success)));
        // The code the stub issued to this number is read back from the server, since no real SMS
        // is received.
        String sms = server("/stub/smsCode.json?phone=" + number).getJSONObject("data").getString("code");

        // Any wrong code will do: if the issued code is "1234", then "4321" is typed, so the
        // attempt always differs from the real code.
        code.setText(sms.equals("1234") ? "4321" : "1234");
        activity.findViewById(com.my.app.R.id.sign_in_button).performClick();
        await(() -> ShadowToast.showedToast("验证码错误或已过期"));
        // A rejected code must leave UserManager logged out.
        assertFalse(UserManager.getInstance().isLogin());

        code.setText(sms);
        activity.findViewById(com.my.app.R.id.sign_in_button).performClick();
        // Success finishes the login screen, and the user then carries the number just typed.
        await(activity::isFinishing);
        assertTrue(UserManager.getInstance().isLogin());
        assertEquals(number, UserManager.getInstance().getUser().getPhone());
    }

    /**
     * WeChat sign-in of a WeChat account the app does not know: the login falls back to the phone
     * login, which then binds that WeChat account to the phone user.
     */
    @Test
    public void wechatLoginFallsBackToPhoneAndBindsWechat() throws Exception {
        UserLoginActivityWx wx = Robolectric.buildActivity(UserLoginActivityWx.class).setup().get();
        wx.findViewById(R.id.login_button_wechat).performClick();
        // The phone login is started with the WeChat user in its "data" extra. Building the next
        // activity from this same intent carries that extra over.
        Intent phoneLogin = awaitStarted(wx, UserLoginActivity.class);
        assertNotNull("the WeChat user goes along", phoneLogin.getStringExtra("data"));

        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class, phoneLogin).setup().get();
        String number = AccountTestSupport.newPhone();
        ((EditText) activity.findViewById(R.id.phone_edit)).setText(number);
        activity.findViewById(R.id.get_ver_button).performClick();
        await(() -> ShadowToast.showedToast(mContext.getString(R.string.login_get_verfication_success)));
        ((EditText) activity.findViewById(R.id.ver_edit)).setText(
                server("/stub/smsCode.json?phone=" + number).getJSONObject("data").getString("code"));
        activity.findViewById(R.id.sign_in_button).performClick();
        // The binding completes after the login, so the wait is on a non-empty WeChat field of the
        // current user.
        await(() -> !android.text.TextUtils.isEmpty(UserManager.getInstance().getUser().getWechat()));
        assertEquals(number, UserManager.getInstance().getUser().getPhone());
    }

    /**
     * One-click login (本机号码一键登录): its token proves the device's number; a new number makes
     * its user, a known number logs that user in.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void oneClickLoginLogsANewAndAKnownNumberIn() throws Exception {
        // what the welcome screen does when the user agrees to the policy
        mContext.getSharedPreferences("app_info", Context.MODE_PRIVATE).edit()
                .putInt("user_agreement", Integer.parseInt(mContext.getString(R.string.privacy_policy_version))).commit();
        ((CouponApplication) mContext).initThirdSdk();
        // The stub ties this device's id to whatever number is appended, and the one-click token
        // then proves that number.
        String setNumber = "/stub/devicePhone.json?imei=" + DeviceData.getDid(mContext) + "&phone=";

        String fresh = AccountTestSupport.newPhone();
        // The fresh number must be unknown to the server, so that the first one-click login has to
        // create its user.
        assertEquals("no_user", server("/account/userInfo.json?phone=" + fresh).getString("status"));
        server(setNumber + fresh);
        oneClickLogin("login-one-click-new");
        assertEquals(fresh, UserManager.getInstance().getUser().getPhone());

        // Logging out first makes the second one-click login start from a logged-out state.
        UserManager.getInstance().logout();
        String known = AccountTestSupport.newPhone();
        // Registering the known number first gives an existing user id to compare the one-click
        // result against.
        String knownId = server("/account/userRegisterAndLogin.json?verifyToken=t&phone=" + known)
                .getJSONObject("data").getString("user_id");
        server(setNumber + known);
        oneClickLogin("login-one-click-known");
        assertEquals(knownId, UserManager.getInstance().getUser().getUser_id());
    }

    /**
     * Opens the login page and draws it under the given name. It checks that the one-click option
     * reads right and is laid out, clicks it and waits for the page to finish.
     */
    private void oneClickLogin(String screen) throws Exception {
        UserLoginActivityWx page = Robolectric.buildActivity(UserLoginActivityWx.class).setup().get();
        GoodsScreens.draw(page, screen);
        TextView oneClick = page.findViewById(R.id.login_text_platform_login);
        assertEquals(mContext.getString(R.string.account_login_one_click), oneClick.getText().toString());
        // isShown together with a positive height shows the option is actually laid out at the
        // configured screen size, not merely present in the view tree.
        assertTrue(oneClick.isShown() && oneClick.getHeight() > 0);
        oneClick.performClick();
        await(page::isFinishing);
        assertTrue(UserManager.getInstance().isLogin());
    }

    /** A banned account's one-click login closes the page without offering the phone login. */
    @Test
    public void aBannedAccountsOneClickLoginClosesThePage() throws Exception {
        mContext.getSharedPreferences("app_info", Context.MODE_PRIVATE).edit()
                .putInt("user_agreement", Integer.parseInt(mContext.getString(R.string.privacy_policy_version))).commit();
        ((CouponApplication) mContext).initThirdSdk();
        String phone = AccountTestSupport.newPhone();
        String userId = server("/account/userRegisterAndLogin.json?verifyToken=t&phone=" + phone)
                .getJSONObject("data").getString("user_id");
        // The user is banned on the stub before the device is tied to its number.
        server("/stub/userBan.json?user_id=" + userId);
        server("/stub/devicePhone.json?imei=" + DeviceData.getDid(mContext) + "&phone=" + phone);

        UserLoginActivityWx page = Robolectric.buildActivity(UserLoginActivityWx.class).setup().get();
        page.findViewById(R.id.login_text_platform_login).performClick();
        await(page::isFinishing);
        // Idling the main looper runs anything posted after the page finished, so a dialog shown
        // late would still be caught.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        // The latest dialog may be null, or an earlier one that is no longer showing.
        assertTrue("no failure dialog", latest == null || !latest.isShowing());
        assertFalse(UserManager.getInstance().isLogin());
    }

    /** The one-click login fails (no number for its token): its dialog reads across and offers the phone login. */
    @Test
    public void aFailedOneClickLoginOffersThePhoneLogin() throws Exception {
        ((CouponApplication) mContext).initThirdSdk();
        // No device number is set on the stub here, so the token maps to no number and the failure
        // dialog appears.
        UserLoginActivityWx wx = Robolectric.buildActivity(UserLoginActivityWx.class).setup().get();
        wx.findViewById(R.id.login_text_platform_login).performClick();
        View dialog = shown(R.id.dialog_des);
        draw(dialog, "one-click-fail");
        assertEquals(mContext.getString(R.string.verify_login_fail), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertReadable(dialog.findViewById(R.id.dialog_title));
        assertReadable(dialog.findViewById(R.id.dialog_des));
        assertReadable(dialog.findViewById(R.id.authorize_submit));
        // The dialog's submit button must lead to the phone login.
        dialog.findViewById(R.id.authorize_submit).performClick();
        awaitStarted(wx, UserLoginActivity.class);
    }

    /**
     * Polls the activity's started-intent queue until an intent targets the given class. Intents
     * without a component are skipped and, being popped, lost.
     */
    private static Intent awaitStarted(android.app.Activity from, Class<?> target) {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && target.getName().equals(i.getComponent().getClassName())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
