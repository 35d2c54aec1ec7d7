package com.lf.coupon.logic.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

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
import java.util.function.BooleanSupplier;

import jd.sdk.tool.bean.JDGoodsBean;
import stub.server.StubServer;

/**
 * The search rules the result pages rest on, through the app's paged loaders against the
 * stand-in server: a word filters, a sort orders, pages run to a clear end, and the platform
 * param picks the goods kind on the one search path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoodsSearchTest {

    private Context mContext;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        mContext = RuntimeEnvironment.getApplication();
        App.mContext = mContext;
    }

    @Test
    public void aWordSearchSortedByPricePagesToTheEnd() {
        NewGoodsSortFenyeLoader loader = new NewGoodsSortFenyeLoader(mContext);
        loader.setPageCount(4);
        LoadParam p = new LoadParam();
        p.addParams("word", "连衣裙");
        p.addParams("sort", "price_asc");
        p.addParams("has_coupon", "false");
        ArrayList<GoodsBean> all = loadAll(loader, p);

        assertEquals(6, all.size());
        for (int i = 0; i < all.size(); i++) {
            assertTrue(all.get(i).getGoods_name(), all.get(i).getGoods_name().contains("连衣裙"));
            assertTrue(i == 0 || all.get(i - 1).getCoupons_money() <= all.get(i).getCoupons_money());
        }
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
        assertEquals(0, loadAll(loader, none).size());
    }

    @Test
    public void jdAndPddResultsComeFromTheSamePathByPlatform() {
        JDGoodsSortFenyeLoader jd = JDGoodsSortFenyeLoader.getInstance(mContext);
        LoadParam p = new LoadParam();
        p.addParams("platform", "jd");
        p.addParams("word", "耳机");
        p.addParams("isCoupon", "0");
        p.addParams("sortName", "inOrderCount30Days");
        p.addParams("sort", "desc");
        ArrayList<JDGoodsBean> jdGoods = loadAll(jd, p);
        assertEquals(3, jdGoods.size());
        for (int i = 1; i < jdGoods.size(); i++) {
            assertTrue(jdGoods.get(i - 1).getInOrderCount30Days() >= jdGoods.get(i).getInOrderCount30Days());
        }

        PddGoodsSortFenyeLoader pdd = PddGoodsSortFenyeLoader.getInstance(mContext);
        LoadParam q = new LoadParam();
        q.addParams("platform", "pdd");
        q.addParams("word", "耳机");
        q.addParams("sort_type", "9");
        ArrayList<PddGoodsBean> pddGoods = loadAll(pdd, q);
        assertTrue(pddGoods.size() > 0);
        assertTrue(pddGoods.get(0).getGoods_name().contains("耳机") && pddGoods.get(0).getGoods_sign().length() > 0);
    }

    /** Loads page after page until the loader reports the end. */
    private static <T> ArrayList<T> loadAll(FenYeMapLoader2<T> loader, LoadParam p) {
        for (int page = 0; page < 30; page++) {
            loader.loadResource(p);
            await(() -> loader.getLoadingStatus(p) != NetLoader.EnumLoadingStatus.Loading);
            assertEquals(NetLoader.EnumLoadingStatus.LoadSuccess, loader.getLoadingStatus(p));
            if (loader.isReachBottom(p)) {
                return loader.get(p);
            }
        }
        throw new AssertionError("no end of the list");
    }

    /** Runs the main looper until done (the HTTP runs on a worker thread). */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no result in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
