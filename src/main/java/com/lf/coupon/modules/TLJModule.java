/*
 * Shows a row of limit-free items as a horizontal grid built from the JSON object passed to the
 * constructor. getDatas copies the "items" array, in order, into one list item. Binding sizes the
 * grid, installs an adapter and shows the "header" image above it when there are items. The
 * adapter shows each item's name, subtitle, image and computed price. The click listener re-reads
 * "items" at the clicked position from the same JSON and opens its link, so the grid order must
 * stay the same as the array order. mLimitFreeJson is shared by all three paths and is never
 * replaced.
 */
package com.lf.coupon.modules;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.tool.MyGridView;
import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.coupon.view.ObservableScrollView;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.Utils;
import com.my.ui.m.IncomeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TLJModule extends RVModule<List<JSONObject>> {
    private MyGridView mGridView;
    private View mProgress;
    private ObservableScrollView mScrollView;
    private ImageView mImageView;
    private ImageView mTitleView;
    /**
     * Set in the constructor from the app-wide context and used to size the header image.
     */
    int mScreenWidth;

    private int scrollLength;

    private Context mContext;
    private JSONObject mLimitFreeJson;

    private int numColumns = 3;


    public TLJModule(Context c, JSONObject json) {
        this.mContext = c;
        this.mLimitFreeJson = json;
        mScreenWidth = ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0];
    }

    @Override
    public ArrayList<List<JSONObject>> getDatas() {
        ArrayList datas = new ArrayList<>();
        try {
            List mList = new ArrayList<JSONObject>();
            JSONArray jsonArray = mLimitFreeJson.getJSONArray("items");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Entries are added as raw objects, and later readers cast them to JSONObject.
                    mList.add(jsonArray.get(i));
                }
            }
            datas.add(mList);
        } catch (Exception e) {
        }
        return datas;
    }

    @Override
    public int getItemType(List<JSONObject> t) {
        return RVItemType.TYPE_TLJ_GRID;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    @Override
    public RVBaseViewHolder getViewHolder(ViewGroup parent, final Context context, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_home_tlj_grid, parent, false);
        RVBaseViewHolder holder = new RVBaseViewHolder(v) {
            @Override
            public void onBindViewHolder(final List<JSONObject> t) {
                mGridView = (MyGridView) mView.findViewById(R.id.fragment_home_header_grid);
                mImageView = (ImageView) mView.findViewById(R.id.iv_scroll);
                mTitleView = (ImageView) mView.findViewById(R.id.iv_title);
                mProgress = mView.findViewById(R.id.layout_progress);
                if (numColumns != -1) {
                    mGridView.setNumColumns(numColumns);
                }
                setHorizontalGridView(context, t.size(), mGridView);
                List<JSONObject> datas = new ArrayList<JSONObject>();
                for (int i = 0; i < t.size(); i++) {
                    datas.add(t.get(i));
                }
                // The data is already in hand when binding happens, so the loading view is hidden
                // straight away.
                mView.findViewById(R.id.layout_progress).setVisibility(View.GONE);
                HomeHeaderGridAdapter adapter = new HomeHeaderGridAdapter(context, datas);
                mGridView.setOnItemClickListener(mOnItemClickListener);
                mGridView.setAdapter(adapter);
                // The header image is shown only when there are items. When "header" or its
                // "image" is missing, the title view keeps its layout visibility.
                if (datas.size() > 0) {
                    try {
                        JSONObject title_ion = mLimitFreeJson.getJSONObject("header");
                        String url = title_ion.getString("image");
                        if (!TextUtils.isEmpty(url)) {
                            mTitleView.setVisibility(View.VISIBLE);
                            // The image is sized for the screen width times the span, divided by
                            // 60 (for example, a span of 60 on a 1080 px screen passes 1080).
                            // Glide then loads it at full width and the returned height.
                            int screenHeight = Utils.refreshImageWithUrl(mTitleView, url, mScreenWidth * getSpan() / 60);
                            Glide.with(context)
                                    .load(url)
                                    .override(mScreenWidth, screenHeight)
                                    .into(mTitleView);
                        }
                    } catch (Exception error) {

                    }
                } else {
                    mTitleView.setVisibility(View.GONE);
                }
            }
        };
        return holder;

    }

    /**
     * 设置水平gridview
     *
     * @param context
     * @param column
     * @param gridView
     */
    private void setHorizontalGridView(Context context, int column, GridView gridView) {
        // 每个item项之间的距离
        int itemInterval = UnitConvert.DpToPx(context, 5);
        // 20 / 2 is integer division, so the side margin is 10 dp. For example, on a 1080 px
        // screen at density 3 the gap is 15 px and each cell is (1080 − 60 − 30) / 3 = 330 px.
        // Four items then make the grid 330 × 4 + 15 × 4 = 1380 px wide.
        int itemWidth = (context.getResources().getDisplayMetrics().widthPixels - UnitConvert.DpToPx(context, 20 / 2) * 2 - itemInterval * (3 - 1)) / 3;
        int width = itemWidth * column + itemInterval * column;

        // 总长度包含两侧的空隙
        scrollLength = width - context.getResources().getDisplayMetrics().widthPixels + UnitConvert.DpToPx(context, 10) * 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(itemWidth);
        gridView.setHorizontalSpacing(itemInterval);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(column);
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Context context=parent.getContext();
            // The click is logged before the link is read, so it is recorded even when opening the
            // link fails.
            DataCollect.getInstance( context).addEvent( context, context.getString(R.string.statistics_clickentry), context.getString(R.string.statistics_entry_grid));
            try {
                // The item is looked up by grid position in the original JSON, not taken from the
                // adapter.
                JSONObject item = mLimitFreeJson.getJSONArray("items").getJSONObject(position);

                String link = item.getString("link");
                // The "@appkey" placeholder in the link is replaced with the app's "app_key"
                // string before the link is parsed.
                link = link.replace("@appkey", App.string("app_key"));
                // The intent carries only a data URI and no action, and it is started from the
                // constructor's context. A missing field or a failed launch is caught, and the
                // click then does nothing.
                Intent intent = new Intent();
                Uri uri = Uri.parse(link);
                intent.setData(uri);
                mContext.startActivity(intent);
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void onItemClick(View v, List<JSONObject> t) {

    }


    public class HomeHeaderGridAdapter extends ArrayAdapter<JSONObject> {

        public HomeHeaderGridAdapter(Context context, List<JSONObject> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // Newly inflated views keep their child lookups in a ViewHolder tag, so reused views
            // skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_home_tlj_griditem, null);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.name = (TextView) convertView.findViewById(R.id.title);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.des = (TextView) convertView.findViewById(R.id.des);

                // Because the view is inflated with no parent, it has no layout params yet. It is
                // given a width of the screen width divided by numColumns and a height of 164 dp.
                if (((AbsListView.LayoutParams) convertView.getLayoutParams()) == null) {
                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(outMetrics);
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(outMetrics.widthPixels / numColumns,
                            UnitConvert.DpToPx(getContext(), 164));
                    convertView.setLayoutParams(params);
                }


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                JSONObject json = getItem(position);
                holder.name.setText(json.getString("name"));
                DecimalFormat df = new DecimalFormat("###################.#");
                // The price works in hundredths: coupons_money minus per_face minus first_money,
                // each times 100. For example, "30", "10" and "5.5" give 3000 − 1000 − 550 = 1450.
                // The int cast drops any fraction before the value goes to IncomeUtils.divide100,
                // and the pattern shows at most one decimal place.
                double money = Double.parseDouble(json.getString("coupons_money")) * 100 - Double.parseDouble(json.getString("per_face")) * 100 - Double.parseDouble(json.getString("first_money")) * 100;
                double final_money = IncomeUtils.divide100((int) money);
                holder.price.setText(getContext().getString(R.string.money_key) + df.format(final_money));
                holder.des.setText(json.getString("sub_title"));
                Glide.with(getContext()).load(json.getString("goods_image")).into(holder.image);
            } catch (Exception e) {
                return convertView;
            }


            return convertView;
        }

        class ViewHolder {
            private ImageView image;
            private TextView name;
            private TextView price;
            private TextView des;

        }

    }
}
