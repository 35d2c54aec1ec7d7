/*
 * Checks how RVBaseAdapter turns a list of RVModule objects into one flat row list. Each test
 * builds small Module instances over strings and hands them to a new adapter. It may rank the
 * modules or change their data, then reads every row back through items. A Module built with null
 * has no data list, yet the assertions show it still yields one row whose item is null; the load
 * and header modules appear this way. The last test also listens for insertion notices to check
 * where appended rows are announced.
 */
package com.lf.view.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * How RVBaseAdapter flattens modules into one list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RVBaseAdapterTest {

    @Test
    public void rowsAreOrderedByRankThenIndexAndUnrankedKeepTheirOrder() {
        Module load = new Module(null);
        load.setRank(1000);
        Module main = new Module("a", "b", "c");
        main.setRank(10);
        Module head = new Module(null);
        head.setRank(0);
        // Ranks 1000, 10 and 0 are given in that order. The rows come out as head's null row (rank
        // 0), then a, b, c (rank 10), then load's null row (rank 1000), five rows in all.
        RVBaseAdapter ranked = new RVBaseAdapter(new ArrayList<>(Arrays.asList(load, main, head)));
        assertEquals(Arrays.asList(null, "a", "b", "c", null), items(ranked));
        assertEquals(head, ranked.getRVItem(0).getModule());
        assertEquals(load, ranked.getRVItem(4).getModule());

        // Detail pages rank nothing: the modules stay in the order they were given.
        Module first = new Module("x", "y");
        Module second = new Module(null);
        Module third = new Module("z");
        RVBaseAdapter unranked = new RVBaseAdapter(new ArrayList<>(Arrays.asList(first, second, third)));
        // None of these modules has a rank, so the four rows follow the list: x, y, the null row
        // of second, then z.
        assertEquals(Arrays.asList("x", "y", null, "z"), items(unranked));
    }

    @Test
    public void thirtyTwoRowsOfEqualRanksSortWithUnrankedFirst() {
        Module list = new Module(rows("a", 16));
        list.setRank(10);
        Module note = new Module(null);
        note.setRank(10);
        Module unranked = new Module(rows("u", 15));
        RVBaseAdapter adapter = new RVBaseAdapter(new ArrayList<>(Arrays.asList(list, note, unranked)));
        // Sixteen ranked rows, one ranked null row and fifteen unranked rows make thirty-two. The
        // expected order is u0 to u14, then note's null row, then a0 to a15, although list was
        // passed before note with the same rank.
        List<Object> expected = new ArrayList<>(Arrays.asList((Object[]) rows("u", 15)));
        expected.add(null);
        expected.addAll(Arrays.asList(rows("a", 16)));
        assertEquals(expected, items(adapter));
    }

    @Test
    public void deleteAndInsertKeepTheNextPageAppendingRightRows() {
        Module main = new Module("a", "b", "c");
        main.setRank(10);
        Module load = new Module(null);
        load.setRank(1000);
        RVBaseAdapter adapter = new RVBaseAdapter(new ArrayList<>(Arrays.asList(main, load)));

        // As SimpleFenYeFragment3.deleteItem and addItem do it.
        adapter.deleteItem(main, main.getRVItem(1));
        // The delete is announced while "b" is still in the data list, and the insert only after
        // "new" is in place. The final assertion shows both orders leave the adapter matching the
        // data.
        main.getDatas().remove("b");
        main.getDatas().add(0, "new");
        adapter.addItem(main, main.getRVItem(0));
        main.getDatas().addAll(Arrays.asList("d", "e"));
        // d and e were appended straight to main's data. After refreshAdd they land before load's
        // null row, which stays last.
        adapter.refreshAdd();

        assertEquals(Arrays.asList("new", "a", "c", "d", "e", null), items(adapter));
    }

    @Test
    public void addedModulesAreNotifiedWhereTheirRowsGo() {
        RVBaseAdapter adapter = new RVBaseAdapter(new ArrayList<>(Arrays.asList(new Module(rows("a", 40)))));
        // Holds the positionStart and itemCount of the last insertion notice.
        int[] inserted = new int[2];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
                inserted[1] = itemCount;
            }
        });
        adapter.addItems2(new ArrayList<>(Arrays.asList(new Module("x", "y"))));
        assertEquals("x", adapter.getItem(40));
        // Forty rows existed, so the two new rows x and y are announced starting at position 40.
        assertArrayEquals(new int[]{40, 2}, inserted);
    }

    /**
     * Builds count strings named by suffix, e.g. rows("u", 3) gives u0, u1, u2.
     */
    private static String[] rows(String name, int count) {
        String[] rows = new String[count];
        for (int i = 0; i < count; i++) {
            rows[i] = name + i;
        }
        return rows;
    }

    private static List<Object> items(RVBaseAdapter adapter) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            list.add(adapter.getItem(i));
        }
        return list;
    }

    /**
     * A module over strings whose view holder binds nothing. Its data is a fresh mutable ArrayList
     * that tests can remove from and insert into, or null when the constructor gets a null array.
     */
    private static class Module extends RVModule<String> {
        private final ArrayList<String> mDatas;

        Module(String... datas) {
            mDatas = datas == null ? null : new ArrayList<>(Arrays.asList(datas));
        }

        @Override
        public ArrayList<String> getDatas() {
            return mDatas;
        }

        @Override
        public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
            return new RVBaseViewHolder(new View(context)) {
                @Override
                public void onBindViewHolder(String data) {
                }
            };
        }

        @Override
        public void onItemClick(View view, String data) {
        }
    }
}
