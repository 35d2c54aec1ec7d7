/*
 * Renders one banner row as a RecyclerView module. It links a Banner view with its circle
 * indicator and an outer ViewPager, then loads the first entry's image for the row. setmViewPager
 * must be called before getViewHolder, or the banner is given a null pager. The item type is the
 * entry id read as a number, so each numeric banner id gets its own view type.
 */
package com.lf.coupon.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.lf.entry.helper.Banner;
import com.lf.entry.helper.CircleFlowIndicator;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.RVNoDataModule;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.Utils;

import java.util.ArrayList;

public class BannerModule extends RVNoDataModule {
    private ViewPager mViewPager;
    private String mEntryId;
    public static int tranY = -1;

    public BannerModule(int layout, String entryId) {
        super(layout);
        mEntryId = entryId;
    }

    public void setmViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    @Override
    public RVModule<Object>.RVBaseViewHolder getViewHolder(ViewGroup parent, Context mContext, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        CircleFlowIndicator indicator = (CircleFlowIndicator) itemView.findViewById(R.id.fragment_home_header_viewflowindic);
        Banner viewFlow = (Banner) itemView.findViewById(R.id.fragment_home_header_banner);
        // The banner and the indicator are linked both ways, here and two lines below.
        viewFlow.setFlowIndicator(indicator);
        viewFlow.setmViewPager(mViewPager);
        indicator.setViewFlow(viewFlow);
        // Entries are looked up by mEntryId. Only the first entry's image is used, refreshed at
        // the full screen width.
        ArrayList<Entry> datas = EntryManager.getInstance(App.mContext).get(mEntryId);
        // With no entries the image step is skipped and the holder is still returned.
        if (datas.size() > 0) {
            final Entry entry = datas.get(0);
            String url = entry.getImage();
            int sw = ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0];
            Utils.refreshImageWithUrl(itemView, url, sw);
        }

        return new MyRVBaseViewHolder(itemView);
    }


    @Override
    public int getItemType(Object item) {
        try {
            // An id of "12" gives view type 12; a non-numeric id falls back to the parent's type.
            return Integer.parseInt(mEntryId);
        } catch (Exception e) {
            return super.getItemType(item);
        }
    }
}
