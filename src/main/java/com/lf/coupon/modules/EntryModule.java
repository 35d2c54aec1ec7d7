/*
 * Shows each entry of the group looked up by id as its own recycler item with one image, with the
 * iv_margin view shown or hidden. Entries are trimmed to a whole number of rows, at 60 / getSpan()
 * items per row, and a click navigates through EntryManager. The view type is the class hash, plus
 * 1 when a margin is requested, so holders inflated with and without the margin view stay
 * separate.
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

public class EntryModule extends RVModule<Entry> {
    public static int tranY = -1;
    int mScreenWidth;
    String mId;
    int mItemType;
    boolean mNeedMargin;

    public EntryModule(String id) {
        mId = id.trim();
        mScreenWidth = ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0];
        // Gives the same view type as the two-argument constructor with needMargin false.
        mItemType = getClass().hashCode();
        mNeedMargin = false;
    }

    public EntryModule(String id , boolean needMargin) {
        mId = id.trim();
        mScreenWidth = ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0];
        // The extra 1 gives the margin variant its own view type. Margin visibility is set only at
        // inflation, never on bind, so the two kinds of holder must not be shared.
        mItemType = needMargin ? getClass().hashCode() + 1 : getClass().hashCode();
        mNeedMargin = needMargin;
    }

    @Override
    public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_home_header_entry_item, parent, false);
        // This is the only place the margin visibility is set, so a holder keeps it for its whole
        // life.
        if(mNeedMargin){
            view.findViewById(R.id.iv_margin).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.iv_margin).setVisibility(View.GONE);
        }
        return new MyViewHolder(view);
    }

    @Override
    public int getSpan() {
        return super.getSpan();
    }

    @Override
    public ArrayList<Entry> getDatas() {

        // For example, span 60 gives 1 per row, so nothing is ever trimmed. Span 30 gives 2 per
        // row, so 5 entries become 4.
        int span = 60 / getSpan();
        span = span < 1 ? 1 : span;
        ArrayList<Entry> arrayList = EntryManager.getInstance(App.mContext).get(mId);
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
            // No padding is subtracted here, unlike EntryMarginModule. For example, span 30 passes
            // 1080 × 30 / 60 = 540, and the returned height sizes the Glide request.
            int imgHeight = Utils.refreshImageWithUrl(mImageView, entry.getImage(), mScreenWidth * getSpan() / 60);
            Log.i("entry_log"," entryList ========= "+entry.getImage());
            Glide.with(mImageView.getContext()).load(entry.getImage()).override(mScreenWidth, imgHeight).into(mImageView);
        }
    }
}
