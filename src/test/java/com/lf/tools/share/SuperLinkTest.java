/*
 * Tests of SuperLinkActivity, which reads a pasted text from the search_word extra. On the
 * layout_super_link tap it searches that text and swaps each goods link for the user's own
 * command. The screen then shows the converted text in tv_show for copying. Expected commands are
 * read straight from the server's /taobao/countersign.json, so the tests only compare the text
 * around them. Several tests move ShadowSystemClock past the screen's 4 s wait to cover short
 * links that never redirect, late answers for a skipped link and JD conversions that come too
 * late. The rest check that another screen's share request and a closed screen leave it untouched.
 */
package com.lf.tools.share;

import static com.lf.coupon.GoodsScreens.await;
import static com.lf.coupon.GoodsScreens.idle;
import static com.lf.tools.share.ShareTestSupport.clipboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lf.coupon.R;
import com.lf.coupon.activity.SuperLinkActivity;
import com.lf.coupon.detail.CouponDetailActivity;
import com.lf.coupon.logic.goods.ClipboardSearchLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The super link screen turns a pasted goods text into the user's own. */
@RunWith(RobolectricTestRunner.class)
public class SuperLinkTest {

    /**
     * Application context from startApp, reset for every test.
     */
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = ShareTestSupport.startApp();
    }

    @After
    public void tearDown() {
        // The Taobao sign-in gives every user the same account and one account may belong to one
        // user only, so unbind it for the next test's new user; releaseTaobao does nothing when no
        // one is signed in or nothing is bound.
        ShareTestSupport.releaseTaobao(mContext);
    }

    @Test
    public void aPastedTaobaoLinkBecomesTheUsersOwnCodeAndIsCopied() throws Exception {
        ShareTestSupport.login(mContext);
        ShareTestSupport.authorizeTaobao(mContext);
        // The goods on start page 3 of the tb search, a page of size 1.
        JSONObject goods = ShareTestSupport.goods("tb", 3);
        // a Taobao item link as shared from the Taobao app (tb.cn host); the stand-in knows the goods by its path
        String link = "https://m.tb.cn/goods/item/tb/" + goods.getString("goods_id") + ".html?spm=a2141.7631564&from=share";
        // Text surrounds the link, so the check below proves only the link part is replaced.
        String pasted = "【淘宝】" + goods.getString("goods_name") + " 领券下单：" + link;
        Intent intent = new Intent(mContext, SuperLinkActivity.class).putExtra("search_word", pasted);
        SuperLinkActivity screen = Robolectric.buildActivity(SuperLinkActivity.class, intent).setup().get();

        screen.findViewById(R.id.layout_super_link).performClick();
        // The success button turning visible is the sign that conversion finished.
        await(() -> screen.findViewById(R.id.layout_success_btn).getVisibility() == View.VISIBLE);
        assertEquals(goods.getString("goods_name"), ((TextView) screen.findViewById(R.id.goods_name)).getText().toString());
        // The reply's data field is itself a JSON string, parsed a second time down to
        // tbk_tpwd_create_response.data.model.
        String code = new JSONObject(new JSONObject(ShareTestSupport.read("/taobao/countersign.json?goods_id=" + goods.getString("goods_id")))
                .getString("data")).getJSONObject("tbk_tpwd_create_response").getJSONObject("data").getString("model");
        String converted = ((EditText) screen.findViewById(R.id.tv_show)).getText().toString();
        // The screen drops the model's first and last characters: a model "xABCx" puts "ABC" where
        // the link was, with the rest of the pasted text kept.
        assertEquals(pasted.replace(link, code.substring(1, code.length() - 1)), converted);

        // A click handler called directly, so no View is passed.
        screen.super_link_copy(null);
        assertEquals(converted, clipboard(mContext));
    }

    @Test
    public void aTextWithNoGoodsIsReportedAndNotConvertedTwice() throws Exception {
        ShareTestSupport.login(mContext);
        ShareTestSupport.authorizeTaobao(mContext);
        // A plain sentence with no link in it.
        Intent intent = new Intent(mContext, SuperLinkActivity.class).putExtra("search_word", "今天天气不错，出去走走吧");
        SuperLinkActivity screen = Robolectric.buildActivity(SuperLinkActivity.class, intent).setup().get();
        screen.findViewById(R.id.layout_super_link).performClick();
        TextView hint = screen.findViewById(R.id.tv_change_des);
        // The fail hint marks that the first attempt found no goods.
        await(() -> mContext.getString(R.string.super_link_copy_des2_fail).equals(hint.getText().toString()));
        // Tapping again on the same text must not start a new conversion; it only shows the
        // cannot-parse toast.
        screen.super_link(null);
        assertEquals(mContext.getString(R.string.super_link_copy_can_not_parse), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_success_btn).getVisibility());
    }

    /** A pasted short link whose page doesn't redirect (Robolectric's WebView loads nothing) goes on after the 4 s wait. */
    @Test
    public void aShortLinkThatDoesNotRedirectIsConvertedAfterTheWait() throws Exception {
        ShareTestSupport.login(mContext);
        ShareTestSupport.authorizeTaobao(mContext);
        String id = ShareTestSupport.goods("tb", 3).getString("goods_id");
        String link = "https://m.tb.cn/goods/item/tb/" + id + ".html";
        String pasted = "【淘宝】好物 " + link;
        Intent intent = new Intent(mContext, SuperLinkActivity.class).putExtra("search_word", pasted);
        SuperLinkActivity screen = Robolectric.buildActivity(SuperLinkActivity.class, intent).setup().get();
        screen.findViewById(R.id.layout_super_link).performClick();
        // The WebView never redirects, so only moving the clock 5 s past the 4 s wait lets the
        // screen go on with the link as pasted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        await(() -> screen.findViewById(R.id.layout_success_btn).getVisibility() == View.VISIBLE);
        assertEquals(pasted.replace(link, code(id)), ((EditText) screen.findViewById(R.id.tv_show)).getText().toString());
    }

    /**
     * Two goods links; the first one's link and command answer after its 4 s wait. The second
     * goods gets its own command, and the first one's late command is not taken for it.
     */
    @Test
    public void aLateCommandForASkippedLinkIsNotTakenForTheNext() throws Exception {
        ShareTestSupport.login(mContext);
        ShareTestSupport.authorizeTaobao(mContext);
        String first = ShareTestSupport.goods("tb", 1).getString("goods_id");
        String second = ShareTestSupport.goods("tb", 3).getString("goods_id");
        // Two links, each followed by a query and a full-width comma; the first is the one whose
        // answers come late.
        String pasted = "【淘宝】 https://m.tb.cn/goods/item/tb/" + first + ".html?spm=a2141&from=share ，"
                + "https://m.tb.cn/goods/item/tb/" + second + ".html?spm=a2141&from=share ，";
        Intent intent = new Intent(mContext, SuperLinkActivity.class).putExtra("search_word", pasted);
        SuperLinkActivity screen = Robolectric.buildActivity(SuperLinkActivity.class, intent).setup().get();
        // right after the screen took the first search result, its clock passes the 4 s wait
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent result) {
                context.unregisterReceiver(this);
                // 5 s takes the first link past its 4 s wait, so the screen goes on to the second
                // link before the first one's command arrives.
                ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
            }
        }, new IntentFilter(ClipboardSearchLoader.getInstance(mContext).getAction()), Context.RECEIVER_NOT_EXPORTED);
        screen.findViewById(R.id.layout_super_link).performClick();
        await(() -> screen.findViewById(R.id.layout_success_btn).getVisibility() == View.VISIBLE);
        // Lets the first link's late command arrive before the text is read, so wrongly applying
        // it would show.
        idle(500);
        String converted = ((EditText) screen.findViewById(R.id.tv_show)).getText().toString();
        // The second goods' command must be in the text and the first's must not.
        assertTrue(converted, converted.contains(code(second)) && !converted.contains(code(first)));
    }

    /** The user's command for a goods, as the screen puts it into the text. */
    private static String code(String goodsId) throws Exception {
        // Same two-step parse as above, trimmed the same way the screen trims it.
        String code = new JSONObject(new JSONObject(ShareTestSupport.read("/taobao/countersign.json?goods_id=" + goodsId))
                .getString("data")).getJSONObject("tbk_tpwd_create_response").getJSONObject("data").getString("model");
        return code.substring(1, code.length() - 1);
    }

    /** A JD link whose conversion answers after the screen's 4 s wait is reported as not converted. */
    @Test
    public void aJdLinkConvertedAfterTheWaitIsReportedAsNotConverted() throws Exception {
        ShareTestSupport.login(mContext);
        // A JD link needs no Taobao authorization, so only login runs.
        String pasted = "【京东】好物 https://item.m.jd.com/goods/item/jd/100001963.html?utm_source=share&utm_medium=app";
        Intent intent = new Intent(mContext, SuperLinkActivity.class).putExtra("search_word", pasted);
        SuperLinkActivity screen = Robolectric.buildActivity(SuperLinkActivity.class, intent).setup().get();
        screen.findViewById(R.id.layout_super_link).performClick();
        // the screen's clock passes its 4 s wait before the server's answers come in
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        TextView hint = screen.findViewById(R.id.tv_change_des);
        // Once the wait is over the screen reports the conversion as failed.
        await(() -> mContext.getString(R.string.super_link_copy_des2_fail).equals(hint.getText().toString()));
        // Answers arriving after the wait must not rewrite the text, so after idling it still
        // equals the pasted text.
        idle(500);
        assertEquals(pasted, ((EditText) screen.findViewById(R.id.tv_show)).getText().toString());
    }

    /** A share command a goods detail asks for while this screen is open leaves this screen as it is. */
    @Test
    public void aShareCommandAskedForByAGoodsDetailLeavesTheScreenAsItIs() throws Exception {
        ShareTestSupport.login(mContext);
        ShareTestSupport.authorizeTaobao(mContext);
        // The super link screen stays open, with no text, while the goods detail works.
        SuperLinkActivity screen = Robolectric.buildActivity(SuperLinkActivity.class).setup().get();
        Intent open = new Intent(mContext, CouponDetailActivity.class).putExtra("goods_id", ShareTestSupport.goods("tb", 3).getString("goods_id"));
        // Driven through resume but without setup's visible() step, so the detail runs without
        // being shown.
        CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, open).create().start().postCreate(null).resume().get();
        RecyclerView modules = detail.findViewById(R.id.recycler_view);
        await(() -> modules.getAdapter() != null && modules.getAdapter().getItemCount() > 0);
        // The share asks for a command while the super link screen is open; the screen must ignore
        // that answer.
        detail.findViewById(R.id.btn_share).performClick();
        // The share screen starting means the command request has finished.
        await(() -> shadowOf(detail).getNextStartedActivity() != null);
        assertEquals(View.GONE, screen.findViewById(R.id.layout_success_btn).getVisibility());
    }

    /** Closed, the screen hears no broadcast any more. */
    @Test
    public void aClosedScreenHearsNoBroadcast() {
        ActivityController<SuperLinkActivity> screen = Robolectric.buildActivity(SuperLinkActivity.class).setup();
        screen.pause().stop().destroy();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Any receiver whose class is nested in SuperLinkActivity would be one the closed
            // screen left registered.
            assertNotSame(SuperLinkActivity.class, w.broadcastReceiver.getClass().getEnclosingClass());
        }
    }
}
