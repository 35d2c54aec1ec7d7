/*
 * Shows the entries stored under one id as rows of two images, with the whole list bound as a
 * single RecyclerView item. getDatas reads the list from EntryManager on each call. getViewHolder
 * records the context that binding later uses for dimensions, image loading and navigation, so a
 * holder is created before its bind. Tapping an image opens its entry.
 */
package com.lf.coupon.modules;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class EntryGrid2Module extends RVModule<List<Entry>> {
    public static int tranY = -1;
    String mId;
    private Context mContext;
    int mScreenWidth;
    public EntryGrid2Module(String id){
        // The id is trimmed, so surrounding spaces do not affect the lookup.
        mId = id.trim();
        // The screen width is read once, at construction, and later image sizes are computed from
        // it.
        mScreenWidth = ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0];
    }
    @Override
    public RVModule<List<Entry>>.RVBaseViewHolder getViewHolder(ViewGroup parent, Context mContext, int viewType) {

        // Each holder creation replaces the stored context, and binding uses the latest one.
        this.mContext = mContext;
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.fragment_entry_gride2_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public ArrayList<List<Entry>> getDatas() {
        ArrayList<List<Entry>> datas = new ArrayList<>();
        // The list is fetched on every call, so new entries appear the next time data is read.
        datas.add(EntryManager.getInstance(App.mContext).get(mId));
        Log.i("entry_test", "getDatas list  "+EntryManager.getInstance(App.mContext).get(mId));
        return datas;
    }

    @Override
    public int getItemType(List<Entry> items) {
        return RVItemType.MODULE_ENTRYS_GRIDE_2;
    }

    @Override
    public void onItemClick(View v, List<Entry> arg) {

    }

    @Override
    public int getSpan() {
        return 60;
    }

    public class MyViewHolder extends RVBaseViewHolder {

        private LinearLayout mLayout;
        public MyViewHolder(View itemView) {
            super(itemView);
            mLayout = (LinearLayout) itemView.findViewById(R.id.content);
        }

        @Override
        public void onBindViewHolder(List<Entry> item) {
            // Holders are reused, so old rows are cleared first; otherwise rows would pile up on
            // each bind.
            mLayout.removeAllViews();

            // 每行两张图，奇数个时第二张占位隐藏
            for(int i=0; i<item.size(); i+=2){
                // A fresh row is inflated for entries i and i+1. Five entries give the rows (0,1),
                // (2,3) and (4, empty).
                LinearLayout l = (LinearLayout) LayoutInflater.from(mLayout.getContext()).inflate(R.layout.fragment_entry_griditem, null);
                mLayout.addView(l);
                final ImageView image1 = (ImageView) l.findViewById(R.id.griditem_image_1);
                final ImageView image2 = (ImageView) l.findViewById(R.id.griditem_image_2);
                String url = item.get(i).getImage();

                    int mPadding = mContext.getResources().getDimensionPixelSize(R.dimen.module_1_horizontal_margin_out);
                    // Each image gets half the screen width less the outer margins on both sides:
                    // (1080 - 2 × 30) / 2 = 510 px.
                    Utils.refreshImageWithUrl(image1, url, (mScreenWidth-mPadding*2)/2);
                    Glide.with(mContext).load(url).into(image1);
                    final Entry e1 = item.get(i);
                    image1.setOnClickListener(v -> EntryManager.getInstance(mContext).goTo(mContext, e1));
                    int i2 = i+1;
                    if(i2 < item.size()) {
                        String url2 = item.get(i2).getImage();
                        Utils.refreshImageWithUrl(image2, url2, (mScreenWidth-mPadding*2)/2);
                        Glide.with(mContext).load(url2).into(image2);
                        final Entry e2 = item.get(i2);
                        image2.setOnClickListener(v -> EntryManager.getInstance(mContext).goTo(mContext, e2));
                    }else{
                        // The empty slot is sized like the first image and made INVISIBLE, not
                        // GONE, so it keeps its space and the lone image stays half width.
                        Utils.refreshImageWithUrl(image2, url, (mScreenWidth-mPadding*2)/2);
                        image2.setVisibility(View.INVISIBLE);
                    }

            }
        }
    }
}
