/*
 * Robolectric tests of the invite-friends share. The first has a newly logged-in user start the
 * invite share from the main screen. It checks that the share opens InviteImageShareActivity with
 * the remotely configured posters and a share text holding the user's invitation code. It also
 * checks that the shortened invite link resolves on the local StubServer to a page carrying that
 * code. The second checks that the invite screen registers one receiver for ShortUrlLoader's
 * action and drops it when destroyed. Each test starts from ShareTestSupport.startApp, which
 * clears the app's singletons, so no user or loader state leaks between tests.
 */
package com.lf.tools.share;

import static com.lf.coupon.GoodsScreens.await;
import static com.lf.tools.share.ShareTestSupport.clipboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.lf.controler.tools.Config;
import com.lf.coupon.CouponShare;
import com.lf.coupon.R;
import com.lf.coupon.activity.InviteImageShareActivity;
import com.my.coupon.MyMainActivity;
import com.my.m.user.UserManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/** Invite friends with the posters, the user's code and the invite link. */
@RunWith(RobolectricTestRunner.class)
public class InviteShareTest {

    /**
     * Application context handed back by startApp, fresh for each test.
     */
    private Context mContext;

    /** The server is up before Robolectric creates the application, which loads the config. */
    @BeforeClass
    public static void startServer() {
        stub.server.StubServer.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        // startApp nulls each listed singleton's static self-typed field, so UserManager,
        // ShareManager and ShortUrlLoader are rebuilt with no one signed in.
        mContext = ShareTestSupport.startApp();
    }

    @Test
    public void theInviteScreenCarriesTheUsersCodeAndTheConfiguredPosters() throws Exception {
        ShareTestSupport.login(mContext);
        UserManager um = UserManager.getInstance(mContext);
        // The login broadcast can come before the profile is filled in, so wait for the code that
        // every later assertion compares against.
        await(() -> !TextUtils.isEmpty(um.getUser().getInvitation_code()));
        String code = um.getUser().getInvitation_code();
        // the posters come from the remote config the Application loads
        await(() -> !Config.getConfig().getString("images_forteam_share", "").isEmpty());
        // The main activity only serves as the host whose started activities the shadow records.
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();

        new CouponShare().shareApp(main);
        // Peek without consuming until the share starts its screen; the next line then consumes
        // that intent.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(InviteImageShareActivity.class.getName(), intent.getComponent().getClassName());
        // The poster list must equal the config value split on commas, in order: "a.jpg,b.jpg"
        // must arrive as [a.jpg, b.jpg].
        assertEquals(java.util.Arrays.asList(Config.getConfig().getString("images_forteam_share", "").split(",")),
                intent.getStringArrayListExtra("imagepaths"));
        assertTrue(intent.getStringExtra("share_text"), intent.getStringExtra("share_text").contains("#" + code + "#"));
        // the invite link is the user's own, shortened; it opens the page with the user's code
        String link = ShareManager.getInstance(mContext).getShareBean().getUrl();
        assertTrue(link, link.startsWith(stub.server.StubServer.baseUrl() + "/s/"));
        String page = ShareTestSupport.read(link.substring(stub.server.StubServer.baseUrl().length()));
        // Cut the redirect target from "url=" to the next double quote and undo the HTML escaping:
        // url=BASE/p?c=1&amp;u=2" gives BASE/p?c=1&u=2, which read needs with real ampersands.
        String target = page.substring(page.indexOf("url=") + 4, page.indexOf('"', page.indexOf("url="))).replace("&amp;", "&");
        assertTrue(ShareTestSupport.read(target.substring(stub.server.StubServer.baseUrl().length())).contains(code));

        // Build the invite screen from the very intent the share produced, so extras are tested as
        // the app passes them.
        InviteImageShareActivity screen = Robolectric.buildActivity(InviteImageShareActivity.class, intent).setup().get();
        assertEquals(code, ((TextView) screen.findViewById(R.id.tv_invate_code)).getText().toString());
        // Copy must put exactly share_text on the clipboard; the clipboard helper reads the first
        // item of the primary clip.
        screen.findViewById(R.id.layout_copy_invite).performClick();
        assertEquals(intent.getStringExtra("share_text"), clipboard(mContext));
    }

    @Test
    public void theInviteScreenWaitingForItsShortLinkStopsListeningWhenClosed() {
        // A single poster served by the StubServer; need_short makes the screen wait for a short
        // link.
        ArrayList<String> posters = new ArrayList<>(Arrays.asList(stub.server.StubServer.baseUrl() + "/poster_750x1142.jpg"));
        Intent intent = new Intent(mContext, InviteImageShareActivity.class).putExtra("need_short", true)
                .putStringArrayListExtra("imagepaths", posters);
        ActivityController<InviteImageShareActivity> screen = Robolectric.buildActivity(InviteImageShareActivity.class, intent).setup();
        String action = ShortUrlLoader.getInstance(mContext).getAction();
        // Exactly one receiver for the short-link action while the screen is open.
        assertEquals(1, ShareTestSupport.listening(action));
        // Full teardown down to destroy; afterwards no receiver may be left for a late short-link
        // result to reach.
        screen.pause().stop().destroy();
        assertEquals(0, ShareTestSupport.listening(action));
    }
}
