/*
 * Shows a list of entries as a two-row grid that scrolls sideways, with a small bar that follows
 * the scroll position. The whole list is one RecyclerView item. On bind, the entries are reordered
 * so that a GridView filling row by row shows consecutive entries stacked in the same column. The
 * grid is then widened to hold every column, and a scroll listener moves the bar in proportion to
 * the offset. setHorizontalGridView sets scrollLength and the listener reads it, so the layout is
 * computed before any scroll event. A click records a statistics event and opens the entry through
 * EntryManager.
 */
package com.lf.coupon.modules;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.tool.MyGridView;
import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.coupon.view.ObservableScrollView;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.UnitConvert;

import java.util.ArrayList;
import java.util.List;

public class EntranceGridModule extends RVModule<List<Entry>> {
    private List<Entry> objects;
    private MyGridView mGridView;
    private ImageView mImageView;
    /**
     * Pixels the grid can scroll past the screen. It is negative when all columns fit.
     */
    private int scrollLength;
    /**
     * The number of cells that fit across the screen, used for cell width and for hiding the bar.
     * It is not the grid's real column count.
     */
    private int numColumns = 5;

    public EntranceGridModule(List<Entry> objects) {
        this.objects = objects;
    }

    @Override
    public ArrayList<List<Entry>> getDatas() {
        ArrayList<List<Entry>> list = new ArrayList<List<Entry>>();
        // The whole entry list is a single data item, so this module adds exactly one row.
        list.add(objects);
        return list;
    }

    @Override
    public int getItemType(List<Entry> entry) {
        return RVItemType.TYPE_ENTRANCE_GRID;
    }

    public void setNumColumns(int num) {
        numColumns = num;
    }

    @Override
    public RVBaseViewHolder getViewHolder(ViewGroup parent, final Context context, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_home_entrance_grid, parent, false);
        return new RVBaseViewHolder(itemView) {
            @Override
            public void onBindViewHolder(List<Entry> item) {
                mGridView = ((MyGridView) mView.findViewById(R.id.fragment_home_header_grid));
                mImageView = mView.findViewById(R.id.iv_scroll);
                if (numColumns != -1) {
                    mGridView.setNumColumns(numColumns);
                }
                // This must run before the listener below, because it sets scrollLength.
                setHorizontalGridView(context, objects.size(), mGridView);
                List<Entry> entries = new ArrayList<>();

                // 先放偶数位，再放奇数位，使两行按列排布
                for (int i = 0; i < objects.size(); i += 2) {
                    entries.add(objects.get(i));
                }
                for (int i = 1; i < objects.size(); i += 2) {
                    entries.add(objects.get(i));
                }
                // Entries that fit in two rows of numColumns columns need no scrolling, so the
                // indicator is hidden.
                if (entries.size() <= numColumns * 2)
                    mView.findViewById(R.id.layout_progress).setVisibility(View.GONE);

                HomeHeaderGridAdapter adapter = new HomeHeaderGridAdapter(context, entries);
                mGridView.setOnItemClickListener(mOnItemClickListener);
                mGridView.setAdapter(adapter);

                // This is the column count rounded up: 7 entries give 4 columns.
                int column = (entries.size() + 1) / 2;
                if (column > 5) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
                    // The bar takes about 5/column of a 54 dp track. With 10 columns, 500/10 = 50,
                    // so the bar is 27 dp. The integer division rounds 7 columns to 71 percent.
                    layoutParams.width = UnitConvert.DpToPx(context, 54) * (500 / column) / 100;
                    mImageView.setLayoutParams(layoutParams);
                }
                ObservableScrollView scroll = mView.findViewById(R.id.scroll_view);
                scroll.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
                    @Override
                    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
                        // This is how far the bar can travel: the track length minus the bar
                        // width.
                        int pxImageViewLength = UnitConvert.DpToPx(context, 54) - layoutParams.width;
                        // The +1 is added after the division. With 81 px of travel, scrollLength
                        // 900 and x 450, the margin is 40 + 1 = 41 px, and at x = 0 it is 1 px.
                        layoutParams.leftMargin = x * pxImageViewLength / scrollLength+1;
                        mImageView.setLayoutParams(layoutParams);
                    }
                });
            }
        };
    }

    /**
     * 通过这里控制水平滚动
     */
    private void setHorizontalGridView(Context context, int number, GridView gridView) {
        int horizontalSpacing = UnitConvert.DpToPx(context, 5);
        // This is the cell width that fits numColumns cells inside 10 dp side margins with 5 dp
        // gaps. At 1080 px and 3x density: (1080 - 60 - 4 × 15) / 5 = 192 px.
        int gridWidth = (context.getResources().getDisplayMetrics().widthPixels - UnitConvert.DpToPx(context, 10) * 2 - (numColumns - 1) * horizontalSpacing) / numColumns;
        // This is half the entries rounded up as columns, plus the gaps between them. For 14
        // entries: 7 × 192 + 6 × 15 = 1434 px.
        int allWidth = (number + 1) / 2 * gridWidth + ((number - 1) / 2) * horizontalSpacing;
        //需要滑动多少距离
        scrollLength = allWidth - context.getResources().getDisplayMetrics().widthPixels + UnitConvert.DpToPx(context, 10) * 2;
        gridView.setLayoutParams(new LinearLayout.LayoutParams(allWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        gridView.setColumnWidth(gridWidth);
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setStretchMode(GridView.NO_STRETCH);
        // Half the entries rounded up as columns forces exactly two rows, which overrides the
        // numColumns set on bind.
        gridView.setNumColumns((number + 1) / 2); // 设置列数量
    }

    @Override
    public void onItemClick(View view, List<Entry> list) {
    }

    /**
     * This single listener is shared by every bind and reads the current mGridView.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Context context = parent.getContext();
            DataCollect.getInstance(context).addEvent(context,
                    context.getString(R.string.statistics_clickentry),
                    context.getString(R.string.statistics_entry_grid));
            // The item is read from the adapter, so position indexes the reordered list, not
            // objects.
            Entry item = (Entry) mGridView.getAdapter().getItem(position);
            EntryManager.getInstance(App.mContext).goTo(App.mContext, item);
        }

    };

    public class HomeHeaderGridAdapter extends ArrayAdapter<Entry> {
        private ViewHolder holder;

        class ViewHolder {
            private ImageView image;
            private TextView name;
        }

        public HomeHeaderGridAdapter(Context context, List<Entry> entries) {
            super(context, 0, entries);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflating without a parent leaves the layout params null, so the branch below
                // sets each cell to screen width / numColumns wide and 89 dp tall.
                view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_header_griditem, null);
                holder.image = (ImageView) view.findViewById(R.id.fragment_home_header_griditem_image);
                holder.name = (TextView) view.findViewById(R.id.fragment_home_header_griditem_text);
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
                if (params == null) {

                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(outMetrics);
                    view.setLayoutParams(new AbsListView.LayoutParams(outMetrics.widthPixels / numColumns, UnitConvert.DpToPx(getContext(), 89)));
                }
                view.setTag(holder);
            } else {
                view = convertView;
                // A recycled view brings back the holder stored in its tag, so the lookups are not
                // repeated.
                holder = (ViewHolder) view.getTag();
            }
            Entry entry = getItem(position);
            holder.name.setText(entry.getText());
            Glide.with(getContext()).load(entry.getImage()).into(holder.image);

            return view;
        }


    }
}
