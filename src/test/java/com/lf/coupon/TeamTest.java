package com.lf.coupon;

import static com.lf.coupon.AccountTestSupport.orderNum;
import static com.lf.coupon.AccountTestSupport.otherUserBinds;
import static com.lf.coupon.AccountTestSupport.server;
import static com.lf.coupon.GoodsScreens.await;
import static com.lf.coupon.GoodsScreens.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lf.coupon.activity.MyAgentActivity;
import com.lf.coupon.activity.MyAgentShareActivity;
import com.lf.coupon.activity.TeamUpActivity;
import com.lf.coupon.activity.TuanActivity;
import com.lf.coupon.fragment.tuan.ZcTuanFragment;
import com.my.m.user.UserManager;
import com.my.ui.m.UserFriendActivity;
import com.my.ui.m.UserFriendListFragment;
import com.zc.coupon.zc.loader.TeamBean;
import com.zc.coupon.zc.loader.TeamInfoLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The user's team: a friend who bound the user's invite code and the friend's order, seen on the
 * agent page, the team page, the upgrade notice and the invite screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamTest {

    private Context mContext;
    private String mCode;
    private String mFriendId;

    @Before
    public void setUp() throws Exception {
        mContext = AccountTestSupport.start();
        AccountTestSupport.login(mContext);
        // after a login the app fetches the user's own invite code
        await(() -> !TextUtils.isEmpty(UserManager.getInstance().getUser().getInvitation_code()));
        mCode = UserManager.getInstance().getUser().getInvitation_code();
        TeamInfoLoader team = TeamInfoLoader.getInstance(mContext);
        await(() -> team.getLoadingStaus() != com.lf.controler.tools.download.helper.NetLoader.EnumLoadingStatus.Loading);
        mFriendId = otherUserBinds(mCode);
        String order = orderNum();
        server("/stub/addOrder.json?user_id=" + mFriendId + "&order_num=" + order + "&goods_name=g&goods_price=50&rebate_money=10");
        server("/stub/settleOrder.json?order_num=" + order);
        team.refreshResource();
        await(() -> ((TeamBean) team.get()).getTeammember_count() == 1);
    }

    @Test
    public void agentPageCountsTheFriends() throws Exception {
        Activity agent = Robolectric.buildActivity(MyAgentActivity.class).setup().get();
        await(() -> agent.findViewById(R.id.tv_num) != null
                && "1".equals(((TextView) agent.findViewById(R.id.tv_num)).getText().toString()));
        draw(agent.getWindow().getDecorView(), "my-agent");
        assertTrue(agent.findViewById(R.id.tabLayout).getHeight() > 0 && agent.findViewById(R.id.tv_num).isShown()
                && agent.findViewById(R.id.tv_num).getHeight() > 0 && agent.findViewById(R.id.image_share).getHeight() > 0);
    }

    @Test
    public void teamPageShowsGradeMembersAndOrders() throws Exception {
        Activity tuan = Robolectric.buildActivity(TuanActivity.class).setup().get();
        await(() -> tuan.findViewById(R.id.tv_order_num) != null
                && "1".equals(((TextView) tuan.findViewById(R.id.tv_order_num)).getText().toString()));
        assertEquals("见习团长", ((TextView) tuan.findViewById(R.id.tv_name)).getText().toString());
        ZcTuanFragment team = (ZcTuanFragment) ((FragmentActivity) tuan).getSupportFragmentManager().findFragmentById(R.id.layout_content);
        await(() -> team.getItemCounts() == 1);

        Activity up = Robolectric.buildActivity(TeamUpActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        draw(up.getWindow().getDecorView(), null);
        assertEquals("团队已累计1单", ((TextView) up.findViewById(R.id.title)).getText().toString());
        assertTrue(up.findViewById(R.id.title).isShown() && up.findViewById(R.id.image_team_grade).getHeight() > 0);
        up.findViewById(R.id.image_close).performClick();
        assertTrue(up.isFinishing());
    }

    @Test
    public void inviteScreensCarryTheUsersCode() {
        Activity share = Robolectric.buildActivity(MyAgentShareActivity.class).setup().get();
        await(() -> ((TextView) share.findViewById(R.id.tv_content)).getText().toString().contains("#" + mCode + "#"));

        Activity friends = Robolectric.buildActivity(UserFriendActivity.class).setup().get();
        UserFriendListFragment list = (UserFriendListFragment) ((FragmentActivity) friends).getSupportFragmentManager().findFragmentById(R.id.content);
        await(() -> list.getItemCounts() == 1);
    }
}
