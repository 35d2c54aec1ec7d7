/*
 * Tests collections and the footprint with real activities for a logged-in account. The collect
 * helper opens a detail page for a goods id and waits until the buy button has text. It also waits
 * until both the collect-status and add-collection loaders have left Loading, then taps collect
 * and waits for 已收藏. goods reads the ids of the CollBean rows of a SelectGoodsFragment, in order,
 * as a list string. The collections list is compared as an exact string, so the first test relies
 * on the account having no other collections; two tests therefore uncollect their goods before
 * ending.
 */
package com.lf.coupon.activity;

import static com.lf.coupon.GoodsScreens.await;
import static com.lf.coupon.GoodsScreens.close;
import static com.lf.coupon.GoodsScreens.firstRowWith;
import static com.lf.coupon.GoodsScreens.login;
import static com.lf.coupon.GoodsScreens.row;
import static com.lf.coupon.GoodsScreens.shown;
import static com.lf.coupon.GoodsScreens.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.coupon.detail.CouponDetailActivity;
import com.lf.coupon.fragment.SelectGoodsFragment;
import com.lf.controler.tools.download.helper.NetLoader;
import com.norvetra.coupon.logic.coll.AddCollLoader;
import com.norvetra.coupon.logic.coll.CollBean;
import com.norvetra.coupon.logic.coll.CollSelectByIdLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;

/**
 * Collections and footprint as a user makes them: a detail page records the view and toggles the
 * collection; the collections screen lists them newest first and deletes the selected ones; the
 * footprint screen lists what was viewed, and keeps it when the collections screen opened over it
 * closes.
 */
@RunWith(RobolectricTestRunner.class)
public class CollActivityTest {

    @Test
    public void collectedGoodsAreListedAndDeletedAndViewedGoodsMakeTheFootprint() throws Exception {
        Context app = startApp();
        login(app);
        CouponDetailActivity goodsA = collect(app, "600000000000");
        TextView label = goodsA.findViewById(R.id.tv_coll);
        // The first tap on an already collected goods uncollects it (label 收藏), and the second
        // collects it again. This shows the collect area toggles both ways.
        goodsA.findViewById(R.id.layout_coll).performClick();
        await(() -> "收藏".equals(label.getText().toString()));
        goodsA.findViewById(R.id.layout_coll).performClick();
        await(() -> "已收藏".equals(label.getText().toString()));
        collect(app, "600000039595");

        CollActivity coll = Robolectric.buildActivity(CollActivity.class).setup().get();
        SelectGoodsFragment list = (SelectGoodsFragment) coll.getSupportFragmentManager().findFragmentById(R.id.layout_content);
        // Goods B was collected last, so it comes first in the newest-first list; the comparison
        // uses List.toString, as in [a, b].
        await(() -> goods(list).equals("[600000039595, 600000000000]"));
        // firstRowWith finds the position of the first row that has a name view; that row's name
        // must include 6号.
        TextView name = row(list.getRecyclerView(), firstRowWith(list.getRecyclerView(), R.id.activity_classification_listitem_name))
                .findViewById(R.id.activity_classification_listitem_name);
        assertTrue(name.getText().toString().contains("6号"));

        // tv_edit enters edit mode and layout_coll in the list selects the goods. btn_del asks for
        // confirmation, and authorize_submit in the window that shows it confirms; the list must
        // then be empty.
        coll.findViewById(R.id.tv_edit).performClick();
        list.getView().findViewById(R.id.layout_coll).performClick();
        list.getView().findViewById(R.id.btn_del).performClick();
        shown(R.id.authorize_submit).findViewById(R.id.authorize_submit).performClick();
        await(() -> goods(list).equals("[]"));

        FootprintActivity footprint = Robolectric.buildActivity(FootprintActivity.class).setup().get();
        SelectGoodsFragment viewed = (SelectGoodsFragment) footprint.getSupportFragmentManager().findFragmentById(R.id.layout_content);
        // The footprint still lists both goods after they were deleted from the collections, so
        // the view record is kept apart from the collection.
        await(() -> goods(viewed).contains("600000039595") && goods(viewed).contains("600000000000"));
    }

    @Test
    public void selectAllAfterLeavingEditModeAgainSelectsEverything() throws Exception {
        Context app = startApp();
        login(app);
        collect(app, "600000000000");
        CollActivity coll = Robolectric.buildActivity(CollActivity.class).setup().get();
        SelectGoodsFragment list = (SelectGoodsFragment) coll.getSupportFragmentManager().findFragmentById(R.id.layout_content);
        await(() -> goods(list).equals("[600000000000]"));
        // The counter view is taken once and read again after the edit-mode toggles below.
        TextView counter = list.getView().findViewById(R.id.tv_all_coll_des);

        // Selects in edit mode, leaves edit mode, enters it again and selects again. The counter
        // must then not start with 全选0/, so the second select-all selects at least one goods.
        coll.findViewById(R.id.tv_edit).performClick();
        list.getView().findViewById(R.id.layout_coll).performClick();
        coll.findViewById(R.id.tv_edit).performClick();
        coll.findViewById(R.id.tv_edit).performClick();
        list.getView().findViewById(R.id.layout_coll).performClick();
        assertFalse(counter.getText().toString(), counter.getText().toString().startsWith("全选0/"));
    }

    /** A detail page keeps its goods' collect state while another goods is looked up, collected and uncollected. */
    @Test
    public void aDetailPageKeepsItsStateWhenAnotherGoodsIsCollectedOrNot() throws Exception {
        Context app = startApp();
        login(app);
        CouponDetailActivity goodsA = collect(app, "600000000000");
        TextView label = goodsA.findViewById(R.id.tv_coll);
        CouponDetailActivity goodsB = collect(app, "600000039595");
        // Collecting goods B, which reruns the collect loaders, must leave A's label at 已收藏.
        assertEquals("已收藏", label.getText().toString());
        TextView labelB = goodsB.findViewById(R.id.tv_coll);
        goodsB.findViewById(R.id.layout_coll).performClick();
        // Uncollecting B must not change A's label either.
        await(() -> "收藏".equals(labelB.getText().toString()));
        assertEquals("已收藏", label.getText().toString());
        // The account's collections are left empty again, as the other tests expect.
        goodsA.findViewById(R.id.layout_coll).performClick();
        await(() -> "收藏".equals(label.getText().toString()));
    }

    @Test
    public void aClosedDetailPageHearsNoCollectResults() throws Exception {
        Context app = startApp();
        Intent open = new Intent(app, CouponDetailActivity.class).putExtra("goods_id", "600000000000");
        ActivityController<CouponDetailActivity> page = Robolectric.buildActivity(CouponDetailActivity.class, open).setup();
        // The page is opened without a login and taken through pause, stop and destroy.
        page.pause().stop().destroy();
        // assertNotSame compares by identity, so no receiver still registered with the application
        // may be the destroyed page's mBroadcastReceiver.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertNotSame(((BaseDetailActivity) page.get()).mBroadcastReceiver, w.broadcastReceiver);
        }
    }

    /** The collections screen opened over the footprint (as a found coupon's collect opens it) and closed again. */
    @Test
    public void closingTheCollectionsOverTheFootprintKeepsTheFootprint() throws Exception {
        Context app = startApp();
        login(app);
        collect(app, "600000000000");
        FootprintActivity footprint = Robolectric.buildActivity(FootprintActivity.class).setup().get();
        SelectGoodsFragment viewed = (SelectGoodsFragment) footprint.getSupportFragmentManager().findFragmentById(R.id.layout_content);
        await(() -> goods(viewed).contains("600000000000"));
        // The collections screen is built over the footprint; after close, the footprint's list
        // must still hold the goods.
        ActivityController<CollActivity> coll = Robolectric.buildActivity(CollActivity.class).setup();
        SelectGoodsFragment list = (SelectGoodsFragment) coll.get().getSupportFragmentManager().findFragmentById(R.id.layout_content);
        await(() -> goods(list).equals("[600000000000]"));
        close(coll);
        assertTrue(goods(viewed).contains("600000000000"));
        // The account's collections are left empty again, as the other tests expect (close took
        // every receiver, so a new detail page does it).
        Intent open = new Intent(app, CouponDetailActivity.class).putExtra("goods_id", "600000000000");
        CouponDetailActivity again = Robolectric.buildActivity(CouponDetailActivity.class, open).setup().get();
        TextView label = again.findViewById(R.id.tv_coll);
        // The new page must first report 已收藏 from its status query, so the tap below uncollects
        // rather than collects.
        await(() -> "已收藏".equals(label.getText().toString()));
        again.findViewById(R.id.layout_coll).performClick();
        await(() -> "收藏".equals(label.getText().toString()));
    }

    /** The collected goods ids the list shows, in order (its day headers left out). */
    private static String goods(SelectGoodsFragment list) {
        ArrayList<String> ids = new ArrayList<>();
        // getItem may return rows that are not CollBean, the day headers; only CollBean ids are
        // kept. An empty list gives [].
        for (int i = 0; i < list.getItemCounts(); i++) {
            if (list.getItem(i) instanceof CollBean) {
                ids.add(((CollBean) list.getItem(i)).getColl_id());
            }
        }
        return ids.toString();
    }

    /** Opens the goods' detail and taps collect; returns the page once it shows the goods collected. */
    private static CouponDetailActivity collect(Context app, String goodsId) {
        Intent open = new Intent(app, CouponDetailActivity.class);
        open.putExtra("goods_id", goodsId);
        CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, open).setup().get();
        Button buy = detail.findViewById(R.id.btn_coupon_buy);
        // Text on the buy button shows that the goods detail has loaded.
        await(() -> buy.getText().length() > 0);
        // The page asks whether the goods is collected and records the view first.
        await(() -> CollSelectByIdLoader.getInstance(app).getLoadingStaus() != NetLoader.EnumLoadingStatus.Loading
                && AddCollLoader.getInstance(app).getLoadingStaus() != NetLoader.EnumLoadingStatus.Loading);
        // The helper expects the goods to start uncollected. On a collected goods the tap turns
        // the label to 收藏, as the tests above show, and the wait for 已收藏 is not met.
        detail.findViewById(R.id.layout_coll).performClick();
        TextView label = detail.findViewById(R.id.tv_coll);
        await(() -> "已收藏".equals(label.getText().toString()));
        return detail;
    }
}
