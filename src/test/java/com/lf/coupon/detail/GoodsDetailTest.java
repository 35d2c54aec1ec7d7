package com.lf.coupon.detail;

import static com.lf.coupon.GoodsScreens.await;
import static com.lf.coupon.GoodsScreens.close;
import static com.lf.coupon.GoodsScreens.draw;
import static com.lf.coupon.GoodsScreens.idle;
import static com.lf.coupon.GoodsScreens.login;
import static com.lf.coupon.GoodsScreens.read;
import static com.lf.coupon.GoodsScreens.shown;
import static com.lf.coupon.GoodsScreens.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.lf.coupon.R;
import com.lf.coupon.activity.CouponImageShareActivity;
import com.lf.coupon.activity.VideoPreActivity;
import com.lf.entry.helper.ViewFlow;
import com.lf.view.tools.activity.WebActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import stub.server.StubServer;


/**
 * The goods detail pages as the lists open them: a Taobao goods found by a pasted code with its
 * login and authorization gates, a JD goods bought through its promotion link, collected and
 * shared, a PDD goods bought after the PDD authorization and shared, and a Taobao goods whose video
 * plays from its banner. Each page is drawn once
 * its goods loaded, and its coupon, rebate and shop rows show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GoodsDetailTest {

    private Context mApp;

    @Before
    public void setUp() throws Exception {
        mApp = startApp();
    }

    @Test
    public void aPastedCodeOpensItsTaobaoGoodsWhoseBuyAsksForLoginThenAuthorization() throws Exception {
        Intent paste = new Intent(mApp, CouponDetailActivity.class).putExtra("tkl", "￥Zz9Zz9Zz￥");
        ActivityController<CouponDetailActivity> unknown = Robolectric.buildActivity(CouponDetailActivity.class, paste).setup();
        await(unknown.get()::isFinishing);
        assertEquals("未找到该商品", ShadowToast.getTextOfLatestToast());
        close(unknown);

        String data = new JSONObject(read("/taobao/countersign.json?goods_id=600000039595")).getString("data");
        String code = new JSONObject(data).getJSONObject("tbk_tpwd_create_response").getJSONObject("data").getString("model");
        CouponDetailActivity page = open(CouponDetailActivity.class, "tkl", "复制这段描述" + code + "打开手机淘宝");
        Button buy = page.findViewById(R.id.btn_coupon_buy);
        await(() -> buy.getText().length() > 0);
        assertEquals("领券购买 省¥13.74", buy.getText().toString());
        showsCouponRebateAndShop(page, "taobao", true);

        buy.performClick();
        shown(R.id.dialog_account_logout_login);
        login(mApp);
        buy.performClick();
        shown(R.id.authorize_submit);
    }

    @Test
    public void aJdGoodsIsBoughtThroughItsPromotionLink() throws Exception {
        login(mApp);
        JdDetailActivity page = open(JdDetailActivity.class, "goods_id", "100001963");
        Button buy = page.findViewById(R.id.btn_coupon_buy);
        await(() -> buy.getText().length() > 0);
        showsCouponRebateAndShop(page, "jd", false);
        buy.performClick();
        Intent web = startedWeb(page);
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains("/goods/item/jd/100001963.html?union=1"));

        TextView coll = page.findViewById(R.id.tv_coll);
        page.findViewById(R.id.layout_coll).performClick();
        await(() -> "已收藏".equals(coll.getText().toString()));
        page.findViewById(R.id.btn_share).performClick();
        Intent share = started(page, CouponImageShareActivity.class);
        assertEquals("jd", share.getStringExtra("goods_type"));
        assertTrue(share.getStringExtra("shortUrl"), share.getStringExtra("shortUrl").contains("/goods/item/jd/100001963.html"));
    }

    @Test
    public void aPddGoodsIsBoughtOnceTheUserAuthorizedPdd() throws Exception {
        login(mApp);
        PddDetailActivity page = open(PddDetailActivity.class, "goods_id", "300000153");
        Button buy = page.findViewById(R.id.btn_coupon_buy);
        await(() -> buy.getText().length() > 0);
        showsCouponRebateAndShop(page, "pdd", true);
        buy.performClick();
        View authorize = shown(R.id.authorize_submit);
        authorize.findViewById(R.id.authorize_submit).performClick();
        String authUrl = startedWeb(page).getStringExtra("url");
        assertTrue(authUrl, authUrl.contains("/pdd/authorize.html"));
        assertTrue(read(authUrl.substring(authUrl.indexOf("/pdd/"))).contains("授权成功"));

        buy.performClick();
        Intent web = startedWeb(page);
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains("/goods/item/pdd/300000153.html"));

        page.findViewById(R.id.btn_share).performClick();
        Intent share = started(page, CouponImageShareActivity.class);
        assertEquals("pdd", share.getStringExtra("goods_type"));
        assertTrue(share.getStringExtra("shortUrl"), share.getStringExtra("shortUrl").contains("/goods/item/pdd/300000153.html"));
    }

    /** A Taobao goods with a video shows its poster first in the banner, marked to play; a tap plays it. */
    @Test
    public void aGoodsWithAVideoPlaysItFromItsBanner() throws Exception {
        CouponDetailActivity page = open(CouponDetailActivity.class, "goods_id", "600000000000");
        ViewFlow banner = page.findViewById(R.id.view_flow);
        await(() -> banner.getAdapter() != null);
        View poster = banner.getSelectedView();
        await(() -> ((ImageView) poster.findViewById(R.id.image)).getDrawable() != null);
        draw(page, "taobao-video");
        assertTrue(poster.findViewById(R.id.iv_vedio_tag).isShown());
        poster.performClick();
        Intent play = started(page, VideoPreActivity.class);
        assertEquals(StubServer.baseUrl() + "/material/video/600000000000.mp4", play.getStringExtra("vedio_url"));
        VideoPreActivity player = Robolectric.buildActivity(VideoPreActivity.class, play).setup().get();
        assertTrue(!player.isFinishing());
        // the player plays the URL (Robolectric's video view records it and plays no bytes)
        ViewGroup screen = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        ShadowVideoView video = Shadows.shadowOf((VideoView) screen.getChildAt(0));
        assertEquals(play.getStringExtra("vedio_url"), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        draw(player, "taobao-video-player");
    }

    private <T extends Activity> T open(Class<T> type, String key, String value) {
        Intent i = new Intent(mApp, type);
        i.putExtra(key, value);
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Waits for the page to open a web page and returns its intent. */
    private static Intent startedWeb(Activity page) {
        return started(page, WebActivity.class);
    }

    /** Waits for the page to open a screen of this type and returns its intent. */
    private static Intent started(Activity page, Class<? extends Activity> type) {
        final Intent[] opened = new Intent[1];
        await(() -> {
            Intent next = org.robolectric.Shadows.shadowOf(page.getApplication()).getNextStartedActivity();
            if (next != null && type.getName().equals(next.getComponent().getClassName())) {
                opened[0] = next;
            }
            return opened[0] != null;
        });
        return opened[0];
    }

    /**
     * The page drawn as loaded, then its rows swiped up into view: the coupon (or, for goods without
     * one, the rebate-only hint), the rebate and the shop.
     */
    private static void showsCouponRebateAndShop(Activity page, String name, boolean withCoupon) throws Exception {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null);
        idle(100);
        draw(page, name);
        // swiped up: the banner collapses to its title bar
        ((AppBarLayout) page.findViewById(R.id.appbar)).setExpanded(false, false);
        if (withCoupon) {
            assertTrue(((TextView) rowShowing(page, name + "-coupon", R.id.tv_coupon_value)).getText().toString().matches("[0-9.]+"));
        } else {
            rowShowing(page, name + "-coupon", R.id.layout_rebate);
            assertEquals(View.GONE, list.findViewById(R.id.layout_coupon_all).getVisibility());
        }
        String rebate = ((TextView) rowShowing(page, name + "-rebate", R.id.tv_rebate_value)).getText().toString();
        assertTrue(rebate, rebate.startsWith("收货预估返利¥"));
        rowShowing(page, name + "-shop", R.id.tv_shop_name, R.id.tv_shop_name_2);
    }

    /**
     * Brings the list's rows up one by one (as a swipe does) until one shows a view of these ids on
     * the drawn screen (a text one with its text); returns it.
     */
    private static View rowShowing(Activity page, String shot, int... ids) throws Exception {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(100);
            draw(page, null);
            View row = list.getLayoutManager().findViewByPosition(i);
            for (int id : ids) {
                View v = row == null ? null : row.findViewById(id);
                if (v != null && v.isShown() && v.getGlobalVisibleRect(new Rect()) && v.getHeight() > 0
                        && (!(v instanceof TextView) || ((TextView) v).getText().length() > 0)) {
                    draw(page, shot);
                    return v;
                }
            }
        }
        fail(shot + ": no row shows it");
        return null;
    }
}
