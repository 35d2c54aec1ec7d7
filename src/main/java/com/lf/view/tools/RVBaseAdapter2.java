/*
 * Adapter whose refreshAdd matches the base version, except that a full refresh is forced when the
 * list held exactly one row with null data before the append. Everything else comes from
 * RVBaseAdapter.
 */
package com.lf.view.tools;

import java.util.List;

public class RVBaseAdapter2 extends RVBaseAdapter {
    public RVBaseAdapter2(List<RVModule<?>> modules) {
        super(modules);
    }

    @Override
    public void refreshAdd() {
        int num = mItems.size();
        // 只有一个无数据的项时,整体刷新
        boolean isRefreshingNodeHasData = num == 1 && mItems.get(0).data == null;
        for (RVModule<?> m : mModules) {
            if (m.getDatas() == null) {
                if (m.itemCount == 0) {
                    RVModule<?>.RVItem rvItem = m.getRVItem(-1);
                    mItems.add(rvItem);
                    m.itemCount++;
                }
            } else {
                int newcount = m.getDatas().size();
                for (int i = m.itemCount; i < newcount; i++) {
                    RVModule<?>.RVItem rvItem = m.getRVItem(i);
                    if (num != 0) {
                        mItems.add(mItems.size() - 1, rvItem);
                    } else {
                        mItems.add(rvItem);
                    }
                    m.itemCount++;
                }
            }
        }
        if (mItems.size() == num) {
            return;
        }
        // Example: a lone null-data row plus 40 new rows would otherwise take the range path and
        // report inserts from index 0. The flag sends that case to notifyDataSetChanged instead.
        if (!isRefreshingNodeHasData && num != 0 && mItems.size() > size + 1) {
            notifyItemRangeInserted(num - 1, mItems.size() - num);
        } else {
            notifyDataSetChanged();
        }
    }
}
