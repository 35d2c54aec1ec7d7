/*
 * Shows each entry of the group looked up by id as its own recycler item with a single image. The
 * image is sized to the padded screen width scaled by getSpan out of 60. getDatas trims the list
 * to a whole number of rows, and a click navigates to the entry through EntryManager. The item
 * type comes from the class hash, so every instance of this class reports the same view type.
 */
package com.lf.coupon.modules;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.Utils;

import java.util.ArrayList;

public class EntryMarginModule extends RVModule<Entry> {
    public static int tranY = -1;
    int mScreenWidth;
    String mId;
    int mItemType;

    public EntryMarginModule(String id) {
        Log.i("entry_test" , "tag MODULE_FREEBUY " + id);
        mId = id.trim();
        mScreenWidth = ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0];
        // This value is the same for every instance of this class.
        mItemType =getClass().hashCode();
    }

    @Override
    public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_home_header_entry_item2, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getSpan() {
        return super.getSpan();
    }

    @Override
    public ArrayList<Entry> getDatas() {
        // Items per row is 60 divided by the span, clamped to at least 1. For example, span 20
        // gives 3 per row, so 7 entries are trimmed to 6.
        int span = 60 / getSpan();
        span = span < 1 ? 1 : span;
        ArrayList<Entry> arrayList = EntryManager.getInstance(App.mContext).get(mId);
        Log.i("entry_test" , "tag MODULE_FREEBUY " + arrayList.size());
        int size = arrayList.size();
        // Drop trailing entries that don't fill a whole row
        if (size % span > 0) {
            ArrayList<Entry> result = new ArrayList<Entry>();
            for (int i = 0; i < size - (size % span); i++) {
                result.add(arrayList.get(i));
            }
            return result;
        }
        return arrayList;
    }

    @Override
    public void onItemClick(View view, Entry entry) {
        // Navigation uses the clicked view's context, not the stored application context.
        EntryManager.getInstance(App.mContext).goTo(view.getContext(), entry);
    }

    @Override
    public int getItemType(Entry entry) {
        return mItemType;
    }

    public class MyViewHolder extends RVBaseViewHolder {
        ImageView mImageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.common_image);
        }

        @Override
        public void onBindViewHolder(Entry entry) {


            int padding = mImageView.getContext().getResources().getDimensionPixelSize(R.dimen.module_1_horizontal_padding_inner);
            // The width passed is the padded screen width scaled by getSpan()/60, e.g. span 30
            // gives (1080 − 60) × 30 / 60 = 510. The returned height and the screen width are then
            // used as Glide's override size.
            int imgHeight = Utils.refreshImageWithUrl(mImageView, entry.getImage(), (mScreenWidth - padding * 2) * getSpan() / 60);

            Glide.with(mImageView.getContext()).load(entry.getImage()).override(mScreenWidth, imgHeight).into(mImageView);
        }
    }
}
