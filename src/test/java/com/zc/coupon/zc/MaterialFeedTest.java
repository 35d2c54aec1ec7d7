/*
 * Robolectric tests that drive the app's materials screens against a stub server, through the
 * xianbao tab of MyMainActivity and the tabs of NewMainActivity's materials screen. Each test gets
 * a fresh app context in setUp and uses await to poll until server data fills a list. It then acts
 * on the first row and checks the clipboard, a toast, a dialog or the next started Intent.
 * openMaterials logs the user in to the app and to the Taobao login before it builds
 * NewMainActivity, and firstRow forces a layout pass so rows exist. MaterialScreensTest reuses
 * both static helpers.
 */
package com.zc.coupon.zc;

import static com.lf.coupon.GoodsScreens.await;
import static com.lf.coupon.GoodsScreens.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.lf.coupon.CouponShare;
import com.lf.coupon.GoodsScreens;
import com.lf.coupon.R;
import com.lf.coupon.activity.MaterialImageShareActivity;
import com.lf.coupon.activity.NewMainActivity;
import com.lf.coupon.activity.VideoPreActivity;
import com.lf.coupon.detail.CouponDetailActivity;
import com.my.coupon.MyMainActivity;
import com.lf.tools.share.ShareTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/**
 * The materials feed: the xianbao tab of the main screen on the server's materials, and
 * a daily goods material's video and a promo text copied as the screen is left (the materials
 * screen of the "baicai" build).
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialFeedTest {

    /**
     * App context from ShareTestSupport.startApp, replaced before every test; the tests use it for
     * login, the clipboard service and the remote config.
     */
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = ShareTestSupport.startApp();
    }

    @Test
    public void theXianbaoTabListsMaterialsAndCopiesOneWithTheUsersOwnLinks() {
        ShareTestSupport.login(mContext);
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        // Page 3 is selected before getFragment(3) is read, so the fragment cast to
        // MaterialXBFragment is the visible xianbao page.
        main.getViewPager().setCurrentItem(3);
        MaterialXBFragment xb = (MaterialXBFragment) main.getFragment(3);
        // await polls the condition until it holds; the test waits for at least two loaded items
        // before it reads row 0.
        await(() -> xb.getItemCounts() > 1);
        // Row 0 only exists after firstRow has measured and laid out the list.
        View row = firstRow(xb);
        row.findViewById(R.id.layout_copy_share_text).performClick();
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is accepted only once it contains "/s/", because the copied text carries links
        // shortened by the stub server; a clip read before they arrive would fail the checks
        // below.
        await(() -> cm.getPrimaryClip() != null && String.valueOf(cm.getPrimaryClip().getItemAt(0).getText()).contains("/s/"));
        String copied = String.valueOf(cm.getPrimaryClip().getItemAt(0).getText());
        MaterialBean first = xb.getItem(0);
        // Expected shape: the first item's text, then a details line and a coupon line, each
        // pointing at baseUrl + "/s/". For item text "X" the clip begins "X\n👉详情：" + baseUrl +
        // "/s/".
        assertTrue(copied, copied.startsWith(first.getItemList().get(0).getText() + "\n👉详情：" + StubServer.baseUrl() + "/s/"));
        assertTrue(copied, copied.contains("\n领券下单：" + StubServer.baseUrl() + "/s/"));
        assertEquals("发圈文案已复制", ShadowToast.getTextOfLatestToast());

        // The share button must start MaterialImageShareActivity with the same text that was
        // copied.
        row.findViewById(R.id.layout_share).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(MaterialImageShareActivity.class.getName(), share.getComponent().getClassName());
        // The share Intent carries the copied text under "share_text" and one entry per material
        // image under "imagepaths".
        assertEquals(copied, share.getStringExtra("share_text"));
        assertEquals(first.getImages().size(), share.getStringArrayListExtra("imagepaths").size());
        // The share screen is built from that Intent. It must show the text and one picture for
        // each image.
        MaterialImageShareActivity shareScreen = Robolectric.buildActivity(MaterialImageShareActivity.class, share).setup().get();
        assertEquals(copied, ((TextView) shareScreen.findViewById(R.id.tv_show)).getText().toString());
        RecyclerView pictures = shareScreen.findViewById(R.id.recyclerview_horizontal);
        assertEquals(first.getImages().size(), pictures.getAdapter().getItemCount());
    }

    /** A xianbao post shows its goods link and its coupon link, each tappable, and both open. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aXianbaoPostShowsBothItsLinksAndTheyOpen() throws Exception {
        ShareTestSupport.login(mContext);
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        main.getViewPager().setCurrentItem(3);
        MaterialXBFragment xb = (MaterialXBFragment) main.getFragment(3);
        await(() -> xb.getItemCounts() > 1);
        // draw runs at the 360x640dp xhdpi size set in @Config with native graphics, before the
        // post's size and visibility are checked.
        draw(main, "xianbao-post");
        TextView post = xb.getRecyclerView().getChildAt(0).findViewById(R.id.text);
        assertTrue(post.isShown() && post.getHeight() > 0);
        String shown = post.getText().toString();
        // In the displayed text, each link line ends in the label 查看详情§ rather than the URL
        // itself.
        assertTrue(shown, shown.contains("\n👉详情：查看详情§\n领券下单：查看详情§"));
        Spanned text = (Spanned) post.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The post has exactly two ClickableSpans, one for the goods link and one for the coupon
        // link.
        assertEquals(2, links.length);

        // The first span must open CouponDetailActivity for the first material's goods_id.
        links[0].onClick(post);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        String goodsId = xb.getItem(0).getGoods_id();
        assertEquals(goodsId, detail.getStringExtra("goods_id"));
        links[1].onClick(post);
        Intent coupon = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, coupon.getAction());
        String page = ShareTestSupport.read(coupon.getDataString().substring(StubServer.baseUrl().length()));
        assertTrue(page, page.contains("/goods/item/tb/" + goodsId + ".html"));
    }

    /** The first 每日爆款 material's goods has a video: its poster leads the pictures, marked to play, and a tap plays it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aDailyGoodsMaterialWithAVideoPlaysIt() throws Exception {
        NewMainActivity main = openMaterialsSignedIn(mContext);
        // layout_content holds the MaterialTabFragment, and its fragment 0 is the daily goods
        // list.
        MaterialTabFragment tabs = (MaterialTabFragment) main.getSupportFragmentManager().findFragmentById(R.id.layout_content);
        MaterialListFragment daily = (MaterialListFragment) tabs.getFragment(0);
        await(() -> daily.getView() != null && daily.getItemCounts() > 1);
        GridView pictures = daily.getRecyclerView().getChildAt(0).findViewById(R.id.images_gridview);
        View poster = pictures.getChildAt(0);
        // The poster image loads asynchronously, so the test waits for a drawable before drawing
        // and checking the video tag.
        await(() -> ((ImageView) poster.findViewById(R.id.image)).getDrawable() != null);
        draw(main, "daily-video");
        assertTrue(poster.findViewById(R.id.iv_vedio_tag).isShown());
        // Tapping grid position 0 must start VideoPreActivity. Its "vedio_url" must be baseUrl +
        // "/material/video/" + goods_id + ".mp4".
        pictures.performItemClick(poster, 0, 0);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPreActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(StubServer.baseUrl() + "/material/video/" + daily.getItem(0).getGoods_id() + ".mp4", play.getStringExtra("vedio_url"));
        VideoPreActivity player = Robolectric.buildActivity(VideoPreActivity.class, play).setup().get();
        // The player must stay open after setup.
        assertTrue(!player.isFinishing());
        draw(player, "daily-video-player");
    }

    @Test
    public void aLoggedOutUserIsAskedToLogInBeforeCopying() {
        // This test never calls ShareTestSupport.login, so the copy tap must show a dialog instead
        // of writing the clipboard.
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        main.getViewPager().setCurrentItem(3);
        MaterialXBFragment xb = (MaterialXBFragment) main.getFragment(3);
        await(() -> xb.getItemCounts() > 1);
        View row = firstRow(xb);
        row.findViewById(R.id.layout_copy_share_text).performClick();
        // Running the main looper's pending work lets a posted dialog reach the showing state
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(null, cm.getPrimaryClip());
    }

    /** A promo text copied while the user's download link is still being fetched, and the screen left before it arrives. */
    @Test
    public void leavingBeforeTheDownloadLinkArrivesCopiesNothing() {
        // Clearing the static short URL lets the await below tell when a new one has been fetched.
        CouponShare.mShortShareUrl = null;
        // the download link to shorten comes from the remote config (as the welcome screen loads it)
        await(() -> {
            // The config is reloaded on every poll until agentShareUrl holds "needParams=1".
            new com.lf.controler.tools.Config(mContext).configLoad();
            return com.lf.controler.tools.Config.getConfig().getString("agentShareUrl", "").contains("needParams=1");
        });
        ActivityController<NewMainActivity> screen = openMaterials(mContext);
        MaterialTabFragment tabs = (MaterialTabFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.layout_content);
        // Tab 2 is the promo text list, a MaterialImageListFragment.
        tabs.getViewPager().setCurrentItem(2);
        MaterialImageListFragment promos = (MaterialImageListFragment) tabs.getFragment(2);
        await(() -> promos.getView() != null && promos.getItemCounts() > 1);
        firstRow(promos).findViewById(R.id.tv_copy_share_text).performClick();
        // The screen is closed right after the copy tap, before the short link arrives. The test
        // then waits for the link, runs the posted work, and requires the clipboard to stay empty.
        GoodsScreens.close(screen);
        await(() -> CouponShare.mShortShareUrl != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShareTestSupport.clipboard(mContext));
    }

    /** A user logged in and signed in to Taobao opens the materials screen; its tabs are set up. */
    static NewMainActivity openMaterialsSignedIn(Context context) {
        return openMaterials(context).get();
    }

    static ActivityController<NewMainActivity> openMaterials(Context context) {
        ShareTestSupport.login(context);
        // The callback bodies are empty; readiness is checked by polling isLogin.
        AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int code, String openId, String nick) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        await(() -> AlibcLogin.getInstance().isLogin());
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class).setup();
        MaterialTabFragment tabs = (MaterialTabFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.layout_content);
        // The test waits until the tab pager has its adapter, so callers can count tabs and call
        // getFragment.
        await(() -> tabs.getView() != null && tabs.getViewPager().getAdapter() != null);
        return main;
    }

    /**
     * Measures and lays out the list at exactly 1080x1920 px so the RecyclerView creates its
     * children. getChildAt(0) gives null if the list has no rows.
     */
    static View firstRow(LabelMaterialFragment xb) {
        RecyclerView list = xb.getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }

}
