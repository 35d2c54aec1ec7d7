/*
 * Drives the app's account screens under Robolectric against the StubServer that
 * AccountTestSupport starts, and checks both the views and the user that UserManager holds
 * afterwards. Each test builds its screens with Robolectric, clicks their views and polls with
 * await, because the HTTP replies arrive on worker threads and reach the screens only while the
 * main looper runs. Intents that screens start queue on the application's shadow, and nextStarted
 * pops them one at a time. The stub server's /stub paths read SMS codes or toggle a ban, so a test
 * can act as the phone's owner or as the back end.
 */
package com.lf.coupon;

import static com.lf.coupon.AccountTestSupport.server;
import static com.lf.coupon.GoodsScreens.assertReadable;
import static com.lf.coupon.GoodsScreens.await;
import static com.lf.coupon.GoodsScreens.draw;
import static com.lf.coupon.GoodsScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lf.coupon.activity.AccountErrorActivity;
import com.lf.coupon.activity.AliWebViewActivity;
import com.lf.coupon.activity.BindInviteCodeActivity;
import com.lf.coupon.activity.BindPhoneActivity;
import com.lf.coupon.activity.CancellationActivity;
import com.lf.coupon.activity.OldUserLoginActivity;
import com.lf.coupon.logic.account.TokenManager;
import com.my.m.user.RegistAndLoginLoader;
import com.my.m.user.UserManager;
import com.my.ui.BindAliPayNumActivity;
import com.my.ui.ChangePhoneActivity;
import com.my.ui.UserAccountActivity;
import com.my.ui.UserAuthorizeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The user's account: the Taobao login, the account page and its bindings, phone and invite code
 * binding, the Taobao authorization, logging out and the banned account.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    /**
     * The application context from AccountTestSupport.start; tests use it for strings,
     * preferences, receivers and the started-intent queue.
     */
    private Context mContext;

    /**
     * Runs before every test, so each one begins with the server up and the listed singletons
     * cleared.
     */
    @Before
    public void setUp() throws Exception {
        mContext = AccountTestSupport.start();
    }

    /**
     * Pops the oldest intent the application has started, or null once the queue is empty; each
     * call consumes one, so a polling await also drops every intent that does not match.
     */
    private Intent nextStarted() {
        return shadowOf((Application) mContext).getNextStartedActivity();
    }

    /** The login a "me" tab starts for a logged-out user (UserManager.login). */
    @Test
    public void taobaoLogin() {
        // setup() runs create, start and resume; the login itself finishes later, so the next line
        // polls isLogin instead of asserting at once.
        Robolectric.buildActivity(OldUserLoginActivity.class).setup();
        await(() -> UserManager.getInstance().isLogin());
        assertFalse(TextUtils.isEmpty(UserManager.getInstance().getUser().getTaobao_id()));
        // a new user without a friend's code is offered to bind one
        await(() -> {
            // Matching on the component's class name lets any screens started before the
            // invite-code screen go by.
            Intent i = nextStarted();
            return i != null && BindInviteCodeActivity.class.getName().equals(i.getComponent().getClassName());
        });
    }

    /**
     * Logs in a phone user, checks the account page shows that phone, then follows its click into
     * the binding screen and submits the account twice.
     */
    @Test
    public void accountPageBindsAlipay() {
        String phone = AccountTestSupport.login(mContext);
        Activity account = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
        // login returns the registered phone, so the page must show exactly that number.
        assertEquals(phone, ((TextView) account.findViewById(R.id.account_phone)).getText().toString());
        account.findViewById(R.id.account_alipay_layout).performClick();
        Intent open = shadowOf(account).getNextStartedActivity();
        assertEquals(BindAliPayNumActivity.class.getName(), open.getComponent().getClassName());

        // Building with the captured intent starts the binding screen as the account page asked
        // for it.
        Activity bind = Robolectric.buildActivity(BindAliPayNumActivity.class, open).setup().get();
        EditText account1 = bind.findViewById(R.id.phone_edit);
        ((EditText) bind.findViewById(R.id.name_edit)).setText("张三");
        account1.setText("12345");
        bind.findViewById(R.id.sign_in_button).performClick();
        // The error is read right after the click, so "12345" is rejected on the field before any
        // request is sent.
        assertEquals(mContext.getString(R.string.bind_alipay_num_error), account1.getError().toString());
        account1.setText("pay@example.com");
        bind.findViewById(R.id.sign_in_button).performClick();
        // Finishing is the only signal of success the screen gives; the user check follows it.
        await(bind::isFinishing);
        assertEquals("pay@example.com", UserManager.getInstance().getUser().getAlipay_account());
    }

    /** Changing the phone: the old number's code first, then the new number with its code. */
    @Test
    public void changePhone() throws Exception {
        String old = AccountTestSupport.login(mContext);
        Activity change = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        // Checks the two buttons' labels and draws the screen before any input is typed.
        labelled(change, "change-phone", R.string.account_next);
        // The same code field serves both steps, the old number's code and then the new one's.
        EditText code = change.findViewById(R.id.ver_edit);
        change.findViewById(R.id.get_ver_button).performClick();
        // The code exists only once the server has taken the request, so the test polls for it.
        await(() -> smsCode(old) != null);
        code.setText("12");
        change.findViewById(R.id.sign_in_button).performClick();
        // A two-digit code fails locally with the invalid-code error instead of a server reply.
        assertEquals(mContext.getString(R.string.error_invalid_ver), code.getError().toString());
        code.setText(smsCode(old));
        change.findViewById(R.id.sign_in_button).performClick();
        // The new-phone section becoming visible marks the old number as verified.
        await(() -> change.findViewById(R.id.layout_new_phone).getVisibility() == android.view.View.VISIBLE);

        // A new random number, so no other account already holds it.
        String fresh = AccountTestSupport.newPhone();
        ((EditText) change.findViewById(R.id.phone_edit)).setText(fresh);
        change.findViewById(R.id.get_ver_button).performClick();
        await(() -> smsCode(fresh) != null);
        code.setText(smsCode(fresh));
        change.findViewById(R.id.sign_in_button).performClick();
        await(change::isFinishing);
        assertEquals(fresh, UserManager.getInstance().getUser().getPhone());
    }

    /** The screen's code and submit buttons show their labels. */
    private void labelled(Activity screen, String name, int submit) throws Exception {
        // Draws without a name: a layout or draw fault fails the test, but no picture is saved.
        draw(screen.getWindow().getDecorView(), name);
        TextView code = screen.findViewById(R.id.get_ver_button);
        TextView button = screen.findViewById(R.id.sign_in_button);
        assertEquals(mContext.getString(R.string.account_get_code), code.getText().toString());
        assertEquals(mContext.getString(submit), button.getText().toString());
        // Both texts must have a layout whose first line holds at least four characters, or the
        // whole text when it is shorter.
        assertReadable(code);
        assertReadable(button);
    }

    /** The phone's valid SMS code, as its owner reads it; null while none was sent. */
    private static String smsCode(String phone) {
        // Any failure, such as the server refusing or a reply without data, yields null, so an
        // await on it keeps polling instead of throwing.
        try {
            org.json.JSONObject o = AccountTestSupport.server("/stub/smsCode.json?phone=" + phone);
            return o.has("data") ? o.getJSONObject("data").getString("code") : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Cancelling the account: after the countdown the account is closed and the user logged out. */
    @Test
    public void cancelTheAccount() throws Exception {
        // Keeps the phone so the server can be asked about it after the account is closed.
        String phone = AccountTestSupport.login(mContext);
        Activity cancel = Robolectric.buildActivity(CancellationActivity.class).setup().get();
        cancel.findViewById(R.id.sure).performClick();
        // The latest dialog is the confirmation that the click on the button opened.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TextView confirm = dialog.findViewById(R.id.authorize_submit);
        // The confirm text equals the plain label only after its countdown ends; before then a
        // seconds suffix follows it.
        await(() -> mContext.getString(R.string.account_cancellation_dialog_sure).equals(confirm.getText().toString()));
        confirm.performClick();
        // Closing the account also logs the app out, which ends this wait.
        await(() -> !UserManager.getInstance().isLogin());
        // the phone is free again: no account answers to it
        assertEquals("no_user", server("/account/userInfo.json?phone=" + phone).getString("status"));
    }

    /** The confirm button does nothing while the countdown still shows one second. */
    @Test
    public void cancelTheAccountWaitsForTheLastSecond() throws Exception {
        // The login is needed only so that a cancel has a user to close.
        AccountTestSupport.login(mContext);
        Activity cancel = Robolectric.buildActivity(CancellationActivity.class).setup().get();
        cancel.findViewById(R.id.sure).performClick();
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.authorize_submit);
        // Waits for the text with the one-second suffix, the last countdown step, before clicking.
        await(() -> (mContext.getString(R.string.account_cancellation_dialog_sure) + "1秒").equals(confirm.getText().toString()));
        confirm.performClick();
        // idle advances the main looper's clock too, so the countdown and any request get three
        // seconds to run.
        idle(3000);
        assertTrue(UserManager.getInstance().isLogin());
    }

    @Test
    public void bindPhoneWithItsSmsCode() throws Exception {
        // The receiver is registered before the login starts, so its broadcast cannot be missed.
        java.util.List<Intent> got = AccountTestSupport.listen(mContext, UserManager.getInstance(mContext).getRegistAndLoginAction());
        // Logs in with only a social id built from a random number, giving a user without a phone.
        new RegistAndLoginLoader(mContext).wechat("wx_" + AccountTestSupport.newPhone());
        await(() -> !got.isEmpty() && UserManager.getInstance().isLogin());
        assertTrue(TextUtils.isEmpty(UserManager.getInstance().getUser().getPhone()));

        Activity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        labelled(bind, "bind-phone", R.string.account_bind);
        String phone = AccountTestSupport.newPhone();
        ((EditText) bind.findViewById(R.id.activity_bindphone_number_tip)).setText(phone);
        bind.findViewById(R.id.get_ver_button).performClick();
        await(() -> ShadowToast.showedToast(mContext.getString(R.string.login_get_verfication_success)));
        // The server's reply holds the code the binding expects for this phone.
        String code = server("/stub/smsCode.json?phone=" + phone).getJSONObject("data").getString("code");
        EditText codeEdit = bind.findViewById(R.id.activity_bindphone_verify_tip);
        // Picks a code that surely differs from the real one: if the server sent 1111 the test
        // types 2222, otherwise 1111.
        codeEdit.setText(code.equals("1111") ? "2222" : "1111");
        bind.findViewById(R.id.sign_in_button).performClick();
        await(() -> ShadowToast.showedToast("验证码错误或已过期"));

        codeEdit.setText(code);
        bind.findViewById(R.id.sign_in_button).performClick();
        // The completion fragment is added to the screen only after the server accepts the code.
        await(() -> bind.findViewById(R.id.fragment_bindphone_done) != null);
        assertEquals(phone, UserManager.getInstance().getUser().getPhone());
    }

    @Test
    public void bindInviteCode() throws Exception {
        AccountTestSupport.login(mContext);
        // Index 2 of otherUser's array is that user's invite code.
        String friendCode = AccountTestSupport.otherUser()[2];

        Activity bind = Robolectric.buildActivity(BindInviteCodeActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.activity_bindinvitecode_number_tip)).setText("NOSUCH");
        bind.findViewById(R.id.tv_commit).performClick();
        await(() -> ShadowToast.showedToast("邀请码不存在，请核对后再输入"));

        ((EditText) bind.findViewById(R.id.activity_bindinvitecode_number_tip)).setText(friendCode);
        bind.findViewById(R.id.tv_commit).performClick();
        // The reward dialog shows once the server accepts the code; it is identified by its money
        // view.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_money) != null);
        assertEquals("1.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_money)).getText().toString());
        // The binding is also stored on the logged-in user.
        assertEquals(friendCode, UserManager.getInstance().getUser().getFriend_code());
    }

    /** The Taobao user (the Taobao sign-in stand-in has one Taobao account) authorizes rebates. */
    @Test
    public void taobaoAuthorizationKeepsTheToken() {
        // Same login screen as taobaoLogin, then the authorization is asked for through
        // TokenManager.
        Robolectric.buildActivity(OldUserLoginActivity.class).setup();
        await(() -> UserManager.getInstance().isLogin());
        TokenManager tokens = TokenManager.getInstance(mContext);
        tokens.getToken(mContext, "all");
        // the authorization page opens; its redirect hands the code over
        await(() -> {
            Intent i = nextStarted();
            return i != null && AliWebViewActivity.class.getName().equals(i.getComponent().getClassName());
        });
        // Hands over a fixed code in place of the redirect from the authorization page.
        tokens.onGetCode("auth-code");
        SharedPreferences prefs = mContext.getSharedPreferences("token_info", Context.MODE_PRIVATE);
        // The token lands in the "token_info" preferences; a positive expiry marks the exchange as
        // done.
        await(() -> prefs.getLong("expires_in", -1) > 0);
        await(() -> !TextUtils.isEmpty(UserManager.getInstance().getUser().getSpecial_id()));

        long expires = prefs.getLong("expires_in", -1);
        long now = System.currentTimeMillis() / 1000;
        // The expiry is stored in epoch seconds: with now = 1,000,000 it must lie within 60 of
        // 1,000,000 + 30 × 86,400 = 3,592,000.
        assertTrue("expiry in seconds, 30 days ahead", Math.abs(expires - (now + 30 * 86400L)) < 60);
        // After a refresh, an access token must still be stored.
        tokens.refreshToken();
        assertFalse("a fresh token is kept", TextUtils.isEmpty(prefs.getString("access_token", "")));
    }

    /** 授权管理 → 淘宝 → 解绑: the row then says 未绑定. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void unbindingTaobaoShowsUnbound() throws Exception {
        // Repeats the login and authorization of the test above, so the user is bound before the
        // authorization screen opens.
        Robolectric.buildActivity(OldUserLoginActivity.class).setup();
        await(() -> UserManager.getInstance().isLogin());
        TokenManager.getInstance(mContext).getToken(mContext, "all");
        await(() -> {
            Intent i = nextStarted();
            return i != null && AliWebViewActivity.class.getName().equals(i.getComponent().getClassName());
        });
        TokenManager.getInstance(mContext).onGetCode("auth-code");
        await(() -> !TextUtils.isEmpty(UserManager.getInstance().getUser().getSpecial_id()));

        // Only a user with a special id is expected to show as bound here.
        Activity authorize = Robolectric.buildActivity(UserAuthorizeActivity.class).setup().get();
        TextView taobao = authorize.findViewById(R.id.account_text_taobao);
        assertEquals(mContext.getString(R.string.account_binded), taobao.getText().toString());
        authorize.findViewById(R.id.account_layout_taobao).performClick();
        // The logout-home button of the confirmation dialog is the one that confirms the
        // unbinding.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_account_logout_home).performClick();
        await(() -> mContext.getString(R.string.account_unbinded).equals(taobao.getText().toString()));
        GoodsScreens.draw(authorize, "authorize-taobao-unbound");
        // The row must still be laid out with a height once its text changes, not only hold the
        // right text.
        assertTrue(taobao.isShown() && taobao.getHeight() > 0);
        assertEquals(mContext.getString(R.string.account_authorize),
                ((Toolbar) authorize.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void logoutAndBannedAccount() throws Exception {
        Robolectric.buildActivity(OldUserLoginActivity.class).setup();
        await(() -> UserManager.getInstance().isLogin());
        // The id names the user whose ban is switched on the server below.
        String userId = UserManager.getInstance().getUser().getUser_id();

        Activity account = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
        account.findViewById(R.id.account_logout).performClick();
        // The quit button in the confirmation dialog logs out; the checks after it expect this to
        // happen before the click returns.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_account_logout_quit).performClick();
        assertFalse(UserManager.getInstance().isLogin());
        assertTrue(account.isFinishing());

        // the banned user's next login ends on the account error screen, which logs out
        server("/stub/userBan.json?user_id=" + userId);
        try {
            // Drains the intent queue, so the await below sees only what the new login starts.
            while (nextStarted() != null) {
                // drop the screens started so far
            }
            TbLoginManager.getInstance(mContext).tbLogin();
            await(() -> {
                Intent i = nextStarted();
                return i != null && AccountErrorActivity.class.getName().equals(i.getComponent().getClassName());
            });
            assertFalse(UserManager.getInstance().isLogin());
            // The ban leaves CouponManager.accountErrow at 10; the error screen's logout button
            // resets it to 0.
            assertEquals(10, CouponManager.accountErrow);
            Activity error = Robolectric.buildActivity(AccountErrorActivity.class).setup().get();
            error.findViewById(R.id.account_error_logout).performClick();
            assertEquals(0, CouponManager.accountErrow);
        } finally {
            // Lifts the ban whether or not the checks passed.
            server("/stub/userBan.json?banned=false&user_id=" + userId);
        }
    }
}
