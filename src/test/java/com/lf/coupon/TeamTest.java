/*
 * Drives the app under Robolectric against a stub server to check the team feature end to end.
 * setUp logs in and waits for the user's invite code, then waits until the team loader is no
 * longer Loading. It then has another user bind the code, adds and settles an order for that
 * friend through stub endpoints, and refreshes the team loader until it reports one member, so
 * every test starts from that state. The tests open real activities and wait on their views with
 * await. They draw screens to collect the texts shown, and the team test follows the path from an
 * IM upgrade notice into the team page.
 */
package com.lf.coupon;

import static com.lf.coupon.AccountTestSupport.orderNum;
import static com.lf.coupon.AccountTestSupport.otherUserBinds;
import static com.lf.coupon.AccountTestSupport.server;
import static com.lf.coupon.GoodsScreens.await;
import static com.lf.coupon.GoodsScreens.draw;
import static com.lf.coupon.GoodsScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lf.coupon.activity.MyAgentActivity;
import com.lf.coupon.activity.MyAgentShareActivity;
import com.lf.coupon.activity.TeamUpActivity;
import com.lf.coupon.activity.TuanActivity;
import com.lf.coupon.fragment.WebFragment;
import com.lf.coupon.fragment.tuan.ZcTuanContentFragment;
import com.lf.coupon.fragment.tuan.ZcTuanFragment;
import com.my.m.im.ImManager;
import com.my.m.im.tuikit.ChatActivity;
import com.my.m.user.UserManager;
import com.my.ui.m.UserFriendActivity;
import com.my.ui.m.UserFriendListFragment;
import com.tencent.imsdk.v2.V2TIMManager;
import com.zc.coupon.zc.loader.TeamBean;
import com.zc.coupon.zc.loader.TeamInfoLoader;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

/**
 * The user's team: a friend who bound the user's invite code and the friend's order, seen on the
 * agent page, the team page, the upgrade notice and the invite screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamTest {

    /**
     * The application context from AccountTestSupport.start, used for loaders, string lookups and
     * intents.
     */
    private Context mContext;
    /**
     * The logged-in user's invite code; otherUserBinds binds a friend to it, and the invite
     * screens must show it.
     */
    private String mCode;
    /**
     * The id otherUserBinds returns, used as the user_id of the stub order so the order counts
     * under that friend.
     */
    private String mFriendId;

    @Before
    public void setUp() throws Exception {
        mContext = AccountTestSupport.start();
        AccountTestSupport.login(mContext);
        // after a login the app fetches the user's own invite code
        await(() -> !TextUtils.isEmpty(UserManager.getInstance().getUser().getInvitation_code()));
        mCode = UserManager.getInstance().getUser().getInvitation_code();
        TeamInfoLoader team = TeamInfoLoader.getInstance(mContext);
        // Waits until the team loader's own load after login is no longer Loading, so that the
        // refreshResource call below starts from an idle loader.
        await(() -> team.getLoadingStaus() != com.lf.controler.tools.download.helper.NetLoader.EnumLoadingStatus.Loading);
        mFriendId = otherUserBinds(mCode);
        String order = orderNum();
        // The friend's order (price 50, rebate 10) is settled next. It becomes the one order that
        // the team page shows as 下级0人/订单1单 and the upgrade screen as 团队已累计1单.
        server("/stub/addOrder.json?user_id=" + mFriendId + "&order_num=" + order + "&goods_name=g&goods_price=50&rebate_money=10");
        server("/stub/settleOrder.json?order_num=" + order);
        team.refreshResource();
        // setUp returns only once the loaded TeamBean counts one member, so each test begins with
        // exactly the friend bound above.
        await(() -> ((TeamBean) team.get()).getTeammember_count() == 1);
    }

    @Test
    public void agentPageCountsTheFriends() throws Exception {
        // The agent page must show 1 in tv_num, the friend bound in setUp, before it is drawn and
        // its tabs, counter and share image are checked for a real laid-out height.
        Activity agent = Robolectric.buildActivity(MyAgentActivity.class).setup().get();
        await(() -> agent.findViewById(R.id.tv_num) != null
                && "1".equals(((TextView) agent.findViewById(R.id.tv_num)).getText().toString()));
        draw(agent.getWindow().getDecorView(), "my-agent");
        assertTrue(agent.findViewById(R.id.tabLayout).getHeight() > 0 && agent.findViewById(R.id.tv_num).isShown()
                && agent.findViewById(R.id.tv_num).getHeight() > 0 && agent.findViewById(R.id.image_share).getHeight() > 0);
    }

    /**
     * 团队 as the 团队升级 message opens it: the server's grade, members and their orders; a pull
     * after one more friend joined shows them; a user without a team sees the team share page.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void teamPageShowsGradeMembersAndOrders() throws Exception {
        // A second friend binds before the page opens. The list must then hold two members: the
        // setUp friend with its order, and this one with none.
        otherUserBinds(mCode);
        ((CouponApplication) mContext).initThirdSdk();
        ImManager.getInstance().login();
        await(() -> ImManager.getInstance().isLoginIM());
        String notices = mContext.getString(R.string.im_conver_noti);
        // A custom C2C message with do_what user_upgrade is delivered on the notices conversation
        // id, so the chat opened on that conversation below has the notice to show.
        V2TIMManager.getInstance().deliverC2CMessage(notices, V2TIMManager.getMessageManager().createCustomMessage(
                ("{\"do_what\":\"user_upgrade\",\"content\":{\"title\":\"团队升级\",\"msg\":\"团队有新成员\"},\"send_id\":\"" + notices + "\"}").getBytes()));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                ImManager.getInstance().getIMKit().getChattingActivityIntent(notices, "")).setup().get();
        // Idling the main looper lets the chat bind the message before its shop_name view's parent
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((View) chat.findViewById(R.id.shop_name).getParent()).performClick();
        // The team activity is built from the Intent that started(chat) yields after the click, so
        // it opens as the notice opens it.
        FragmentActivity tuan = Robolectric.buildActivity(TuanActivity.class, started(chat)).setup().get();
        await(() -> tuan.findViewById(R.id.simple_fenye_list) != null && members(tuan).getItemCounts() == 2);
        List<String> shown = scrolledDown(tuan, "team-two");
        // With two members the grade text is 见习团长 and the count 团队成员2人. One member shows one order
        // and the other none, and names must find exactly two members.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("见习团长", "团队成员2人", "下级0人/订单1单", "下级0人/订单0单")));
        assertEquals(2, names(shown));

        otherUserBinds(mCode);
        assertTrue(tuan.findViewById(R.id.swipe_layout).isEnabled());
        ((ZcTuanContentFragment) tuan.getSupportFragmentManager().findFragmentById(R.id.layout_content)).onRefresh();
        await(() -> members(tuan).getItemCounts() == 3);
        shown = scrolledDown(tuan, "team-three");
        // With three members the grade moves to 铜牌团长.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("铜牌团长", "团队成员3人")));
        assertEquals(3, names(shown));

        // The upgrade screen's title counts the team's one settled order. Tapping image_close must
        // finish the activity.
        Activity up = Robolectric.buildActivity(TeamUpActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        draw(up.getWindow().getDecorView(), null);
        assertEquals("团队已累计1单", ((TextView) up.findViewById(R.id.title)).getText().toString());
        assertTrue(up.findViewById(R.id.title).isShown() && up.findViewById(R.id.image_team_grade).getHeight() > 0);
        up.findViewById(R.id.image_close).performClick();
        assertTrue(up.isFinishing());

        // After logging out and in again, the team page's main_zc_tuan_content holds a WebFragment
        // in place of the member list. Its swipe layout is disabled, and its web view's last URL
        // is the stub server base plus url_tuan_share.
        UserManager.getInstance().logout();
        AccountTestSupport.login(mContext);
        FragmentActivity alone = Robolectric.buildActivity(TuanActivity.class).setup().get();
        await(() -> alone.getSupportFragmentManager().findFragmentById(R.id.main_zc_tuan_content) instanceof WebFragment);
        draw(alone, "team-none");
        assertFalse(alone.findViewById(R.id.swipe_layout).isEnabled());
        assertEquals(StubServer.baseUrl() + mContext.getString(R.string.url_tuan_share),
                shadowOf((WebView) alone.findViewById(R.id.web_webview)).getLastLoadedUrl());
    }

    private static ZcTuanFragment members(FragmentActivity tuan) {
        // The member list fragment; the cast throws if the container holds the WebFragment, as on
        // the no-team page.
        return (ZcTuanFragment) tuan.getSupportFragmentManager().findFragmentById(R.id.main_zc_tuan_content);
    }

    /** The members' names shown (the server names a phone's user 用户 and its last digits). */
    private static long names(List<String> shown) {
        // Counts the texts that start with 用户, one per member on screen; two members give 2.
        return shown.stream().filter(t -> t.startsWith("用户")).count();
    }

    /** The members scrolled to the last; the texts the drawn screen shows. */
    private static List<String> scrolledDown(FragmentActivity tuan, String name) throws Exception {
        RecyclerView list = members(tuan).getRecyclerView();
        // Scrolling to the last item before drawing puts the last member on screen, so its texts
        // are in the list that draw returns.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return draw(tuan, name);
    }

    @Test
    public void inviteScreensCarryTheUsersCode() {
        Activity share = Robolectric.buildActivity(MyAgentShareActivity.class).setup().get();
        // The share text must carry the invite code between # signs.
        await(() -> ((TextView) share.findViewById(R.id.tv_content)).getText().toString().contains("#" + mCode + "#"));

        Activity friends = Robolectric.buildActivity(UserFriendActivity.class).setup().get();
        UserFriendListFragment list = (UserFriendListFragment) ((FragmentActivity) friends).getSupportFragmentManager().findFragmentById(R.id.content);
        // The friend list must hold one item, the friend bound in setUp.
        await(() -> list.getItemCounts() == 1);
    }
}
