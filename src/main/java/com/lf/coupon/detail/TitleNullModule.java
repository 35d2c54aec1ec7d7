/*
 * Shows one fixed layout as a recycler list item with no data binding. getItemType returns the
 * layout id for every item, so the layout id also serves as the view type, and getViewHolder
 * inflates that same layout into a plain holder.
 */
package com.lf.coupon.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lf.view.tools.RVModule;
import com.lf.view.tools.RVNoDataModule;

public class TitleNullModule extends RVNoDataModule {


    public TitleNullModule(int layoutId) {
        super(layoutId);
    }

    @Override
    public int getItemType(Object o) {
        return mLayoutId;
    }

    @Override
    public RVModule<Object>.RVBaseViewHolder getViewHolder(ViewGroup parent,
                                                           Context context, int viewType) {

        View inflate = LayoutInflater.from(context).inflate(mLayoutId, parent, false);
        return new MyRVBaseViewHolder(inflate);
    }


}
