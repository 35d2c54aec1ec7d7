/*
 * Runs the app's three guide screens under Robolectric in one test, and each must show a picture.
 * The find-coupon guide stays open with a toast when its button cannot open the other app, and it
 * closes on a background tap. The top-view guide counts its openings in shared preferences and
 * leads to FunctionSettingActivity. The home guide closes on its second picture tap.
 */
package com.lf.coupon.activity;

import static com.lf.coupon.GoodsScreens.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;

import com.activity.GuideActivity;
import com.lf.coupon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The coupon finder's guides: each shows its pictures from the app's assets and
 * leads to trying the finder or to its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

    @Test
    public void theGuidesShowTheirPicturesAndLeadOn() throws Exception {
        Context app = startApp();
        FindCouponGuideActivity find = Robolectric.buildActivity(FindCouponGuideActivity.class).setup().get();
        assertNotNull(((ImageView) find.findViewById(R.id.image_guide)).getDrawable());
        // no Taobao app to try it in: the guide says so and stays
        shadowOf(find.getApplication()).checkActivities(true);
        // With activity checks on, an intent that no installed app resolves cannot start, so this
        // click must end in the toast rather than a new screen.
        find.findViewById(R.id.btn_goto).performClick();
        assertEquals("您还未安装淘宝", ShadowToast.getTextOfLatestToast());
        assertFalse(find.isFinishing());
        find.findViewById(R.id.layout_bg).performClick();
        assertTrue(find.isFinishing());
        // Turns the checks back off so that the later screens' starts are only recorded.
        shadowOf(find.getApplication()).checkActivities(false);

        // Reads the counter before the guide is built, so the check holds whatever earlier runs
        // stored. An absent key counts as 0, and a stored 2 means 3 is expected.
        int opened = app.getSharedPreferences("coupon_clipboard", 0).getInt("tkl_top_view_open", 0);
        TklTopviewGuideActivity topView = Robolectric.buildActivity(TklTopviewGuideActivity.class).setup().get();
        assertEquals(opened + 1, app.getSharedPreferences("coupon_clipboard", 0).getInt("tkl_top_view_open", 0));
        assertNotNull(((ImageView) topView.findViewById(R.id.image_guide)).getDrawable());
        topView.findViewById(R.id.btn_goto).performClick();
        assertEquals(FunctionSettingActivity.class.getName(), shadowOf(topView).getNextStartedActivity().getComponent().getClassName());

        // the home guide steps through its pictures, then closes
        GuideActivity home = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ImageView picture = home.findViewById(R.id.image_guide);
        assertNotNull(picture.getDrawable());
        picture.performClick();
        assertFalse(home.isFinishing());
        picture.performClick();
        assertTrue(home.isFinishing());
    }
}
