package com.zc.coupon.zc;

import static com.lf.coupon.GoodsScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lf.coupon.activity.NewMainActivity;
import com.lf.tools.share.ShareTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The materials screens: the main screen of the "baicai" build holds the materials
 * screen, whose four tabs load their materials for a user who is already logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialScreensTest {

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = ShareTestSupport.startApp();
    }

    @Test
    public void aUserLoggedInBeforeOpeningSeesTheFourMaterialTabsLoad() {
        NewMainActivity main = MaterialFeedTest.openMaterialsSignedIn(mContext);
        MaterialTabFragment tabs = (MaterialTabFragment) main.getSupportFragmentManager().findFragmentById(com.lf.coupon.R.id.layout_content);
        assertEquals(4, tabs.getViewPager().getAdapter().getCount());
        String[] kinds = {"1", "6", "2", "4"};
        for (int i = 0; i < 4; i++) {
            tabs.getViewPager().setCurrentItem(i);
            LabelMaterialFragment page = (LabelMaterialFragment) tabs.getFragment(i);
            await(() -> page.getView() != null && page.getItemCounts() > 1);
            MaterialBean first = page.getItem(0);
            assertEquals(kinds[i], String.valueOf(first.getType()));
            // the rows bind on screen
            assertTrue(MaterialFeedTest.firstRow(page).isShown());
        }
    }

}
