/*
 * Exercises two ways of reaching goods screens: LoadGoodsManager.buy with a platform and an id,
 * and FreeBuyActivity started with a page URL. Each test starts the app and logs in through
 * GoodsScreens first. The results arrive asynchronously, so the tests poll, either through next on
 * the application's queue of started activities or on the latest toast.
 */
package com.lf.coupon;

import static com.lf.coupon.GoodsScreens.await;
import static com.lf.coupon.GoodsScreens.login;
import static com.lf.coupon.GoodsScreens.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lf.coupon.activity.CollActivity;
import com.lf.coupon.activity.FreeBuyActivity;
import com.lf.coupon.activity.TaobaoWebActivity;
import com.lf.view.tools.activity.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/**
 * Goods reached from elsewhere: an order's goods bought again by platform and id
 * (LoadGoodsManager), and the free-buy entry, which opens its page by the user's rebate history.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadGoodsManagerTest {

    private Context mApp;

    @Before
    public void setUp() throws Exception {
        mApp = startApp();
        login(mApp);
    }

    @Test
    public void anOrdersGoodsIsFoundByPlatformAndIdAndBoughtAgain() {
        // buy needs an Activity to start from, and a set-up CollActivity supplies it.
        Activity screen = Robolectric.buildActivity(CollActivity.class).setup().get();
        LoadGoodsManager.getInstance().buy(screen, "jd", "100001963");
        // A found item opens WebActivity, and its URL carries the platform and the id as path
        // segments.
        Intent web = next(WebActivity.class);
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains("/goods/item/jd/100001963.html"));

        // Id "1" on "pdd" opens nothing and ends in a toast instead, so the test polls until the
        // latest toast text matches.
        LoadGoodsManager.getInstance().buy(screen, "pdd", "1");
        await(() -> "未找到该商品".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void freeBuyOpensItsPageMarkedForAUserWithoutRebates() {
        Intent open = new Intent(mApp, FreeBuyActivity.class);
        open.putExtra("title", "免费领");
        open.putExtra("url", StubServer.baseUrl() + "/page/gride_5.html");
        FreeBuyActivity screen = Robolectric.buildActivity(FreeBuyActivity.class, open).setup().get();
        Intent page = next(TaobaoWebActivity.class);
        // For this freshly logged-in user the screen passes the page on to TaobaoWebActivity with
        // "?status=true" appended, then finishes itself.
        assertEquals(StubServer.baseUrl() + "/page/gride_5.html?status=true", page.getStringExtra("url"));
        assertTrue(screen.isFinishing());
    }

    /** Waits for an activity of this type to be started and returns its intent. */
    private Intent next(Class<?> type) {
        // The one-slot array lets the lambda store its result, because a captured local must be
        // effectively final.
        final Intent[] found = new Intent[1];
        await(() -> {
            // getNextStartedActivity pops each intent as it reads it, so earlier intents of other
            // types are dropped while polling continues until a matching one appears.
            Intent next = shadowOf((android.app.Application) mApp).getNextStartedActivity();
            if (next != null && type.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
