/*
 * Drives SearchActivity under Robolectric, after GoodsScreens.startApp, and checks each step on
 * the screen and in the stored history. One test searches a word and follows the results through
 * the GoodsTabFragment pages: page 0 is read as GoodsFragment and page 3 as JDGoodsFragment. It
 * also checks the price sort, the refusal of a blank word and the clear button. A second test
 * types a prefix and waits for the suggestion list. A third mounts GoodsFilterFragment in a bare
 * FragmentActivity and follows its location receiver through a permission grant and the fragment's
 * removal. Results arrive asynchronously, so each check after a load is guarded by await or idle.
 */
package com.my.ui;

import static com.lf.coupon.GoodsScreens.assertReadable;
import static com.lf.coupon.GoodsScreens.await;
import static com.lf.coupon.GoodsScreens.draw;
import static com.lf.coupon.GoodsScreens.idle;
import static com.lf.coupon.GoodsScreens.shownRow;
import static com.lf.coupon.GoodsScreens.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lf.controler.tools.location.Location2;
import com.lf.coupon.R;
import com.lf.coupon.fragment.GoodsFilterFragment;
import com.lf.coupon.fragment.GoodsFragment;
import com.lf.coupon.fragment.GoodsTabFragment;
import com.lf.coupon.fragment.JDGoodsFragment;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.lf.view.tools.activity.PermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import jd.sdk.tool.bean.JDGoodsBean;

/**
 * The search screen as the home's search hint opens it: the guide web page before a search, a
 * word searched on every platform's page and kept in the history, an empty word is refused, the sort bar re-searches, and the
 * history can be cleared; the goods filter's location refresh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchActivityTest {

    @Test
    public void aWordIsSearchedPerPlatformSortedAndKeptInTheHistory() throws Exception {
        // startApp's context is what the asserts use for the host string and the history list.
        Context app = startApp();
        // setup() runs the activity to resumed, so the guide WebView has already been told what to
        // load when the next lines read it.
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        WebView guide = screen.findViewById(R.id.web_webview);
        // The shadow records the last URL handed to loadUrl without rendering it; the expected
        // value is the app_host string followed by /help/find_coupon.html.
        assertEquals(app.getString(R.string.app_host) + "/help/find_coupon.html", shadowOf(guide).getLastLoadedUrl());
        EditText box = screen.findViewById(R.id.search_edit);
        box.setText("连衣裙");
        // A non-blank word both stores itself in the history and puts the tab fragment into
        // search_result_content, which the next line reads.
        screen.findViewById(R.id.search_button).performClick();

        GoodsTabFragment tabs = (GoodsTabFragment) screen.getSupportFragmentManager().findFragmentById(R.id.search_result_content);
        // list() first waits for page 0's fragment and its view, because the pager creates pages
        // lazily.
        GoodsFragment taobao = (GoodsFragment) list(tabs, 0);
        await(() -> taobao.getItemCounts() > 0);
        // Every row loaded so far must carry the word in its goods name, not just the first one.
        for (int i = 0; i < taobao.getItemCounts(); i++) {
            assertTrue(((GoodsBean) taobao.getItem(i)).getGoods_name().contains("连衣裙"));
        }
        // The history is kept under the key "search_history"; after one search its list prints as
        // a one-element list holding the word.
        assertEquals("[连衣裙]", BaseSearchActivity.SearchHistory.getDataList(app, "search_history").toString());
        // One stored word gives exactly one row in the history view.
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.search_history)).getChildCount());
        // A short idle lets layout and image loads settle before the screenshot named
        // "search-taobao" is drawn.
        idle(100);
        draw(screen.getWindow().getDecorView(), "search-taobao");
        shownCard(taobao);

        // The sort bar is a child fragment of page 0, added under the tag "tag".
        Fragment sortBar = tabs.getFragment(0).getChildFragmentManager().findFragmentByTag("tag");
        sortBar.getView().findViewById(R.id.fragment_search_sort_price_layout).performClick();
        // The wait ends only when the loader's params carry sort=price_asc and at least two rows
        // exist whose coupon amounts are in rising order; only the first pair is compared.
        await(() -> "price_asc".equals(taobao.getLoadParam().getParams().get("sort")) && taobao.getItemCounts() > 1
                && ((GoodsBean) taobao.getItem(0)).getCoupons_money() <= ((GoodsBean) taobao.getItem(1)).getCoupons_money());

        // Selecting index 3 makes the pager create that page; the 300 ms idle lets it attach
        // before list() looks it up.
        tabs.getViewPager().setCurrentItem(3);
        idle(300);
        JDGoodsFragment jd = (JDGoodsFragment) list(tabs, 3);
        await(() -> jd.getItemCounts() > 0);
        // The JD page holds JDGoodsBean rows, not GoodsBean, so its name is read through
        // getSkuName.
        assertTrue(jd.getItem(0) instanceof JDGoodsBean);
        assertTrue(((JDGoodsBean) jd.getItem(0)).getSkuName().contains("连衣裙"));
        idle(100);
        draw(screen.getWindow().getDecorView(), "search-jd");
        shownCard(jd);

        // Spaces only: the search is refused, so the history still holds just the earlier word and
        // no blank entry is added.
        box.setText("  ");
        screen.findViewById(R.id.search_button).performClick();
        assertEquals("[连衣裙]", BaseSearchActivity.SearchHistory.getDataList(app, "search_history").toString());

        // Clearing empties both the stored list and the rows shown for it.
        screen.findViewById(R.id.search_history_clear).performClick();
        assertEquals(0, BaseSearchActivity.SearchHistory.getDataList(app, "search_history").size());
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.search_history)).getChildCount());
    }

    @Test
    public void typingShowsTheServersSuggestionsBesideTheHotWords() throws Exception {
        startApp();
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup hotWords = screen.findViewById(R.id.search_hot_words);
        ViewGroup indexWords = screen.findViewById(R.id.search_index_words);
        // Both word groups fill from the server after the screen opens, so they are awaited before
        // typing starts.
        await(() -> hotWords.getChildCount() > 0 && indexWords.getChildCount() > 0);

        ((EditText) screen.findViewById(R.id.search_edit)).setText("连衣");
        // The suggestions group appears only after the typed text has been answered, hence the
        // wait on its visibility.
        ViewGroup suggestions = screen.findViewById(R.id.search_suggestions);
        await(() -> suggestions.getVisibility() == View.VISIBLE);
        // The first suggestion must extend the typed prefix.
        assertTrue(((TextView) suggestions.getChildAt(0)).getText().toString().startsWith("连衣"));
        // Tapping a suggestion hides the list and searches it, which puts that suggestion at index
        // 0 of the history; the hidden child can still be read afterwards.
        suggestions.getChildAt(0).performClick();
        assertEquals(View.GONE, suggestions.getVisibility());
        assertEquals(((TextView) suggestions.getChildAt(0)).getText().toString(),
                BaseSearchActivity.SearchHistory.getDataList(screen, "search_history").get(0));
    }

    /**
     * The goods filter's location refresh asks for the location permission (its location starts
     * 1 s after the grant) and stops listening once the filter is taken off the screen, after that
     * second and within it.
     */
    @Test
    public void theGoodsFilterAsksForTheLocationAndStopsListeningWhenRemoved() throws Exception {
        Context app = startApp();
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Both location permissions, granted to the application and reported back to
        // PermissionHelper.
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Round one grants the permission and idles past the 1 s delay so locating really starts;
        // round two removes the filter right after the click, inside that delay.
        for (boolean started : new boolean[]{true, false}) {
            GoodsFilterFragment filter = new GoodsFilterFragment();
            // commitNow attaches the fragment synchronously, so getView() is non-null on the next
            // line.
            screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, filter).commitNow();
            filter.getView().findViewById(R.id.refresh_location).performClick();
            if (started) {
                // the first refresh asks for the location; the user allows it
                Intent asking = shadowOf(screen).getNextStartedActivity();
                assertEquals(PermissionHelper.class.getName(), asking.getComponent().getClassName());
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
                // The helper is built from the very intent the filter sent and given a result for
                // request code 127 with both permissions granted.
                Robolectric.buildActivity(PermissionHelper.class, asking).setup().get()
                        .onRequestPermissionsResult(127, location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
                // After one second of main-looper time the delayed start has run, so a receiver
                // for Location2's action must exist.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                assertTrue(locating(app));
            }
            screen.getSupportFragmentManager().beginTransaction().remove(filter).commitNow();
            // The extra second lets any pending delayed start run after the removal; after both
            // rounds, no receiver may remain.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertFalse(locating(app));
    }

    /** Whether a receiver listens for Location2's result. */
    private static boolean locating(Context app) {
        // Scans every receiver registered on the Robolectric application and returns true at the
        // first whose filter has Location2's action; none registered gives false.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(Location2.getInstance(app).getAction())) {
                return true;
            }
        }
        return false;
    }

    /** A goods card shown under the sort bar: its name and prices read across. */
    private static void shownCard(SimpleFenYeFragment3<?> list) {
        // shownRow picks a row of the list that holds the name view; the name and the two price
        // texts of that row are then checked.
        View card = shownRow(list.getRecyclerView(), R.id.activity_classification_listitem_name);
        assertReadable(card.findViewById(R.id.activity_classification_listitem_name));
        assertReadable(card.findViewById(R.id.activity_goods_listitem_afterconpon));
        assertReadable(card.findViewById(R.id.activity_goods_listitem_conpourebate));
    }

    /** The goods list of a platform page (its sort fragment's content). */
    private static SimpleFenYeFragment3<?> list(GoodsTabFragment tabs, int page) {
        // The page fragment and its view appear only after the pager attaches them, so both are
        // awaited before the child lookup.
        await(() -> tabs.getFragment(page) != null && tabs.getFragment(page).getView() != null);
        // The goods list is the page's child fragment at fragment_content; the cast covers both
        // the GoodsFragment and the JDGoodsFragment page.
        return (SimpleFenYeFragment3<?>) tabs.getFragment(page).getChildFragmentManager().findFragmentById(R.id.fragment_content);
    }
}
