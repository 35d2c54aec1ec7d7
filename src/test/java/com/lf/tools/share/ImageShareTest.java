/*
 * Robolectric tests of the picture share screens. CouponImageShareActivity, opened from a goods
 * share, must show a QR code of the short link and hand the ticked pictures to WeChat. It also
 * shows a one-time hint before sharing and a toast when QQ is not installed. ImageShareActivity
 * must fall back to a default bean when none is set. When closed, it must unregister its
 * short-link and download receivers, counted through ShareTestSupport.listening. A denied storage
 * request must still close it after the permission screen is recreated. shareIntent, click,
 * checkedPictures and decode are shared helpers.
 */
package com.lf.tools.share;

import static com.lf.coupon.GoodsScreens.await;
import static com.lf.tools.share.ShareTestSupport.clipboard;
import static com.lf.tools.share.ShareTestSupport.goods;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lf.coupon.R;
import com.lf.coupon.activity.CouponImageShareActivity;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.view.tools.activity.PermissionHelper;
import com.my.coupon.MyMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The goods picture share screen and its channels. */
@RunWith(RobolectricTestRunner.class)
public class ImageShareTest {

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
    public void theGoodsPicturesAndTheQrCodeOfTheShortLinkGoToWeChat() throws Exception {
        ShareTestSupport.login(mContext);
        ShareTestSupport.authorizeTaobao(mContext);
        // Registers the com.tencent.mm package, so the screen treats WeChat as installed. QQ stays
        // absent, which leads to the toast below.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(mContext.getPackageManager()).installPackage(weChat);

        Intent intent = shareIntent(1); // a goods without a video: its three pictures are pictures
        CouponImageShareActivity screen = Robolectric.buildActivity(CouponImageShareActivity.class, intent).setup().get();
        // mCategory is set once the screen has loaded the goods' items.
        await(() -> screen.mCategory != null);
        ImageView code = screen.findViewById(R.id.layout_code).findViewById(R.id.image_code);
        // The QR bitmap, read back with zxing, must equal the shortUrl extra the share screen was
        // started with.
        assertEquals(intent.getStringExtra("shortUrl"), decode(((BitmapDrawable) code.getDrawable()).getBitmap()));
        assertEquals(3, checkedPictures(screen));

        ShareGridView grid = screen.findViewById(R.id.share_grid);
        click(grid, SharePlatform.WX_LOCAL);
        // The first WeChat share shows a hint dialog. Ticking "again" and confirming lets it
        // proceed and records the choice.
        await(() -> ShareTestSupport.dialogWith(R.id.check_box_again) != null);
        Dialog hint = ShareTestSupport.dialogWith(R.id.check_box_again);
        ((android.widget.CheckBox) hint.findViewById(R.id.check_box_again)).setChecked(true);
        hint.findViewById(R.id.authorize_submit).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The share goes out as a chooser that wraps an intent to WeChat's image UI, carrying the
        // three ticked pictures as stream URIs.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent toWeChat = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", toWeChat.getComponent().getClassName());
        ArrayList<Uri> pictures = toWeChat.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, pictures.size());
        // the text goes to the clipboard with the Taobao code, to paste in WeChat
        assertTrue(clipboard(mContext).startsWith(intent.getStringExtra("share_text")));
        assertTrue(clipboard(mContext).endsWith(intent.getStringExtra("share_link")));

        // "don't show again" was ticked: QQ goes straight on, and tells that QQ is missing
        click(grid, SharePlatform.QQ_LOCAL);
        // With the hint ticked off, the QQ share runs at once and only shows the not-installed
        // toast, starting nothing.
        await(() -> org.robolectric.shadows.ShadowToast.showedToast(mContext.getString(R.string.layout_coupondetail_share_qqnotinstall)));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    /** Opened when the share manager holds no bean, the page shows the default invite. */
    @Test
    public void aPicturePageWithoutABeanShowsTheDefaultInvite() {
        // With no bean set, the page's title must be non-empty and equal to the title of the bean
        // the page falls back to.
        ImageShareActivity screen = Robolectric.buildActivity(ImageShareActivity.class, new Intent(mContext, ImageShareActivity.class)).setup().get();
        String title = ((TextView) screen.findViewById(R.id.title)).getText().toString();
        assertFalse(title.isEmpty());
        assertEquals(screen.mShareBean.getTitle(), title);
    }

    @Test
    public void aPicturePageWaitingForItsShortLinkStopsListeningWhenClosed() {
        ShareManager.getInstance(mContext).setShareBean(goodsBean());
        Intent intent = new Intent(mContext, ImageShareActivity.class).putExtra("need_short", true);
        ActivityController<ImageShareActivity> page = Robolectric.buildActivity(ImageShareActivity.class, intent).setup();
        String action = ShortUrlLoader.getInstance(mContext).getAction();
        // need_short makes the page register exactly one receiver for ShortUrlLoader's action.
        // Destroying the page must take it back to none.
        assertEquals(1, ShareTestSupport.listening(action));
        page.pause().stop().destroy();
        assertEquals(0, ShareTestSupport.listening(action));
    }

    /** A video goods' page, closed after its video was downloaded twice, hears no download broadcast. */
    @Test
    public void aVideoPageClosedAfterTwoDownloadsStopsListening() throws Exception {
        ShareTestSupport.login(mContext);
        ShareTestSupport.authorizeTaobao(mContext);
        Intent intent = shareIntent(0); // a goods with a video, the first item
        ActivityController<CouponImageShareActivity> page = Robolectric.buildActivity(CouponImageShareActivity.class, intent).setup();
        await(() -> page.get().mCategory != null);
        // the user ticks the video (the pictures are unticked), then shares it twice
        RecyclerView items = page.get().findViewById(R.id.recyclerview_horizontal);
        // Position 0 holds the video. Tapping its check box ticks it, and the pictures are left
        // unticked.
        items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.check_box).performClick();
        ShareGridView grid = page.get().findViewById(R.id.share_grid);
        click(grid, SharePlatform.WX_LOCAL);
        // Two shares in a row, so a second download must not leave a receiver behind after destroy
        // either.
        click(grid, SharePlatform.WX_LOCAL);
        page.pause().stop().destroy();
        assertEquals(0, ShareTestSupport.listening(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /** The storage request screen is rotated while asking; the user's refusal still closes the page. */
    @Test
    public void aRefusalAfterTheRequestScreenRotatedClosesThePage() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        ShareManager.getInstance(mContext).setShareBean(goodsBean());
        ImageShareActivity screen = Robolectric.buildActivity(ImageShareActivity.class, new Intent(mContext, ImageShareActivity.class)).setup().get();
        // The page, denied storage, starts PermissionHelper. It is built from that very intent, so
        // its result goes back to this page.
        ActivityController<PermissionHelper> asking = Robolectric.buildActivity(PermissionHelper.class, shadowOf(screen).getNextStartedActivity()).setup();
        // recreate puts the request screen through a configuration change before the denial
        // arrives on the new instance.
        asking.recreate();
        // Delivers a denial of both permissions under request code 127.
        asking.get().onRequestPermissionsResult(127, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
    }

    private ShareBean goodsBean() {
        ShareBean bean = new ShareBean();
        bean.setTitle("goods");
        // A local URL and the launcher icon, so the page needs no network for its bean.
        bean.setUrl("http://127.0.0.1/goods.html");
        bean.setImage(new ShareImage(mContext, R.drawable.ic_launcher));
        return bean;
    }

    /** The share screen's intent as a goods share (FindCouponBaseActivity.share) makes it. */
    static Intent shareIntent(int goodsIndex) throws Exception {
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        main.share(new Gson().fromJson(goods("tb", goodsIndex).toString(), GoodsBean.class));
        Intent[] share = new Intent[1];
        // getNextStartedActivity removes each intent it returns. Each poll pops one, skips any
        // that is not the share screen, and keeps the first that is.
        await(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && CouponImageShareActivity.class.getName().equals(next.getComponent().getClassName())) {
                share[0] = next;
            }
            return share[0] != null;
        });
        return share[0];
    }

    static void click(ShareGridView grid, Object channel) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Matches the channel by identity among the adapter's items. performItemClick takes a
            // null view, with position and id both set to the index.
            if (grid.getAdapter().getItem(i) == channel) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when the grid does not offer the channel.
        throw new AssertionError("no channel " + channel);
    }

    /**
     * Counts the items ticked in the screen's loaded category. For a goods without a video, these
     * are its pictures.
     */
    private static int checkedPictures(CouponImageShareActivity screen) {
        int n = 0;
        for (com.lf.coupon.logic.goods.Category.Item item : screen.mCategory.getResource()) {
            n += item.isChecked() ? 1 : 0;
        }
        return n;
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the ARGB pixels row by row, with a stride of the width, so zxing can binarize
        // them. MultiFormatReader detects the code format and throws if none is found.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
