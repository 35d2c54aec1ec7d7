/*
 * Drives the paged goods loaders directly against StubServer, with no screen. A word search with
 * is_tmall set must return results that all carry a coupon amount above zero and the shop type the
 * filter asks for. A word with no matches must give an empty list. A PddGoodsSortFenyeLoader
 * search with sort type 9 must return three results ordered by coupon money, lowest first. loadAll
 * pages each loader until it reports the bottom.
 */
package com.lf.coupon.logic.goods;

import static com.lf.coupon.GoodsScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import stub.server.StubServer;

/**
 * Search rules the result pages rest on, through the app's paged loaders against the stand-in
 * server: the coupon and Tmall filters, an empty result, and PDD's own sort on the shared path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoodsSearchTest {

    private Context mContext;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        mContext = RuntimeEnvironment.getApplication();
        // The Config annotation swaps in a plain Application, so the static App.mContext is set by
        // hand.
        App.mContext = mContext;
    }

    @Test
    public void theCouponFilterAndTheTmallTabNarrowTheResults() {
        NewGoodsSortFenyeLoader loader = new NewGoodsSortFenyeLoader(mContext);
        LoadParam p = new LoadParam();
        p.addParams("word", "女装");
        p.addParams("is_tmall", "true");
        for (GoodsBean g : loadAll(loader, p)) {
            assertTrue(g.getCut_money() > 0);
            assertEquals("天猫", g.getShop_type());
        }
        LoadParam none = new LoadParam();
        none.addParams("word", "没有这种商品");
        // Even with no results the loader must report its bottom, or loadAll fails after its page
        // limit.
        assertEquals(0, loadAll(loader, none).size());
    }

    @Test
    public void pddResultsSortByTheirOwnSortTypeOnTheSamePath() {
        PddGoodsSortFenyeLoader pdd = new PddGoodsSortFenyeLoader(mContext);
        LoadParam p = new LoadParam();
        p.addParams("platform", "pdd");
        p.addParams("word", "耳机");
        p.addParams("sort_type", "9");
        ArrayList<PddGoodsBean> goods = loadAll(pdd, p);
        assertEquals(3, goods.size());
        for (int i = 0; i < goods.size(); i++) {
            assertTrue(goods.get(i).getGoods_name().contains("耳机") && goods.get(i).getGoods_sign().length() > 0);
            // Checks ascending order: each coupon amount is no lower than the one before it, and
            // index 0 has nothing to compare with.
            assertTrue(i == 0 || goods.get(i - 1).getCoupons_money() <= goods.get(i).getCoupons_money());
        }
    }

    /** Loads page after page until the loader reports the end. */
    private static <T> ArrayList<T> loadAll(FenYeMapLoader2<T> loader, LoadParam p) {
        // Thirty pages bound the loop, so a loader that never reaches its bottom fails the test
        // instead of hanging.
        for (int page = 0; page < 30; page++) {
            loader.loadResource(p);
            await(() -> loader.getLoadingStatus(p) != NetLoader.EnumLoadingStatus.Loading);
            // A failed page fails the test at once; it is not retried.
            assertEquals(NetLoader.EnumLoadingStatus.LoadSuccess, loader.getLoadingStatus(p));
            if (loader.isReachBottom(p)) {
                return loader.get(p);
            }
        }
        throw new AssertionError("no end of the list");
    }
}
