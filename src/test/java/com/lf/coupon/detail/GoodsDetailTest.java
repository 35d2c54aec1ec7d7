package com.lf.coupon.detail;

import static com.lf.coupon.GoodsScreens.await;
import static com.lf.coupon.GoodsScreens.login;
import static com.lf.coupon.GoodsScreens.read;
import static com.lf.coupon.GoodsScreens.shown;
import static com.lf.coupon.GoodsScreens.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.lf.coupon.R;
import com.lf.view.tools.activity.WebActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The goods detail pages as the lists open them: a Taobao goods found by a pasted code with its
 * login and authorization gates, a JD goods bought through its promotion link, and a PDD goods
 * bought after the PDD authorization.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {

    private Context mApp;

    @Before
    public void setUp() throws Exception {
        mApp = startApp();
    }

    @Test
    public void aPastedCodeOpensItsTaobaoGoodsWhoseBuyAsksForLoginThenAuthorization() throws Exception {
        String data = new JSONObject(read("/taobao/countersign.json?goods_id=600000039595")).getString("data");
        String code = new JSONObject(data).getJSONObject("tbk_tpwd_create_response").getJSONObject("data").getString("model");
        CouponDetailActivity page = open(CouponDetailActivity.class, "tkl", "复制这段描述" + code + "打开手机淘宝");
        Button buy = page.findViewById(R.id.btn_coupon_buy);
        await(() -> buy.getText().length() > 0);
        assertEquals("领券购买 省¥13.74", buy.getText().toString());

        buy.performClick();
        shown(R.id.dialog_account_logout_login);
        login(mApp);
        buy.performClick();
        shown(R.id.authorize_submit);

        CouponDetailActivity unknown = open(CouponDetailActivity.class, "tkl", "￥Zz9Zz9Zz￥");
        await(unknown::isFinishing);
        assertEquals("未找到该商品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aJdGoodsIsBoughtThroughItsPromotionLink() throws Exception {
        login(mApp);
        JdDetailActivity page = open(JdDetailActivity.class, "goods_id", "100001963");
        Button buy = page.findViewById(R.id.btn_coupon_buy);
        await(() -> buy.getText().length() > 0);
        buy.performClick();
        Intent web = startedWeb(page);
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains("/goods/item/jd/100001963.html?union=1"));
    }

    @Test
    public void aPddGoodsIsBoughtOnceTheUserAuthorizedPdd() throws Exception {
        login(mApp);
        PddDetailActivity page = open(PddDetailActivity.class, "goods_id", "300000153");
        Button buy = page.findViewById(R.id.btn_coupon_buy);
        await(() -> buy.getText().length() > 0);
        buy.performClick();
        View authorize = shown(R.id.authorize_submit);
        authorize.findViewById(R.id.authorize_submit).performClick();
        String authUrl = startedWeb(page).getStringExtra("url");
        assertTrue(authUrl, authUrl.contains("/pdd/authorize.html"));
        assertTrue(read(authUrl.substring(authUrl.indexOf("/pdd/"))).contains("授权成功"));

        buy.performClick();
        Intent web = startedWeb(page);
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains("/goods/item/pdd/300000153.html"));
    }

    private <T extends Activity> T open(Class<T> type, String key, String value) {
        Intent i = new Intent(mApp, type);
        i.putExtra(key, value);
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Waits for the page to open a web page and returns its intent. */
    private static Intent startedWeb(Activity page) {
        final Intent[] web = new Intent[1];
        await(() -> {
            Intent next = org.robolectric.Shadows.shadowOf(page.getApplication()).getNextStartedActivity();
            if (next != null && WebActivity.class.getName().equals(next.getComponent().getClassName())) {
                web[0] = next;
            }
            return web[0] != null;
        });
        return web[0];
    }
}
