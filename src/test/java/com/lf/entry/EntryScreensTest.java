/*
 * Opens, from the main screen of a logged-in user, the screens reached only through server
 * entries, and checks each started intent and what its screen loads. setUp repeats the welcome
 * screen's config loads, starts the third-party SDKs, logs in and grants location, then builds
 * MyMainActivity last, so every test taps through a fully set-up home. tap checks the class a
 * click started, open builds that screen from its intent and draws it, and loaded reads the URL
 * its WebView was asked to load. Signed links are compared with MD5 signs recomputed over the same
 * query. The CzbWebActivity test also checks that the page survives a restart and that its
 * receiver is removed on destroy.
 */
package com.lf.entry;

import static com.lf.coupon.GoodsScreens.await;
import static com.lf.coupon.GoodsScreens.draw;
import static com.lf.coupon.GoodsScreens.firstRowWith;
import static com.lf.coupon.GoodsScreens.idle;
import static com.lf.coupon.GoodsScreens.login;
import static com.lf.coupon.GoodsScreens.row;
import static com.lf.coupon.GoodsScreens.startApp;
import static com.lf.coupon.GoodsScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lf.controler.tools.Config;
import com.lf.controler.tools.ViewConfig;
import com.lf.coupon.CouponApplication;
import com.lf.coupon.R;
import com.lf.coupon.activity.ClassificationActivity;
import com.lf.coupon.activity.CzbWebActivity;
import com.lf.coupon.activity.InviteImageShareActivity;
import com.lf.coupon.activity.InviteShareActivity;
import com.lf.coupon.activity.JdWebActivity;
import com.lf.coupon.activity.KfcWebActivity;
import com.lf.coupon.activity.PddWebActivity;
import com.lf.view.tools.activity.WebActivity;
import com.activity.DaoweiWebActivity;
import com.my.coupon.MyHomeFragment;
import com.my.coupon.MyMainActivity;
import com.my.m.user.User;
import com.my.m.user.UserManager;
import com.my.ui.m.UserFriendActivity;
import com.my.ui.m.UserFriendListFragment;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;

import java.net.URLEncoder;
import java.util.ArrayList;

import stub.server.StubServer;

/**
 * The screens only a server entry opens, reached as a user does: 首页's 生活服务 group and 商城
 * grid, and the me tab's list, each entry tapped, its screen started with the entry's intent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntryScreensTest {

    private MyMainActivity mMain;
    /**
     * Captured after login; its phone, name, user id and invitation code make up the expected
     * links and share text.
     */
    private User mUser;

    @Before
    public void setUp() throws Exception {
        Application app = (Application) startApp();
        // what the welcome screen loads: the home's modules and the remote config (the invite link;
        // the application's own load may have run before the server was up, and a failed one loads again)
        new ViewConfig(app).configLoad();
        // Waits for at least one home module before the main screen is built.
        await(() -> ViewConfig.getHomeConfig().getJSONArray("modules", new JSONArray()).length() > 0);
        // Each poll starts a new load, so the wait ends only once a load has returned an http
        // link.
        await(() -> {
            new Config(app).configLoad();
            return Config.getConfig().getString("agentShareUrl", "").startsWith("http");
        });
        // the user agreed on the welcome screen: the third-party SDKs (IM among them) run
        ((CouponApplication) app).initThirdSdk();
        login(app);
        mUser = UserManager.getInstance().getUser();
        // the partner pages ask for the location; the user allows it
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Built last, so the home sees the loaded config, the logged-in user and the granted
        // permissions.
        mMain = Robolectric.buildActivity(MyMainActivity.class).setup().get();
    }

    @Test
    public void theHomeGroupAndGridEntriesOpenTheirScreens() throws Exception {
        MyHomeFragment home = (MyHomeFragment) mMain.getFragment(0);
        RecyclerView list = home.getRecyclerView();
        await(() -> home.getItemCounts() > 0);
        // The first row holding a three-image grid is the life-service group, and the mall grid is
        // taken to be the row after it.
        int group = firstRowWith(list, R.id.griditem_image_3);
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(group, 0);
        // Offset 0 brings the row to the top so it is laid out on screen; the idle lets it settle
        // before drawing.
        idle(300);
        draw(mMain, "entries-home");
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(group + 1, 0);
        idle(300);
        draw(mMain, "entries-home-mall");
        ViewGroup lifeService = row(list, group).findViewById(R.id.content);
        ViewGroup mall = row(list, group + 1).findViewById(R.id.content);
        assertEquals("title image, first entry, a row of three", 3, lifeService.getChildCount());
        assertEquals("three entries two a row", 2, mall.getChildCount());
        // Later steps index into this fixed order: 0 opens KfcWebActivity, 1 DaoweiWebActivity, 2
        // CzbWebActivity, 3 and 4 the Jd and Pdd mall screens, and 5 ClassificationActivity.
        View[] taps = {lifeService.getChildAt(1).findViewById(R.id.common_image),
                lifeService.getChildAt(2).findViewById(R.id.griditem_image_1),
                lifeService.getChildAt(2).findViewById(R.id.griditem_image_2),
                mall.getChildAt(0).findViewById(R.id.griditem_image_1),
                mall.getChildAt(0).findViewById(R.id.griditem_image_2),
                mall.getChildAt(1).findViewById(R.id.griditem_image_1)};
        for (View tap : taps) {
            // A tap only counts as a user's tap if the view is shown and has a size.
            assertTrue(tap.isShown() && tap.getWidth() > 0 && tap.getHeight() > 0);
        }

        String phone = mUser.getPhone();
        Activity kfc = open(tap(taps[0], KfcWebActivity.class), "entry-kfc");
        assertTrue(draw(kfc, null).contains("肯德基"));
        String kfcUrl = loaded(kfc);
        // The query keys are in alphabetical order with an empty redirectUrl. The timestamp is
        // read back from the loaded link, since it is not known beforehand.
        String query = "mobile=" + phone + "&nickname=" + mUser.getName() + "&platformId=YOUR_PLATFORM_ID&platformUniqueId="
                + mUser.getUser_id() + "&redirectUrl=&timestamp=" + Uri.parse(kfcUrl).getQueryParameter("timestamp");
        // the link carries the values URL-encoded; the sign is over the plain values
        String sent = query.replace("&nickname=" + mUser.getName() + "&",
                "&nickname=" + URLEncoder.encode(mUser.getName(), "UTF-8") + "&");
        // Only the nickname is encoded in the link, while the MD5 sign covers the plain query
        // followed directly by the key.
        assertEquals("https://live.qianzhu8.com/api/v3/platform/login?" + sent + "&sign="
                + DigestUtils.md5Hex(query + "YOUR_SIGN_KEY"), kfcUrl);

        String daowei = "channel=YOUR_CHANNEL_ID&phone=" + phone;
        // Here the secret joins the signed text as its own parameter, and top=0 follows the sign,
        // outside it.
        assertEquals("https://www.daoway.cn/h5/?" + daowei + "&sign=" + DigestUtils.md5Hex(daowei + "&secret=YOUR_CHANNEL_SECRET")
                + "&top=0", loaded(open(tap(taps[1], DaoweiWebActivity.class), "entry-daowei")));
        // This link carries the phone as platformCode, with no sign.
        assertEquals("https://open.czb365.com/redirection/todo/?platformType=YOUR_PLATFORM_TYPE&platformCode=" + phone,
                loaded(open(tap(taps[2], CzbWebActivity.class), "entry-czb")));

        // JD (its app not installed) and PDD open the entry's page of the stand-in server in the web screen
        Class<?>[] malls = {JdWebActivity.class, PddWebActivity.class};
        for (int i = 0; i < malls.length; i++) {
            // Index 0 expects mall_entry_1.html and index 1 expects mall_entry_2.html. Each mall
            // screen receives that URL and passes it on to WebActivity, which loads it.
            String url = StubServer.baseUrl() + "/page/mall_entry_" + (i + 1) + ".html";
            Intent opened = tap(taps[3 + i], malls[i]);
            assertEquals(url, opened.getStringExtra("url"));
            // Building the mall screen is what makes it start the web screen that is read next.
            open(opened, null);
            Intent web = nextStarted();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(url, loaded(open(web, "entry-" + malls[i].getSimpleName())));
        }

        Activity classes = open(tap(taps[5], ClassificationActivity.class), null);
        RecyclerView categories = classes.findViewById(R.id.recyr_left);
        // Waits for all six categories before drawing.
        await(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 6);
        idle(100);
        assertTrue(draw(classes, "entry-classification").contains("分类"));
    }

    /**
     * Back from another app (a map, a payment), the 车主邦 page keeps the page the user went to;
     * left from its login dialog, it no longer listens for a login.
     */
    @Test
    public void theCarOwnersPageKeepsItsPageAndStopsListeningWhenLeft() {
        ActivityController<CzbWebActivity> czb = Robolectric.buildActivity(CzbWebActivity.class, new Intent(mMain, CzbWebActivity.class)).setup();
        WebView web = czb.get().findViewById(R.id.web_webview);
        String station = "https://open.czb365.com/station/1";
        // Calling the client directly acts as the user following a link, and the check below shows
        // that the page loaded it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, station);
        // Runs a full stop and restart, as when coming back from another app; the last loaded page
        // must still be the station, not the start page.
        czb.pause().stop().restart().start().resume();
        assertEquals(station, shadowOf(web).getLastLoadedUrl());

        UserManager.getInstance().logout();
        ActivityController<CzbWebActivity> loggedOut = Robolectric.buildActivity(CzbWebActivity.class, new Intent(mMain, CzbWebActivity.class)).setup();
        // While logged out, the new page shows a login dialog, and its home button leaves it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_account_logout_home).performClick();
        loggedOut.pause().stop().destroy();
        // No receiver left registered may be declared inside CzbWebActivity, so its login listener
        // must be gone after destroy.
        for (ShadowApplication.Wrapper w : shadowOf(mMain.getApplication()).getRegisteredReceivers()) {
            assertNotSame(CzbWebActivity.class, w.broadcastReceiver.getClass().getEnclosingClass());
        }
    }

    @Test
    public void theMeListEntriesOpenTheFriendsAndInviteScreens() throws Exception {
        // Page 5 of the pager is the me tab.
        mMain.getViewPager().setCurrentItem(5, false);
        ViewGroup entries = mMain.findViewById(R.id.entry_list);
        // Seven views are needed to reach me_list_7. The entry views are taken to follow the
        // loaded list's order, so indexOf picks the matching view.
        await(() -> entries.getChildCount() >= 7);
        idle(100);
        ArrayList<Entry> meList = EntryManager.getInstance(mMain).get(mMain.getString(R.string.entry_me_list_id));
        View friendsEntry = entries.getChildAt(indexOf(meList, "me_list_6"));
        View inviteEntry = entries.getChildAt(indexOf(meList, "me_list_7"));
        draw(friendsEntry, "entries-me-friends");

        Activity friends = open(tap(friendsEntry, UserFriendActivity.class), null);
        UserFriendListFragment list = (UserFriendListFragment) ((FragmentActivity) friends).getSupportFragmentManager()
                .findFragmentById(R.id.content);
        // This user has no friends, so the list is empty and the invite button shows.
        await(() -> list.getView() != null && list.getItemCounts() == 0 && friends.findViewById(R.id.user_friend_invite).isShown());
        draw(friends, "entry-friends");

        draw(inviteEntry, "entries-me-invite");
        open(tap(inviteEntry, InviteShareActivity.class), null);
        // InviteShareActivity hands on to the image share screen.
        Intent share = nextStarted();
        assertEquals(InviteImageShareActivity.class.getName(), share.getComponent().getClassName());
        open(share, "entry-invite-image");
        String text = share.getStringExtra("share_text");
        // The text must carry the invitation code between # marks and a download link under the
        // /s/ path of the stub base URL.
        assertTrue(text, text.contains("#" + mUser.getInvitation_code() + "#")
                && text.contains("【下载链接 】" + StubServer.baseUrl() + "/s/"));
    }

    /** Taps the entry and checks the screen it started. */
    private Intent tap(View entry, Class<?> screen) {
        entry.performClick();
        // started waits for the intent the tap produced, and the class check rejects a wrong
        // screen.
        Intent opened = started(mMain);
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return opened;
    }

    /** Starts the screen with the intent, lets it load and draws it (saved when named). */
    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent, String shot) throws Exception {
        // The screen class is loaded from the intent's component name, so any intent the app built
        // can be opened.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle(200);
        // Screens that finish during setup are not drawn.
        if (!activity.isFinishing()) {
            draw(activity, shot);
        }
        return activity;
    }

    /** The page the screen's WebView was asked to load (Robolectric's WebView loads nothing). */
    private static String loaded(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.web_webview)).getLastLoadedUrl();
    }

    private Intent nextStarted() {
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the intent it took from the queue.
        await(() -> (next[0] = shadowOf(mMain.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static int indexOf(ArrayList<Entry> entries, String id) {
        for (int i = 0; i < entries.size(); i++) {
            if (id.equals(entries.get(i).getId())) {
                return i;
            }
        }
        // An absent id fails the test rather than returning -1.
        throw new AssertionError("no entry " + id);
    }
}
