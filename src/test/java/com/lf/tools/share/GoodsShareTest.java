/*
 * Robolectric tests of MyMainActivity's copy and share actions for Taobao, PDD and JD goods.
 * ShareTestSupport starts the app, signs in, authorizes Taobao, supplies fixture goods and reads
 * the clipboard and StubServer paths. Taobao goods are parsed with Gson into GoodsBean, and PDD
 * and JD goods with fastjson. The assertions check the clipboard text, the started share screen's
 * extras, or the authorization dialog. tearDown releases the Taobao state so it does not carry
 * into the next test.
 */
package com.lf.tools.share;

import static com.lf.coupon.GoodsScreens.await;
import static com.lf.tools.share.ShareTestSupport.clipboard;
import static com.lf.tools.share.ShareTestSupport.goods;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.lf.coupon.activity.CouponImageShareActivity;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.PddGoodsBean;
import com.my.coupon.MyMainActivity;
import com.my.m.user.UserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jd.sdk.tool.bean.JDGoodsBean;
import stub.server.StubServer;

/** Share or copy a Taobao, PDD or JD goods from a screen of the app. */
@RunWith(RobolectricTestRunner.class)
public class GoodsShareTest {

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = ShareTestSupport.startApp();
    }

    @After
    public void tearDown() {
        ShareTestSupport.releaseTaobao(mContext);
    }

    @Test
    public void aTaobaoGoodsIsCopiedWithItsCodeAndAnotherSharedWithItsShortLink() throws Exception {
        ShareTestSupport.login(mContext);
        ShareTestSupport.authorizeTaobao(mContext);
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();

        GoodsBean first = new Gson().fromJson(goods("tb", 0).toString(), GoodsBean.class);
        main.copyLink(first);
        await(() -> clipboard(mContext) != null);
        // The expected code comes from the server's own countersign reply, whose "data" field is a
        // JSON string. It is parsed a second time and walked down to "model".
        String code = new JSONObject(new JSONObject(ShareTestSupport.read("/taobao/countersign.json?goods_id=" + first.getGoods_id()))
                .getString("data")).getJSONObject("tbk_tpwd_create_response").getJSONObject("data").getString("model");
        assertTrue(clipboard(mContext), clipboard(mContext).contains(code));
        assertTrue(clipboard(mContext), clipboard(mContext).contains(first.getGoods_name()));

        GoodsBean second = new Gson().fromJson(goods("tb", 1).toString(), GoodsBean.class);
        main.share(second);
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // share starts CouponImageShareActivity carrying goods_id and a short link under "/s/".
        // ShareManager's current bean holds the same link.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(CouponImageShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(second.getGoods_id(), share.getStringExtra("goods_id"));
        String shortUrl = share.getStringExtra("shortUrl");
        assertTrue(shortUrl, shortUrl.startsWith(StubServer.baseUrl() + "/s/"));
        assertEquals(shortUrl, ShareManager.getInstance(mContext).getShareBean().getUrl());
        // the short link leads to the goods' share page of this user
        String user = UserManager.getInstance(mContext).getUser().getUser_id();
        // The base URL is cut off so read gets just the path. The page holds the ampersand escaped
        // as &amp; because it is HTML.
        assertTrue(ShareTestSupport.read(shortUrl.substring(StubServer.baseUrl().length()))
                .contains("share.html?goods_id=" + second.getGoods_id() + "&amp;user_id=" + user));
    }

    @Test
    public void sharingWithoutTaobaoAuthorizationAsksForIt() throws Exception {
        ShareTestSupport.login(mContext);
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        // Without authorizeTaobao, share shows the authorize dialog and starts no activity.
        main.share(new Gson().fromJson(goods("tb", 2).toString(), GoodsBean.class));
        await(() -> ShareTestSupport.dialogWith(com.lf.coupon.R.id.authorize_submit) != null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aPddGoodsIsCopiedOnceTheUserAuthorizedPdd() throws Exception {
        ShareTestSupport.login(mContext);
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        PddGoodsBean pdd = JSON.parseObject(goods("pdd", 0).toString(), PddGoodsBean.class);
        // The first copy, before PDD authorization, shows the authorize dialog and leaves the
        // clipboard empty.
        main.copyPddText(pdd, pdd.getGoods_sign());
        await(() -> ShareTestSupport.dialogWith(com.lf.coupon.R.id.authorize_submit) != null);
        assertNull(clipboard(mContext));

        // Marks this user authorized on the server, then clears the app_info preferences before
        // copying again. The clipboard must now hold a link with the goods id.
        ShareTestSupport.read("/pdd/authorize.html?user_id=" + UserManager.getInstance(mContext).getUser().getUser_id());
        mContext.getSharedPreferences("app_info", Context.MODE_PRIVATE).edit().clear().commit();
        main.copyPddText(pdd, pdd.getGoods_sign());
        await(() -> clipboard(mContext) != null);
        assertTrue(clipboard(mContext), clipboard(mContext).contains("/goods/item/pdd/" + pdd.getGoods_id()));
    }

    @Test
    public void aJdGoodsIsCopiedWithItsPromotionLink() throws Exception {
        ShareTestSupport.login(mContext);
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        JDGoodsBean jd = JSON.parseObject(goods("jd", 0).toString(), JDGoodsBean.class);
        main.copyJDText(jd);
        await(() -> clipboard(mContext) != null);
        // The copied text holds a link that ends in the goods' skuId.
        assertTrue(clipboard(mContext), clipboard(mContext).contains("/goods/item/jd/" + jd.getSkuId()));
    }
}
