/*
 * Tests the logged-in user's rebate orders against the stub server. Orders are added, and settled
 * or failed, through server(...) stub endpoints before the screens are built. items counts order
 * rows by laying the list out at a fixed size, which drives every list assertion. Rows are matched
 * to orders through the RebateRecord tag on each row. The last test only checks that closing the
 * screens before their delayed tab loads does not throw.
 */
package com.lf.coupon;

import static com.lf.coupon.AccountTestSupport.orderNum;
import static com.lf.coupon.AccountTestSupport.server;
import static com.lf.coupon.GoodsScreens.assertReadable;
import static com.lf.coupon.GoodsScreens.await;
import static com.lf.coupon.GoodsScreens.draw;
import static com.lf.coupon.GoodsScreens.idle;
import static com.lf.coupon.GoodsScreens.shownRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lf.coupon.activity.ApplyRebateActivity;
import com.lf.coupon.activity.RebateActivity;
import com.lf.coupon.activity.ShareRebateActivity;
import com.lf.coupon.fragment.TabRebateFragment;
import com.lf.coupon.logic.rebate.RebateRecord;
import com.my.coupon.MyMainActivity;
import com.my.m.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Rebate orders of the logged-in user: the order list with its filters and deleting a failed
 * order, applying for a rebate by order number, the share-reward summary, and these screens left
 * before their first tab loads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RebateTest {

    private Context mContext;
    private String mUserId;

    @Before
    public void setUp() throws Exception {
        mContext = AccountTestSupport.start();
        AccountTestSupport.login(mContext);
        mUserId = UserManager.getInstance().getUser().getUser_id();
    }

    /**
     * A RecyclerView creates rows only once measured and laid out, so it is given a fixed
     * 1080x1920 size first. Only children holding rebate_detail count, which leaves out empty
     * views and footers and counts just the rows attached within that area.
     */
    private static int items(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            n += list.getChildAt(i).findViewById(R.id.rebate_detail) != null ? 1 : 0;
        }
        return n;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void orderListFiltersAndDeletesAFailedOrder() throws Exception {
        // Both orders are 10 yuan with a 1 yuan rebate, and only the second is settled as failed.
        String waiting = orderNum();
        String failed = orderNum();
        server("/stub/addOrder.json?user_id=" + mUserId + "&order_num=" + waiting + "&goods_name=" + java.net.URLEncoder.encode("格子衬衫", "UTF-8") + "&goods_price=10&rebate_money=1");
        server("/stub/addOrder.json?user_id=" + mUserId + "&order_num=" + failed + "&goods_name=" + java.net.URLEncoder.encode("格子衬衫", "UTF-8") + "&goods_price=10&rebate_money=1");
        server("/stub/settleOrder.json?result=fail&order_num=" + failed);

        Activity activity = Robolectric.buildActivity(RebateActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.simple_fenye_list) != null
                && items(activity.findViewById(R.id.simple_fenye_list)) == 2);
        // each order row shows its goods
        activity.getWindow().getDecorView().requestLayout();
        // The pause lets the requested layout run before drawing.
        idle(100);
        draw(activity.getWindow().getDecorView(), "rebate-orders");
        ListView goods = shownRow(activity.findViewById(R.id.simple_fenye_list), R.id.auction_infos).findViewById(R.id.auction_infos);
        TextView title = goods.getChildAt(0).findViewById(R.id.auction_title);
        assertEquals("格子衬衫", title.getText().toString());
        assertReadable(title);
        // The expired filter must leave only the failed order.
        activity.findViewById(R.id.btn_rebate_expired).performClick();
        RecyclerView list = activity.findViewById(R.id.simple_fenye_list);
        await(() -> items(list) == 1);

        // The failed row's detail opens a dialog, and its authorize_cancle button deletes the
        // order, emptying the list.
        list.getChildAt(0).findViewById(R.id.rebate_detail).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.authorize_cancle).performClick();
        await(() -> items(list) == 0);

        // an empty list (nothing paid out yet) offers the help page on how rebates work
        activity.findViewById(R.id.btn_rebate_done).performClick();
        // The empty view is shown only once the filtered load finishes, so the test waits for it.
        await(() -> list.findViewById(R.id.text_btn) != null && list.findViewById(R.id.text_btn).isShown());
        TextView howTo = list.findViewById(R.id.text_btn);
        GoodsScreens.draw(activity.getWindow().getDecorView(), "rebate-empty");
        assertEquals("如何获得返利", howTo.getText().toString());
        // A positive height shows the help button is laid out, not merely present.
        assertTrue(howTo.getHeight() > 0);
    }

    /**
     * An order deleted on the main screen's rebate tab and another applied for: 我的 → 我的订单
     * then lists what the server has.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myOrdersShowTheServersListAfterTheRebateTabChangedIt() throws Exception {
        String waiting = orderNum();
        String failed = orderNum();
        server("/stub/addOrder.json?user_id=" + mUserId + "&order_num=" + waiting + "&goods_name=a&goods_price=10&rebate_money=1");
        server("/stub/addOrder.json?user_id=" + mUserId + "&order_num=" + failed + "&goods_name=b&goods_price=10&rebate_money=1");
        server("/stub/settleOrder.json?result=fail&order_num=" + failed);

        // the user agreed on the welcome screen: the third-party SDKs (IM among them) run
        ((CouponApplication) mContext).initThirdSdk();
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        // Page 4 is the rebate tab. Its first child fragment and that fragment's view appear only
        // after selection, hence the wait.
        main.getViewPager().setCurrentItem(4, false);
        TabRebateFragment tab = (TabRebateFragment) main.getFragment(4);
        await(() -> tab.getFragment(0) != null && tab.getFragment(0).getView() != null);
        RecyclerView list = tab.getFragment(0).getView().findViewById(R.id.simple_fenye_list);
        await(() -> items(list) == 2);
        // Row order is not assumed: the failed order is found by the order number on its
        // RebateRecord tag.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object record = list.getChildAt(i).getTag(R.id.base_tag_id);
            if (record instanceof RebateRecord && failed.equals(((RebateRecord) record).getOrder_num())) {
                list.getChildAt(i).findViewById(R.id.rebate_detail).performClick();
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.authorize_cancle).performClick();
        await(() -> items(list) == 1);

        // The apply layout starts ApplyRebateActivity, which is then built from that started
        // intent.
        tab.getView().findViewById(R.id.layout_rebate_applylayout).performClick();
        ApplyRebateActivity apply = Robolectric.buildActivity(ApplyRebateActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        String applied = orderNum();
        ((EditText) apply.findViewById(R.id.activity_applyrebate_editorder)).setText(applied);
        apply.findViewById(R.id.activity_applyrebate_submit).performClick();
        await(() -> apply.findViewById(R.id.layout_activity_applyrebate_success).getVisibility() == View.VISIBLE);

        // Page 5 holds income_rebate_buy, which starts the order list checked next.
        main.getViewPager().setCurrentItem(5, false);
        main.findViewById(R.id.income_rebate_buy).performClick();
        RebateActivity orders = Robolectric.buildActivity(RebateActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        await(() -> orders.findViewById(R.id.simple_fenye_list) != null
                && items(orders.findViewById(R.id.simple_fenye_list)) == 2);
        GoodsScreens.idle(200);
        GoodsScreens.draw(orders, "my-orders");
        HashSet<String> nums = new HashSet<>();
        RecyclerView ordersList = orders.findViewById(R.id.simple_fenye_list);
        for (int i = 0; i < ordersList.getChildCount(); i++) {
            Object record = ordersList.getChildAt(i).getTag(R.id.base_tag_id);
            if (record instanceof RebateRecord) {
                nums.add(((RebateRecord) record).getOrder_num());
            }
        }
        // The sets are compared, so row order does not matter. The deleted order must be gone, and
        // the order applied for must be present.
        assertEquals(new HashSet<>(Arrays.asList(waiting, applied)), nums);
    }

    @Test
    public void applyForARebateByOrderNumber() {
        ApplyRebateActivity activity = Robolectric.buildActivity(ApplyRebateActivity.class).setup().get();
        EditText order = activity.findViewById(R.id.activity_applyrebate_editorder);
        View submit = activity.findViewById(R.id.activity_applyrebate_submit);

        // An empty submit is refused on the spot with a toast asking for the order id.
        submit.performClick();
        assertEquals(mContext.getString(R.string.activity_applyrebate_typeorderid), ShadowToast.getTextOfLatestToast());

        // "12ab" goes to the server, so the failure layout is awaited. Its reason must mention the
        // order number.
        order.setText("12ab");
        submit.performClick();
        View fail = activity.findViewById(R.id.layout_activity_applyrebate_fail);
        await(() -> fail.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) activity.findViewById(R.id.layout_activity_applyrebate_fail_reason)).getText().toString().contains("订单号"));

        // A fresh order number is accepted and shows the success layout.
        order.setText(orderNum());
        submit.performClick();
        await(() -> activity.findViewById(R.id.layout_activity_applyrebate_success).getVisibility() == View.VISIBLE);
    }

    @Test
    public void shareRewardSummary() throws Exception {
        String[] buyer = AccountTestSupport.otherUser();
        String order = orderNum();
        // Another user buys a 100 yuan item with a 40 yuan rebate, shared by this user. After
        // settlement the summary shows one referral and 20.0.
        server("/stub/addOrder.json?user_id=" + buyer[0] + "&share_user_id=" + mUserId + "&order_num=" + order + "&goods_name=c&goods_price=100&rebate_money=40");
        server("/stub/settleOrder.json?order_num=" + order);

        Activity activity = Robolectric.buildActivity(ShareRebateActivity.class).setup().get();
        TextView num = activity.findViewById(R.id.activity_sharereward_spreadnum);
        await(() -> "已成功推荐1单".equals(num.getText().toString()));
        assertEquals("20.0", ((TextView) activity.findViewById(R.id.activity_sharereward_totalmoney)).getText().toString());
    }

    /**
     * The order screens left before their first tab loads: the share-reward screen before that
     * tab is selected (300 ms after it opens), and it and the rebate orders before the selected
     * tab's list loads (200 and 300 ms after the selection).
     */
    @Test
    public void leavingTheOrderScreensBeforeTheirFirstTabLoads() {
        // Closing right after setup falls before the 300 ms tab selection.
        GoodsScreens.close(Robolectric.buildActivity(ShareRebateActivity.class).setup());
        for (ActivityController<?> screen : Arrays.asList(Robolectric.buildActivity(ShareRebateActivity.class),
                Robolectric.buildActivity(RebateActivity.class))) {
            screen.setup();
            // After 350 ms the tab is selected but its list load, 200 or 300 ms later, has not run
            // yet. Closing now, then idling 500 ms, lets those delayed loads fire on the closed
            // screens.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
            GoodsScreens.close(screen);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }
}
