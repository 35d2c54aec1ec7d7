/*
 * Exercises the main screen's tabs end to end under Robolectric with native graphics. setUp loads
 * the view config and waits until its home config holds modules. Only then does it build
 * MyMainActivity, keeping the controller so tests can pause, resume or close it. Each test
 * switches the view pager to a tab and waits with await for the fragment's data. It then draws the
 * window under a shot name and checks rows, texts and the intents that taps start. Both login
 * tests use loginAndShowTheUser, which runs the started login screen while the main screen is
 * paused.
 */
package com.my.coupon;

import static com.lf.coupon.GoodsScreens.assertReadable;
import static com.lf.coupon.GoodsScreens.await;
import static com.lf.coupon.GoodsScreens.close;
import static com.lf.coupon.GoodsScreens.draw;
import static com.lf.coupon.GoodsScreens.firstRowWith;
import static com.lf.coupon.GoodsScreens.idle;
import static com.lf.coupon.GoodsScreens.login;
import static com.lf.coupon.GoodsScreens.read;
import static com.lf.coupon.GoodsScreens.row;
import static com.lf.coupon.GoodsScreens.shown;
import static com.lf.coupon.GoodsScreens.shownRow;
import static com.lf.coupon.GoodsScreens.startApp;
import static com.lf.coupon.GoodsScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lf.controler.tools.ViewConfig;
import com.lf.coupon.R;
import com.lf.coupon.RebateCouponManager;
import com.lf.coupon.activity.ReceiveNewCouponActivity;
import com.lf.coupon.modules.EntryMarginModule;
import com.lf.coupon.modules.RVItemType;
import com.lf.coupon.logic.goods.RebateCouponBean;
import com.my.ui.StartApp;
import android.widget.GridView;
import com.lf.coupon.activity.DTKGoodsActivity;
import com.lf.coupon.activity.GoodsActivity;
import com.lf.coupon.activity.OldUserLoginActivity;
import com.lf.coupon.detail.CouponDetailActivity;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.fragment.ClassificationFragment3;
import com.lf.coupon.fragment.GoodsFragment;
import com.lf.coupon.fragment.GoodsTabFragment;
import com.lf.coupon.fragment.TabXBFragment;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.NewGoodsSortFenyeLoader;
import com.lf.entry.helper.Banner;
import com.my.m.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import org.json.JSONArray;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The main screen's goods tabs as a user meets them: the home feed (banner, entry grid, goods
 * in pages), the goods tab's categories, the category browser and the tabs' toolbars.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTabsTest {

    /**
     * Kept so a test can pause, resume and close the same main screen instance.
     */
    private ActivityController<MyMainActivity> mMainController;
    private MyMainActivity mMain;

    @Before
    public void setUp() throws Exception {
        // The home's modules come from the view config the welcome screen loads.
        new ViewConfig(startApp()).configLoad();
        // The main screen is built only after the home config holds at least one module, since the
        // home's modules come from it.
        await(() -> ViewConfig.getHomeConfig().getJSONArray("modules", new JSONArray()).length() > 0);
        mMainController = Robolectric.buildActivity(MyMainActivity.class).setup();
        mMain = mMainController.get();
    }

    @Test
    public void theHomeFeedPagesToTheEndRefreshesAndATapOpensTheGoods() throws Exception {
        MyHomeFragment home = (MyHomeFragment) mMain.getFragment(0);
        // Twenty items are the first page of goods.
        await(() -> home.getItemCounts() == 20);
        idle(100);
        // past the home's modules to the goods
        for (int i = 0; i < 12 && home.getRecyclerView().findViewById(R.id.activity_classification_listitem_name) == null; i++) {
            home.getRecyclerView().scrollBy(0, home.getRecyclerView().getHeight());
            idle(100);
        }
        home.getRecyclerView().scrollBy(0, home.getRecyclerView().getHeight() / 2);
        idle(100);
        draw(mMain.getWindow().getDecorView(), "home-feed");
        readableCard(home.getRecyclerView());
        Banner banner = home.getView().findViewById(R.id.fragment_home_header_banner);
        assertTrue(banner.getAdapter().getCount() > 0);
        RecyclerView list = home.getRecyclerView();
        assertTrue(firstRowWith(list, R.id.fragment_home_header_grid) >= 0);

        // pages starts at 1 for the page already shown. Each onLoad is awaited until the loader
        // leaves the Loading state, and loading repeats until isReachBottom reports the end.
        NewGoodsSortFenyeLoader loader = NewGoodsSortFenyeLoader.getInstance(mMain);
        int pages = 1;
        while (!loader.isReachBottom(home.getLoadParam())) {
            home.onLoad();
            await(() -> loader.getLoadingStatus(home.getLoadParam()) != NetLoader.EnumLoadingStatus.Loading);
            pages++;
        }
        // More than two means at least two further pages came in.
        assertTrue(pages > 2);
        View footer = row(list, list.getAdapter().getItemCount() - 1);
        // The last row is the footer, showing its load-over text once the end is reached.
        assertEquals(View.VISIBLE, footer.findViewById(R.id.load_text_load_over).getVisibility());
        // Every goods id across all pages must be unique; a repeated id makes add return false and
        // the assertion fail.
        HashSet<String> ids = new HashSet<>();
        for (int i = 0; i < home.getItemCounts(); i++) {
            assertTrue(ids.add(((GoodsBean) home.getItem(i)).getGoods_id()));
        }

        // Refreshing drops the extra pages and returns to the first 20 items.
        home.onRefresh();
        await(() -> home.getItemCounts() == 20);

        int goodsRow = firstRowWith(list, R.id.activity_classification_listitem_name);
        View row = row(list, goodsRow);
        String name = ((TextView) row.findViewById(R.id.activity_classification_listitem_name)).getText().toString();
        row.performClick();
        Intent detail = started(mMain);
        assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent's "goods" extra is a string containing the tapped card's name.
        assertTrue(detail.getStringExtra("goods").contains(name));
    }

    /**
     * 首页 builds each module kind of the server's home config with the server's items: logged out,
     * the new-user entry (free_buy) among them; a user who claimed the new-user coupons sees them on
     * the next start instead, the used and the expired one in rows of their own.
     */
    @Test
    @Config(qualifiers = "h1800dp")
    public void theHomeShowsEveryModuleAndTheUsersNewUserCoupons() throws Exception {
        // Collects the view types of the rows above the first goods row; each of those rows must
        // have a height.
        Set<Integer> types = homeModules(mMain, "home-modules");
        for (int type : new int[]{RVItemType.TYPE_TLJ_GRID, RVItemType.TYPE_IMAGE, RVItemType.TYPE_ENTRY_GROUP_1,
                RVItemType.TYPE_ENTRY_GROUP_2, RVItemType.MODULE_ENTRYS_GRIDE_2, RVItemType.MODULE_ENTRYS_COLUMN_2,
                EntryMarginModule.class.hashCode()}) {
            assertTrue(types + " holds " + type, types.contains(type));
        }
        // Logged out, there is no new-user coupon module, yet a row with a rebate value view is
        // shown.
        assertFalse(types.contains(RVItemType.TYPE_NEW_USER_COUPON));
        MyHomeFragment home = (MyHomeFragment) mMain.getFragment(0);
        assertTrue(firstRowWith(home.getRecyclerView(), R.id.tv_rebate_value) >= 0);

        login(mMain);
        // Taps the confirm button of the new-user coupon screen to claim the coupons; three usable
        // coupons are then awaited.
        Robolectric.buildActivity(ReceiveNewCouponActivity.class).setup().get().findViewById(R.id.tv_sure).performClick();
        await(() -> RebateCouponManager.getInstance().getCanUserCoupon().size() == 3);
        List<RebateCouponBean> held = RebateCouponManager.getInstance().getNewUserCoupon();
        // Using a coupon and expiring held coupon 1 through the stub endpoint produce the states
        // the rows later show: coupon 0 used, coupon 1 expired.
        RebateCouponManager.getInstance().useCoupon(mMain, "600000039595", "59.9", "tb");
        read("/stub/expireCoupon.json?receive_coupon_id=" + held.get(1).getReceive_coupon_id());
        idle(500);
        // Closing the main screen and building a new one after initThirdSdk gives the next start.
        close(mMainController);
        ((com.lf.coupon.CouponApplication) mMain.getApplication()).initThirdSdk();
        MyMainActivity next = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        assertTrue(homeModules(next, "home-new-user-coupons").contains(RVItemType.TYPE_NEW_USER_COUPON));
        RecyclerView list = ((MyHomeFragment) next.getFragment(0)).getRecyclerView();
        // The coupon grid sits in the row that holds the use rule view.
        GridView coupons = row(list, firstRowWith(list, R.id.use_rule)).findViewById(R.id.fragment_home_header_grid);
        assertEquals(3, coupons.getChildCount());
        String used = next.getString(R.string.rebate_coupon_used);
        String expired = next.getString(R.string.rebate_coupon_over_time);
        // Coupon 0 shows its value with the used text and coupon 1 with the expired text. Coupon 2
        // shows its value with neither text.
        assertTrue(StartApp.texts(coupons.getChildAt(0)).containsAll(List.of(held.get(0).getValue(), used)));
        assertTrue(StartApp.texts(coupons.getChildAt(1)).containsAll(List.of(held.get(1).getValue(), expired)));
        List<String> usable = StartApp.texts(coupons.getChildAt(2));
        assertTrue(usable.toString(), usable.contains(held.get(2).getValue()) && !usable.contains(used) && !usable.contains(expired));
    }

    /** The home's top modules (each row laid out with a height), drawn; their view types. */
    private static Set<Integer> homeModules(MyMainActivity main, String shot) throws Exception {
        MyHomeFragment home = (MyHomeFragment) main.getFragment(0);
        await(() -> home.getItemCounts() == 20);
        idle(300);
        RecyclerView list = home.getRecyclerView();
        Set<Integer> types = new HashSet<>();
        // The first goods row marks where the home's modules end; every row before it must be laid
        // out.
        int goods = firstRowWith(list, R.id.activity_classification_listitem_name);
        for (int i = 0; i < goods; i++) {
            types.add(list.getAdapter().getItemViewType(i));
            assertTrue("row " + i, row(list, i).getHeight() > 0);
        }
        // Draws twice: from the top under shot, then two thirds of a list height lower under shot
        // plus "-below".
        list.scrollToPosition(0);
        idle(500);
        draw(main, shot);
        list.scrollBy(0, list.getHeight() * 2 / 3);
        idle(500);
        draw(main, shot + "-below");
        return types;
    }

    @Test
    public void theGoodsTabListsCategoriesThatOpenTheirGoods() throws Exception {
        // Page 2 of the view pager is the goods tab, a ClassFragment.
        mMain.getViewPager().setCurrentItem(2);
        ClassFragment goods = (ClassFragment) mMain.getFragment(2);
        await(() -> goods.getView() != null && goods.getItemCounts() > 0);
        idle(100);
        draw(mMain.getWindow().getDecorView(), "goods-tab");
        readableCard(goods.getRecyclerView());
        RecyclerView strip = row(goods.getRecyclerView(), firstRowWith(goods.getRecyclerView(), R.id.recyclerview_horizontal))
                .findViewById(R.id.recyclerview_horizontal);
        // The horizontal category strip holds 18 categories, and row 1's title is "T恤".
        assertEquals(18, strip.getAdapter().getItemCount());
        View category = row(strip, 1);
        assertEquals("T恤", ((TextView) category.findViewById(R.id.class_1_title)).getText().toString());
        // Tapping the icon opens GoodsActivity with the category title as the "word" extra.
        category.findViewById(R.id.class_1_icon).performClick();
        Intent opened = started(mMain);
        assertEquals(GoodsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("T恤", opened.getStringExtra("word"));

        GoodsActivity page = Robolectric.buildActivity(GoodsActivity.class, opened).setup().get();
        // The goods list sits two levels down. First comes the first tab of the GoodsTabFragment
        // in layout_content, then the GoodsFragment in that tab's fragment_content. Each level is
        // awaited before it is read.
        GoodsTabFragment tabs = (GoodsTabFragment) page.getSupportFragmentManager().findFragmentById(R.id.layout_content);
        await(() -> tabs.getFragment(0) != null && tabs.getFragment(0).getView() != null);
        GoodsFragment taobao = (GoodsFragment) tabs.getFragment(0).getChildFragmentManager().findFragmentById(R.id.fragment_content);
        await(() -> taobao.getItemCounts() > 0);
        // The first goods name contains the category word.
        assertTrue(((GoodsBean) taobao.getItem(0)).getGoods_name().contains("T恤"));
        idle(100);
        draw(page.getWindow().getDecorView(), "goods-activity");
        readableCard(taobao.getRecyclerView());
    }

    @Test
    public void theCategoryBrowserShowsSubcategoriesThatOpenTheirGoods() {
        // Page 1 is the category browser, with six top categories in its left list.
        mMain.getViewPager().setCurrentItem(1);
        ClassificationFragment3 browser = (ClassificationFragment3) mMain.getFragment(1);
        RecyclerView left = browser.getView().findViewById(R.id.recyr_left);
        RecyclerView right = browser.getView().findViewById(R.id.recy_right);
        await(() -> left.getAdapter() != null);
        assertEquals(6, left.getAdapter().getItemCount());

        // Selecting left row 4 shows "数码" as the title and "耳机" as the first subcategory on the
        // right.
        row(left, 4).findViewById(R.id.layout_bg).performClick();
        idle(50);
        assertEquals("数码", ((TextView) browser.getView().findViewById(R.id.tv_name)).getText().toString());
        View sub = row(right, 0);
        assertEquals("耳机", ((TextView) sub.findViewById(R.id.text)).getText().toString());
        sub.findViewById(R.id.layout_bg).performClick();
        Intent opened = started(mMain);
        assertEquals(DTKGoodsActivity.class.getName(), opened.getComponent().getClassName());
        // The tapped subcategory opens DTKGoodsActivity with its id, 113 here, as the "subcid"
        // extra.
        assertEquals("113", opened.getStringExtra("subcid"));
    }

    /** The tabs with the message icon show it on their toolbars; the xianbao tab's hint is there too. */
    @Test
    public void theTabsShowTheMessageIconOnTheirToolbars() throws Exception {
        // Only tabs 0, 2, 3 and 4 are checked for the icon.
        for (int tab : new int[]{0, 2, 3, 4}) {
            mMain.getViewPager().setCurrentItem(tab);
            await(() -> mMain.getFragment(tab).getView() != null);
            idle(100);
            draw(mMain.getWindow().getDecorView(), "toolbar-" + tab);
            Toolbar toolbar = mMain.getFragment(tab).getView().findViewById(R.id.toolbar);
            // The message icon is the action view of each toolbar's first menu item. It must be
            // shown with a non-zero width and height.
            View icon = toolbar.getMenu().getItem(0).getActionView();
            assertTrue("tab " + tab, icon.isShown() && icon.getWidth() > 0 && icon.getHeight() > 0);
        }
        TabXBFragment xianbao = (TabXBFragment) mMain.getFragment(3);
        TextView hint = xianbao.getView().findViewById(R.id.toolbar).findViewById(R.id.search_hint_text);
        assertEquals("线报", hint.getText().toString());
    }

    /** Logged out, the rebate tab offers the login (去登录); after it the main screen stays on. */
    @Test
    public void loggingInFromTheRebateTabKeepsTheMainScreen() throws Exception {
        // Switches without smooth scrolling. Logged out, the rebate tab shows the account dialog,
        // whose login button is tapped.
        mMain.getViewPager().setCurrentItem(4, false);
        shown(R.id.dialog_account_logout_login).findViewById(R.id.dialog_account_logout_login).performClick();
        loginAndShowTheUser("login-from-rebate-tab");
    }

    /** Logged out, the me tab's account row (淘宝账号) starts the login; the tab then shows the user. */
    @Test
    public void loggingInFromTheMeTabShowsTheUser() throws Exception {
        mMain.getViewPager().setCurrentItem(5, false);
        idle(100);
        // Page 5 is the me tab; before login its drawn texts include the account row's label.
        assertTrue(draw(mMain, "me-tab-logged-out").contains(mMain.getString(R.string.fragment_myaccount_taobaoname)));
        mMain.findViewById(R.id.fragment_myaccount_login_layout).performClick();
        loginAndShowTheUser("login-from-me-tab");
    }

    /**
     * The login screen the tab started signs the user in; back on the main screen (resumed, its
     * loads answered) the tab still shows and the me tab shows the user.
     */
    private void loginAndShowTheUser(String shot) throws Exception {
        Intent login = started(mMain);
        // The intent the tab started names OldUserLoginActivity.
        assertEquals(OldUserLoginActivity.class.getName(), login.getComponent().getClassName());
        // the user agreed on the welcome screen: the third-party SDKs (IM among them) run
        ((com.lf.coupon.CouponApplication) mMain.getApplication()).initThirdSdk();
        // The main screen is paused while the login screen is built, as when one screen covers
        // another. It is resumed once UserManager reports a login.
        mMainController.pause();
        Robolectric.buildActivity(OldUserLoginActivity.class, login).setup();
        await(() -> UserManager.getInstance().isLogin());
        mMainController.resume();
        idle(1500);
        // After 1500 ms of idling, the main screen must still be running.
        assertFalse(mMain.isFinishing());
        draw(mMain, shot + "-back");
        // Switches to the me tab, whose drawn texts must include the user's name.
        mMain.getViewPager().setCurrentItem(5, false);
        idle(100);
        List<String> shownTexts = draw(mMain, shot);
        assertTrue(shownTexts.toString(), shownTexts.contains(UserManager.getInstance().getUser().getName()));
    }

    /** A goods card the list shows reads across: name, price and rebate. */
    private static void readableCard(RecyclerView list) {
        // Takes a goods card the list shows and checks that its name, after-coupon price and
        // rebate views are readable.
        View card = shownRow(list, R.id.activity_classification_listitem_name);
        assertReadable(card.findViewById(R.id.activity_classification_listitem_name));
        assertReadable(card.findViewById(R.id.activity_goods_listitem_afterconpon));
        assertReadable(card.findViewById(R.id.activity_goods_listitem_conpourebate));
    }
}
