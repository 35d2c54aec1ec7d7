/*
 * Opens DTKGoodsActivity with an intent for subcategory 113 and the word 耳机. It reaches the goods
 * through mGoodsTabFragment's first page, a DtkGoodsSortFragment whose child DtkGoodsFragment
 * holds the list; list waits for the page's view and for six goods. The first test checks the
 * goods and the drawn cards and that the toolbar search starts SearchActivity. It also checks that
 * the sales sort sets sort=2 and orders goods by falling sales, and that a later goToSearch keeps
 * that sort. The second test closes a second screen and checks the first still holds six goods.
 */
package com.lf.coupon.activity;

import static com.lf.coupon.GoodsScreens.assertReadable;
import static com.lf.coupon.GoodsScreens.await;
import static com.lf.coupon.GoodsScreens.close;
import static com.lf.coupon.GoodsScreens.draw;
import static com.lf.coupon.GoodsScreens.idle;
import static com.lf.coupon.GoodsScreens.shownRow;
import static com.lf.coupon.GoodsScreens.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.fragment.DtkGoodsFragment;
import com.lf.coupon.fragment.DtkGoodsSortFragment;
import com.lf.coupon.logic.goods.GoodsBean;
import com.my.ui.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * A subcategory's goods (DTKGoodsActivity as the category browser opens it): the goods of the
 * subcategory shown under the sort bar, re-sorted by the sort bar, and a later search keeps the chosen sort;
 * a second such screen closed again leaves the first one's goods.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DTKGoodsActivityTest {

    @Test
    public void aSubcategoryListsItsGoodsAndKeepsTheChosenSort() throws Exception {
        DTKGoodsActivity screen = Robolectric.buildActivity(DTKGoodsActivity.class, earphones(startApp())).setup().get();
        DtkGoodsSortFragment page = (DtkGoodsSortFragment) screen.mGoodsTabFragment.getFragment(0);
        DtkGoodsFragment list = list(screen);
        // Checks the first six items, the count that list waited for, each naming 耳机.
        for (int i = 0; i < 6; i++) {
            assertTrue(((GoodsBean) list.getItem(i)).getGoods_name().contains("耳机"));
        }
        idle(100);
        draw(screen.getWindow().getDecorView(), "dtk-goods");
        // The first row shown on screen that has a name view; its name and after-coupon price must
        // be readable.
        View card = shownRow(list.getRecyclerView(), R.id.activity_classification_listitem_name);
        assertReadable(card.findViewById(R.id.activity_classification_listitem_name));
        assertReadable(card.findViewById(R.id.activity_goods_listitem_afterconpon));
        View search = screen.findViewById(R.id.toolbar).findViewById(R.id.base);
        assertTrue(search.isShown() && search.getWidth() > 0);
        search.performClick();
        // The toolbar's search view must be laid out and shown, and tapping it must start
        // SearchActivity.
        assertEquals(SearchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The sort bar is the page's child fragment added under the tag "tag".
        Fragment sortBar = page.getChildFragmentManager().findFragmentByTag("tag");
        sortBar.getView().findViewById(R.id.fragment_search_sort_sale_layout).performClick();
        // Waits until the sales tap sets sort to 2, the reload brings six goods and they are
        // ordered by sales.
        await(() -> "2".equals(list.getLoadParam().getParams().get("sort")) && list.getItemCounts() == 6 && bySales(list));

        // The new search carries only subcid, with no sort. The list's param must still hold sort
        // 2 afterwards, so the chosen sort survives goToSearch.
        LoadParam again = new LoadParam();
        again.addParams("subcid", "113");
        screen.mGoodsTabFragment.goToSearch(again);
        idle(500);
        await(() -> list.getItemCounts() == 6);
        assertEquals("2", list.getLoadParam().getParams().get("sort"));
        assertTrue(bySales(list));
    }

    /** A second subcategory screen, opened over the first and closed again, leaves the first one's goods. */
    @Test
    public void closingASecondSubcategoryScreenKeepsTheFirstOnesGoods() throws Exception {
        Context app = startApp();
        DtkGoodsFragment first = list(Robolectric.buildActivity(DTKGoodsActivity.class, earphones(app)).setup().get());
        ActivityController<DTKGoodsActivity> second = Robolectric.buildActivity(DTKGoodsActivity.class, earphones(app)).setup();
        list(second.get());
        close(second);
        // Read after the second screen closes; it must still be the six goods list waited for.
        assertEquals(6, first.getItemCounts());
    }

    private static Intent earphones(Context app) {
        // subcid 113 is the value the search in the first test sends again.
        Intent open = new Intent(app, DTKGoodsActivity.class);
        open.putExtra("word", "耳机");
        open.putExtra("title", "耳机");
        open.putExtra("fromwhere", "classification");
        open.putExtra("subcid", "113");
        return open;
    }

    /** The screen's goods list, once its six goods are in. */
    private static DtkGoodsFragment list(DTKGoodsActivity screen) {
        DtkGoodsSortFragment page = (DtkGoodsSortFragment) screen.mGoodsTabFragment.getFragment(0);
        await(() -> page.getView() != null);
        DtkGoodsFragment list = (DtkGoodsFragment) page.getChildFragmentManager().findFragmentById(R.id.fragment_content);
        await(() -> list.getItemCounts() == 6);
        return list;
    }

    private static boolean bySales(DtkGoodsFragment list) {
        // Checks that sales never rise from one item to the next; equal sales pass, and fewer than
        // two items give true.
        for (int i = 1; i < list.getItemCounts(); i++) {
            if (((GoodsBean) list.getItem(i - 1)).getGoods_insales() < ((GoodsBean) list.getItem(i)).getGoods_insales()) {
                return false;
            }
        }
        return true;
    }
}
