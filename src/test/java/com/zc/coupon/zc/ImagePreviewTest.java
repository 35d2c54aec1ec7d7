package com.zc.coupon.zc;

import static com.lf.tools.share.ShareTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lf.coupon.R;
import com.lf.tools.share.ShareTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stub.server.StubServer;

/** Issue 14 job 6: the picture preview pages through the pictures and saves one to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewTest {

    @Before
    public void setUp() throws Exception {
        ShareTestSupport.startApp();
    }

    @Test
    public void pagingThroughFivePicturesKeepsOnlyTheNearPagesAndSavesTheShownOne() {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            paths.add(StubServer.baseUrl() + "/image/pre" + i + "_300x400.png");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsImagePreActivity.class);
        intent.putStringArrayListExtra("imagepaths", paths);
        intent.putExtra("task_big_image_index", 1);
        GoodsImagePreActivity screen = Robolectric.buildActivity(GoodsImagePreActivity.class, intent).setup().get();
        ViewPager pager = screen.findViewById(R.id.picture_preview_viewpager);
        TextView counter = screen.findViewById(R.id.picture_preview_currentpage);
        assertEquals("2/5", counter.getText().toString());
        for (int i = 0; i < 5; i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("5/5", counter.getText().toString());
        assertTrue("pages kept: " + pager.getChildCount(), pager.getChildCount() <= 2);

        await(() -> screen.mBitmapList.containsKey(4));
        screen.save(pager);
        assertEquals(screen.getString(R.string.share_image_save_saved), ShadowToast.getTextOfLatestToast());
    }

}
