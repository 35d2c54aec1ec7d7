/*
 * Tests of the SUPER channel of CouponImageShareActivity. Tapping it starts SuperShareActivity for
 * result, either from a goods detail's share button or from a built share intent. The first test
 * checks that the super share screen lists every goods picture and shows an "all" label with the
 * picture count. The second opens SuperShareEditActivity, saves an edited template and checks that
 * the super share screen, on resuming, hands back a title shaped by it together with the Taobao
 * command. Each test signs in and authorizes Taobao, and tearDown releases that binding again.
 */
package com.lf.tools.share;

import static com.lf.coupon.GoodsScreens.await;
import static com.lf.coupon.GoodsScreens.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lf.coupon.R;
import com.lf.coupon.activity.CouponImageShareActivity;
import com.lf.coupon.activity.SuperShareActivity;
import com.lf.coupon.activity.SuperShareEditActivity;
import com.lf.coupon.detail.CouponDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The SUPER channel of the goods share screen, super share and its template editor. */
@RunWith(RobolectricTestRunner.class)
public class SuperShareTest {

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
        // Unbinds the shared Taobao account so the next test's new user can authorize it.
        ShareTestSupport.releaseTaobao(mContext);
    }

    /** 超级分享 from a goods detail (its share button, then the SUPER channel) lists the goods' pictures. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void superShareFromAGoodsDetailListsTheGoodsPictures() throws Exception {
        ShareTestSupport.login(mContext);
        ShareTestSupport.authorizeTaobao(mContext);
        Intent open = new Intent(mContext, CouponDetailActivity.class);
        open.putExtra("goods_id", ShareTestSupport.goods("tb", 3).getString("goods_id")); // one without a video
        // the detail runs without being shown (its layouts and drawing are GoodsDetailTest's)
        CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, open).create().start().postCreate(null).resume().get();
        RecyclerView modules = detail.findViewById(R.id.recycler_view);
        await(() -> modules.getAdapter() != null && modules.getAdapter().getItemCount() > 0);
        detail.findViewById(R.id.btn_share).performClick();
        Intent[] share = new Intent[1];
        // Capture and consume the started share intent in one step.
        await(() -> (share[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(CouponImageShareActivity.class.getName(), share[0].getComponent().getClassName());
        CouponImageShareActivity screen = Robolectric.buildActivity(CouponImageShareActivity.class, share[0]).setup().get();
        // mCategory is set once the share channels are loaded; clicking before that finds no SUPER
        // item.
        await(() -> screen.mCategory != null);
        ImageShareTest.click(screen.findViewById(R.id.share_grid), CouponImageShareActivity.SuperSharePlatform.SUPER);
        // SUPER is started for a result, so it is taken from the for-result queue.
        Intent superIntent = shadowOf(screen).getNextStartedActivityForResult().intent;

        SuperShareActivity superShare = Robolectric.buildActivity(SuperShareActivity.class, superIntent).setup().get();
        // The size checks below rely on the screen being drawn here under native graphics and the
        // fixed screen qualifiers.
        draw(superShare, "super-share-from-detail");
        int pictures = superIntent.getStringArrayListExtra("imagepaths").size();
        assertTrue(pictures > 0);
        RecyclerView list = superShare.findViewById(R.id.recyclerview_horizontal);
        // One list item per picture path in the intent.
        assertEquals(pictures, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertTrue(first.isShown() && first.getHeight() > 0);
        RecyclerView labels = superShare.findViewById(R.id.recyclerview_labels);
        // The label is the "all" string followed directly by the count: 4 pictures give the
        // all-string plus "4".
        String all = mContext.getString(R.string.super_share_img_label_all) + pictures;
        boolean shown = false;
        for (int i = 0; i < labels.getChildCount(); i++) {
            TextView label = labels.getChildAt(i).findViewById(R.id.tv_1);
            // The OR keeps it true once any visible label matches.
            shown |= label.isShown() && all.equals(label.getText().toString());
        }
        assertTrue(all, shown);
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
        // Opens the template editor, captured from the super share screen's started activities.
        superShare.get().findViewById(R.id.layout_edit).performClick();
        Intent editIntent = shadowOf(superShare.get()).getNextStartedActivity();
        SuperShareEditActivity edit = Robolectric.buildActivity(SuperShareEditActivity.class, editIntent).setup().get();
        EditText template = edit.findViewById(R.id.tv_show);
        // An empty template is refused with a toast.
        template.setText("");
        edit.findViewById(R.id.layout_use).performClick();
        assertEquals(mContext.getString(R.string.super_share_use_empty), ShadowToast.getTextOfLatestToast());
        // The braced part is the placeholder the screen fills with the promotional text.
        template.setText("【今日好物】{宣传语}");
        edit.findViewById(R.id.layout_use).performClick();
        assertEquals(mContext.getString(R.string.super_share_use_success), ShadowToast.getTextOfLatestToast());

        // Pausing and resuming makes the super share screen take the saved template and set its
        // result.
        superShare.pause().resume();
        Intent result = shadowOf(superShare.get()).getResultIntent();
        // Expected title: the fixed prefix followed by share_text2 in place of the placeholder.
        assertEquals("【今日好物】" + superIntent.getStringExtra("share_text2"), result.getStringExtra("change_title"));
        assertTrue(result.getStringExtra("change_tkl").contains(superIntent.getStringExtra("tao_kou_ling")));
    }
}
