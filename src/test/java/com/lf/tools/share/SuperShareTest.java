package com.lf.tools.share;

import static com.lf.tools.share.ShareTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.lf.coupon.R;
import com.lf.coupon.activity.CouponImageShareActivity;
import com.lf.coupon.activity.SuperShareActivity;
import com.lf.coupon.activity.SuperShareEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 14 job 5: the SUPER channel of the goods share screen, super share and its template editor. */
@RunWith(RobolectricTestRunner.class)
public class SuperShareTest {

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
    public void anEditedTemplateShapesTheSuperShareTextHandedBack() throws Exception {
        ShareTestSupport.login(mContext);
        ShareTestSupport.authorizeTaobao(mContext);
        CouponImageShareActivity screen = Robolectric.buildActivity(CouponImageShareActivity.class, ImageShareTest.shareIntent(1)).setup().get();
        await(() -> screen.mCategory != null);
        ImageShareTest.click(screen.findViewById(R.id.share_grid), CouponImageShareActivity.SuperSharePlatform.SUPER);
        Intent superIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SuperShareActivity.class.getName(), superIntent.getComponent().getClassName());

        ActivityController<SuperShareActivity> superShare = Robolectric.buildActivity(SuperShareActivity.class, superIntent).setup();
        superShare.get().findViewById(R.id.layout_edit).performClick();
        Intent editIntent = shadowOf(superShare.get()).getNextStartedActivity();
        SuperShareEditActivity edit = Robolectric.buildActivity(SuperShareEditActivity.class, editIntent).setup().get();
        EditText template = edit.findViewById(R.id.tv_show);
        template.setText("");
        edit.findViewById(R.id.layout_use).performClick();
        assertEquals(mContext.getString(R.string.super_share_use_empty), ShadowToast.getTextOfLatestToast());
        template.setText("【今日好物】{宣传语}");
        edit.findViewById(R.id.layout_use).performClick();
        assertEquals(mContext.getString(R.string.super_share_use_success), ShadowToast.getTextOfLatestToast());

        superShare.pause().resume();
        Intent result = shadowOf(superShare.get()).getResultIntent();
        assertEquals("【今日好物】" + superIntent.getStringExtra("share_text2"), result.getStringExtra("change_title"));
        assertTrue(result.getStringExtra("change_tkl").contains(superIntent.getStringExtra("tao_kou_ling")));
    }
}
