package com.zc.coupon.zc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lf.coupon.CouponApplication;
import com.lf.coupon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/** Issue 14 job 6: the picture preview pages through the pictures and saves one to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewTest {

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        Context context = RuntimeEnvironment.getApplication();
        ((CouponApplication) context).initThirdSdk();
        ((CouponApplication) context).setAppStatus(1);
        Robolectric.setupContentProvider(com.lf.tools.share.DeviceMediaStore.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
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

    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no result in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
