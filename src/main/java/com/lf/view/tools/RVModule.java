package com.lf.view.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lf.base.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

/**
 * One block of a RecyclerView list: its data rows, their view type, span and rank. RVBaseAdapter
 * flattens every module's rows into one list sorted by rank, then by index in the module.
 */
public abstract class RVModule<T> {
    /**
     * How many of this module's rows RVBaseAdapter has already taken into its list.
     */
    public int itemCount;
    /**
     * -1 keeps the module before the ranked ones, in the order it was added.
     */
    private int mRank = -1;
    /**
     * Of the 60 spans of the list's grid; 60 is a full row.
     */
    private int mSpan = 60;
    /**
     * The view types this module has handed out, so it builds holders only for its own rows.
     */
    private HashSet<Integer> mItemTypes = new HashSet<>();

    /**
     * @return the rows; null means one row without data
     */
    public abstract ArrayList<T> getDatas();

    public abstract RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType);

    public abstract void onItemClick(View view, T data);

    /**
     * One view type for all rows of this module instance.
     */
    public int getItemType(T data) {
        return System.identityHashCode(this);
    }

    /**
     * Called by the adapter: a holder for the view types this module produced, else null.
     */
    public RVBaseViewHolder getBaseViewHolder(ViewGroup parent, Context context, int viewType) {
        if (!mItemTypes.contains(viewType)) {
            return null;
        }
        return getViewHolder(parent, context, viewType);
    }

    /**
     * @param index the row in getDatas(), or -1 for the row of a module without data
     */
    public RVItem getRVItem(int index) {
        RVItem item = new RVItem();
        item.data = index >= 0 ? getDatas().get(index) : null;
        item.itemType = getItemType(item.data);
        item.span = getSpan();
        item.rank = mRank;
        item.subRank = index;
        mItemTypes.add(item.itemType);
        return item;
    }

    public void setRank(int rank) {
        mRank = rank;
    }

    public int getSpan() {
        return mSpan;
    }

    public void setSpan(int span) {
        mSpan = span;
    }

    /**
     * One row of the flattened list. Rows are equal when they belong to the same module and hold
     * equal data, so a row built anew finds its copy in the adapter's list.
     */
    public class RVItem {
        public T data;
        public int itemType;
        public int span;
        public int rank;
        public int subRank;

        public RVModule<T> getModule() {
            return RVModule.this;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof RVModule.RVItem)) {
                return false;
            }
            RVModule<?>.RVItem other = (RVModule<?>.RVItem) o;
            return other.getModule() == RVModule.this && Objects.equals(data, other.data);
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(RVModule.this) * 31 + Objects.hashCode(data);
        }
    }

    public abstract class RVBaseViewHolder extends RecyclerView.ViewHolder {
        /**
         * The row's view (itemView).
         */
        protected View mView;

        public RVBaseViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }

        /**
         * Tags the row with its data, routes a tap to the row's module, then binds the data.
         */
        public void bindViewHolder(RVModule<?>.RVItem item) {
            final RVModule<Object> module = (RVModule<Object>) item.getModule();
            final Object data = item.data;
            itemView.setTag(R.id.base_tag_id, data);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    module.onItemClick(v, data);
                }
            });
            onBindViewHolder((T) data);
        }

        public abstract void onBindViewHolder(T data);
    }

    /**
     * Binds the bean's fields onto the views whose id names match them (Bean2View).
     */
    public class SimpleViewHolder extends RVBaseViewHolder {
        public SimpleViewHolder(View itemView, Class<T> beanClass) {
            super(itemView);
        }

        @Override
        public void onBindViewHolder(T data) {
            Bean2View.show(mView.getContext(), data, mView);
        }
    }
}
