/*
 * Tests the logged-in user's money against the stub server. setUp starts the app, logs in and
 * keeps the user id. Orders are settled on the server with settledOrder. balance() reloads
 * IncomeLoader and reads its snapshot, so each assertion sees the server's current figure. Loader
 * replies are observed by listening for the loader's broadcast action and awaiting the first
 * intent. Withdrawals are driven through three routes: the amount-grid screen, the older
 * ExchangeActivity, and a direct ExchangeLoader post.
 */
package com.lf.coupon;

import static com.lf.coupon.AccountTestSupport.listen;
import static com.lf.coupon.AccountTestSupport.orderNum;
import static com.lf.coupon.AccountTestSupport.settledOrder;
import static com.lf.coupon.GoodsScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.example.coupon_logic.MainActivity;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.activity.CouponExchangeActivity;
import com.lf.coupon.activity.IncomeDetailActivity;
import com.lf.coupon.activity.OldUserLoginActivity;
import com.lf.coupon.logic.money.IncomeDetailBean;
import com.lf.coupon.logic.money.IncomeDetailLoader;
import com.my.ui.m.IncomeListFragment;
import com.lf.exchange.ExchangeListFragment;
import com.my.ui.m.ExchangeActivity;
import com.my.ui.m.IncomeListActivity;
import com.lf.coupon.activity.ExchangeHistoryActivity;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.exchange.tool.ExchangeLoader;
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

import java.util.HashMap;
import java.util.List;

/**
 * Money of the logged-in user: the balance from settled orders, the withdrawal to Alipay and its
 * rules, the income list.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    private Context mContext;
    private String mUserId;

    @Before
    public void setUp() throws Exception {
        mContext = AccountTestSupport.start();
        AccountTestSupport.login(mContext);
        mUserId = UserManager.getInstance().getUser().getUser_id();
    }

    /**
     * Waits out any load still running, subscribes to the loader's action, then refreshes for this
     * user. It waits for one reply broadcast and returns the snapshot's money.
     */
    private double balance() {
        IncomeLoader loader = IncomeLoader.getInstance(mContext);
        // the load the login started may still be on its way
        await(() -> loader.getLoadingStaus() != NetLoader.EnumLoadingStatus.Loading);
        // The receiver is registered before refreshResource, so a fast reply cannot arrive unseen.
        List<Intent> got = listen(mContext, loader.getAction());
        // The user id is set before the refresh, so the load is made for this user.
        loader.setUserId(mUserId);
        loader.refreshResource();
        await(() -> !got.isEmpty());
        return loader.getMemorySnapshot().getMoney();
    }

    /** Picks the amount of the grid and confirms the withdrawal dialog. */
    @Test
    public void withdrawToAlipayLowersTheBalance() throws Exception {
        // A settled 40 yuan order makes the balance exactly 40.
        settledOrder(mUserId, orderNum(), 40);
        assertEquals(40.0, balance(), 0.001);

        ActivityController<CouponExchangeActivity> c = Robolectric.buildActivity(CouponExchangeActivity.class).setup();
        FragmentActivity activity = c.get();
        // The grid appears and gets its adapter only after the amounts load, so both are awaited.
        await(() -> activity.findViewById(R.id.exchange_alipay_grid) != null
                && ((GridView) activity.findViewById(R.id.exchange_alipay_grid)).getAdapter() != null);
        GridView grid = activity.findViewById(R.id.exchange_alipay_grid);
        ((EditText) activity.findViewById(R.id.exchange_alipay_phone)).setText("13900001111");
        ((EditText) activity.findViewById(R.id.exchange_alipay_name)).setText("张三");

        // 10 yuan is under exchange_min (30 yuan): the server refuses and the app shows its message
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        activity.findViewById(R.id.lexchange_alipay_sure).performClick();
        // confirm clicks OK on the latest dialog, which the sure click has just opened, so this
        // order of steps is required.
        confirm(activity);
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("兑换失败"));
        assertEquals("兑换失败:单笔最低提现30元", ShadowToast.getTextOfLatestToast());

        // The second grid cell takes the balance from 40 to 10, which is a 30 yuan withdrawal at
        // the minimum.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        activity.findViewById(R.id.lexchange_alipay_sure).performClick();
        confirm(activity);
        await(() -> mContext.getString(R.string.exchange_applysuccess_des2).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10.0, balance(), 0.001);

        // the withdrawal history lists it, under review
        ExchangeHistoryActivity history = Robolectric.buildActivity(ExchangeHistoryActivity.class).setup().get();
        ExchangeListFragment list = (ExchangeListFragment) history.getSupportFragmentManager().findFragmentById(R.id.layout_content);
        // The history holds exactly one entry, since the refused 10 yuan attempt is not listed.
        await(() -> list.getItemCounts() == 1);
        assertEquals("审核中", list.getItem(0).getStatus());
    }

    /** 提现 opened a second time in one run of the app shows its amounts again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWithdrawalScreenShowsItsAmountsEachTimeItOpens() throws Exception {
        // The screen is opened twice in one run, closing it in between. Both rounds must show all
        // four amounts, and each is drawn under its own name.
        for (int i = 1; i <= 2; i++) {
            ActivityController<CouponExchangeActivity> c = Robolectric.buildActivity(CouponExchangeActivity.class).setup();
            await(() -> c.get().findViewById(R.id.exchange_alipay_grid) != null
                    && ((GridView) c.get().findViewById(R.id.exchange_alipay_grid)).getAdapter() != null);
            List<String> shown = GoodsScreens.draw(c.get(), "withdrawal-" + i);
            assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("10元", "30元", "50元", "100元")));
            GoodsScreens.close(c);
        }
    }

    /** The "me" tab: logged out it offers the login, logged in it shows the balance. */
    @Test
    public void meTabShowsTheBalance() throws Exception {
        // Logging out makes the tab show its login area. The fragment is hosted in a bare
        // AppCompatActivity instead of the main screen.
        UserManager.getInstance().logout();
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, so the fragment's views inflate with the app theme.
        host.get().setTheme(R.style.AppTheme);
        host.setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new com.my.coupon.MyAccountFragment()).commitNow();
        host.get().findViewById(R.id.fragment_myaccount_login_layout).performClick();
        // Logged out, the login area starts OldUserLoginActivity.
        assertEquals(OldUserLoginActivity.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());

        AccountTestSupport.login(mContext);
        settledOrder(UserManager.getInstance().getUser().getUser_id(), orderNum(), 40);
        // The fragment is already showing, and it picks up the refreshed income and displays it as
        // "40.0".
        IncomeLoader.getInstance(mContext).refreshResource();
        TextView balance = host.get().findViewById(R.id.fragment_myaccount_balance);
        await(() -> "40.0".equals(balance.getText().toString()));
    }

    @Test
    public void incomeListAndDetail() throws Exception {
        settledOrder(mUserId, orderNum(), 40);
        // Two orders of 40 and 2.5 are settled. The list shows the newest first, so item 0 is the
        // 2.5 order.
        settledOrder(mUserId, orderNum(), 2.5);
        IncomeListActivity incomes = Robolectric.buildActivity(IncomeListActivity.class).setup().get();
        IncomeListFragment list = (IncomeListFragment) incomes.getSupportFragmentManager().findFragmentById(R.id.content);
        await(() -> list.getItemCounts() == 2);
        IncomeDetailBean newest = list.getItem(0);
        assertEquals(2.5, newest.getMoney(), 0.001);

        // The detail screen is opened with extras built from the bean. rebate_money is the double
        // turned into text, so "2.5" is shown as "+¥2.5".
        Intent open = new Intent(mContext, IncomeDetailActivity.class);
        open.putExtra("goods_name", newest.getInfo());
        open.putExtra("num", newest.getOrder_num());
        open.putExtra("create_time", newest.getCreate_time());
        open.putExtra("rebate_money", newest.getMoney() + "");
        Activity detail = Robolectric.buildActivity(IncomeDetailActivity.class, open).setup().get();
        assertEquals("+¥2.5", ((TextView) detail.findViewById(R.id.rebate_value_text)).getText().toString());
    }

    /** The test screen's income detail view loads the user's income details. */
    @Test
    public void testScreensIncomeDetailViewLoadsTheIncomes() throws Exception {
        settledOrder(mUserId, orderNum(), 40);
        IncomeDetailLoader loader = IncomeDetailLoader.getInstance(mContext);
        // Listening starts before the screen opens, so the broadcast of the load its click
        // triggers is not missed.
        List<Intent> got = listen(mContext, loader.getAction());
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen.onClick(screen.findViewById(R.id.income_detail));
        await(() -> !got.isEmpty());
        // One settled order gives exactly one income detail.
        assertEquals(1, loader.get().size());
    }

    /** The older withdrawal screen: its own minimum check, then the server's answer. */
    @Test
    public void legacyExchangeScreen() throws Exception {
        settledOrder(mUserId, orderNum(), 40);
        Intent open = new Intent(mContext, ExchangeActivity.class).putExtra("extra_platform", ExchangeActivity.PLATFORM_ALIPAY);
        Activity exchange = Robolectric.buildActivity(ExchangeActivity.class, open).setup().get();
        await(() -> exchange.findViewById(R.id.exchange_edit_value) != null);
        EditText value = exchange.findViewById(R.id.exchange_edit_value);
        // 20 is under the 30 minimum, and the screen sets the error on the field itself without
        // reaching the server.
        value.setText("20");
        ((EditText) exchange.findViewById(R.id.exchange_edit_account)).setText("13900001111");
        ((EditText) exchange.findViewById(R.id.exchange_edit_name)).setText("张三");
        exchange.findViewById(R.id.exchange_button_apply).performClick();
        assertEquals("单笔最低提现30元", value.getError().toString());

        // 30 passes the check. The dialog with a title marks the server's answer, and the balance
        // drops from 40 to 10.
        value.setText("30");
        exchange.findViewById(R.id.exchange_button_apply).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_text_title) != null);
        assertEquals(10.0, balance(), 0.001);
    }

    /** An amount that is not a number, such as a lone decimal point, asks for the amount. */
    @Test
    public void legacyExchangeScreenAsksForAnAmountThatIsNotANumber() throws Exception {
        Intent open = new Intent(mContext, ExchangeActivity.class).putExtra("extra_platform", ExchangeActivity.PLATFORM_ALIPAY);
        Activity exchange = Robolectric.buildActivity(ExchangeActivity.class, open).setup().get();
        await(() -> exchange.findViewById(R.id.exchange_edit_value) != null);
        EditText value = exchange.findViewById(R.id.exchange_edit_value);
        // A lone "." cannot be read as an amount, so the field asks for one.
        value.setText(".");
        exchange.findViewById(R.id.exchange_button_apply).performClick();
        assertEquals("请输入提现金额", value.getError().toString());
    }

    /**
     * Assumes the latest dialog is the withdrawal confirmation and that it has a btn_ok button.
     */
    private static void confirm(FragmentActivity activity) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    /** Over the balance is refused by the server too, with its message, and nothing is taken. */
    @Test
    public void withdrawalOverTheBalanceIsRefused() throws Exception {
        settledOrder(mUserId, orderNum(), 40);
        ExchangeLoader loader = ExchangeLoader.getInstance(mContext);
        List<Intent> got = listen(mContext, loader.getAction());
        // The post goes straight through ExchangeLoader with no screen involved, so only the
        // server's balance check can refuse it.
        HashMap<String, String> post = new HashMap<>();
        post.put("product_id", "1");
        post.put("product_formatId", "13");
        post.put("number", "13900001111");
        post.put("pay_name", "张三");
        loader.loadResource(new HashMap<String, String>(), post);
        await(() -> !got.isEmpty());
        // The default of true makes a missing status extra fail the assertion, rather than pass
        // it.
        assertFalse(got.get(0).getBooleanExtra("baseloader_status", true));
        assertEquals("余额不足", got.get(0).getStringExtra("message"));
        // The refused withdrawal leaves the settled 40 untouched.
        assertEquals(40.0, balance(), 0.001);
    }
}
