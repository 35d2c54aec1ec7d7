/*
 * Opens GoodsImagePreActivity under Robolectric after ShareTestSupport.startApp and checks its
 * page counter, how many pages the ViewPager keeps, and the bitmaps it keeps by page index in
 * mBitmapList. The first test pages through five pictures and saves the last one. The second calls
 * the "myObject" JavaScript interface of a WebActivity directly and follows the intent it starts.
 * The package manager resolves that intent to LinkImagePreActivity, which the test then runs.
 */
package com.zc.coupon.zc;

import static com.lf.coupon.GoodsScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lf.coupon.GoodsScreens;
import com.lf.coupon.R;
import com.lf.tools.share.ShareTestSupport;
import com.lf.view.tools.JavaScriptObject;
import com.lf.view.tools.activity.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stub.server.StubServer;

/** The picture preview pages through the pictures and saves one to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewTest {

    @Before
    public void setUp() throws Exception {
        ShareTestSupport.startApp();
    }

    @Test
    public void pagingThroughFivePicturesKeepsOnlyTheNearPagesAndSavesTheShownOne() {
        // Five picture URLs from pre1 to pre5 on the local server.
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            paths.add(StubServer.baseUrl() + "/image/pre" + i + "_300x400.png");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsImagePreActivity.class);
        intent.putStringArrayListExtra("imagepaths", paths);
        // The start index is 0-based; the counter is 1-based, so index 1 shows "2/5".
        intent.putExtra("task_big_image_index", 1);
        GoodsImagePreActivity screen = Robolectric.buildActivity(GoodsImagePreActivity.class, intent).setup().get();
        ViewPager pager = screen.findViewById(R.id.picture_preview_viewpager);
        TextView counter = screen.findViewById(R.id.picture_preview_currentpage);
        assertEquals("2/5", counter.getText().toString());
        for (int i = 0; i < 5; i++) {
            // Each page is selected without animation, and the idle lets the page listener update
            // the counter; the last step, index 4, shows "5/5".
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("5/5", counter.getText().toString());
        // At the last page, at most it and one neighbour may remain as pager children.
        assertTrue("pages kept: " + pager.getChildCount(), pager.getChildCount() <= 2);

        // mBitmapList is keyed by page index, so the save waits until page 4's bitmap has loaded.
        await(() -> screen.mBitmapList.containsKey(4));
        screen.save(pager);
        // A successful save shows the share_image_save_saved toast.
        assertEquals(screen.getString(R.string.share_image_save_saved), ShadowToast.getTextOfLatestToast());
    }

    /** A web page's viewImages link opens the picture viewer at the picture it names. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPagesViewImagesOpensTheViewerAtTheNamedPicture() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra("url", StubServer.baseUrl() + "/web/bridge.html")).setup().get();
        // The interface registered under "myObject" is taken from the shadow WebView and called
        // directly, so no page script runs.
        JavaScriptObject page = (JavaScriptObject) shadowOf((WebView) web.findViewById(R.id.web_webview)).getJavascriptInterface("myObject");
        String base = StubServer.baseUrl() + "/image/page";
        // A JSON array of three picture URLs, opened at index 2.
        page.viewImages("[\"" + base + "1_300x400.png\",\"" + base + "2_200x200.png\",\"" + base + "3_500x250.png\"]", 2);

        Intent link = shadowOf(web).getNextStartedActivity();
        // The started intent is resolved through the package manager, so the test checks which
        // activity the manifest maps it to.
        ResolveInfo viewer = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(LinkImagePreActivity.class.getName(), viewer.activityInfo.name);
        // The same intent is run with that explicit class; LinkImagePreActivity is used through
        // the GoodsImagePreActivity type.
        GoodsImagePreActivity screen = Robolectric.buildActivity(LinkImagePreActivity.class,
                new Intent(link).setClassName(app, viewer.activityInfo.name)).setup().get();
        // After page 2's bitmap loads, the idle lets the page display it.
        await(() -> screen.mBitmapList.containsKey(2));
        shadowOf(Looper.getMainLooper()).idle();

        GoodsScreens.draw(screen.getWindow().getDecorView(), "web-image-viewer");
        ViewPager pager = screen.findViewById(R.id.picture_preview_viewpager);
        assertEquals(2, pager.getCurrentItem());
        // Index 2 of three pictures shows "3/3".
        assertEquals("3/3", ((TextView) screen.findViewById(R.id.picture_preview_currentpage)).getText().toString());
        ImageView shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = pager.getChildAt(i).findViewById(R.id.pre_image);
            // The shown image is found by comparing its bitmap with the one kept at index 2, by
            // identity.
            if (image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() == screen.mBitmapList.get(2)) {
                shown = image;
            }
        }
        // The third picture's bitmap is 500 pixels wide, and its view is laid out with a height
        // and shown.
        assertEquals(500, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        assertTrue(shown.getHeight() > 0 && shown.isShown());
    }
}
