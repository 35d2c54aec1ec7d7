package com.lf.view.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A module of one row without data: a fixed view, given or inflated from a layout.
 */
public class RVNoDataModule extends RVModule<Object> {
    protected int mLayoutId;
    /**
     * The module's whole view, once given or inflated.
     */
    protected View mView;

    public RVNoDataModule(int layoutId) {
        mLayoutId = layoutId;
    }

    public RVNoDataModule(View view) {
        mView = view;
    }

    public View getView() {
        return mView;
    }

    @Override
    public ArrayList<Object> getDatas() {
        return null;
    }

    @Override
    public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
        if (mView == null) {
            mView = LayoutInflater.from(context).inflate(mLayoutId, parent, false);
        }
        // A list rebuilt with a new adapter reuses the same view.
        if (mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        return new MyRVBaseViewHolder(mView);
    }

    @Override
    public void onItemClick(View view, Object data) {
    }

    public class MyRVBaseViewHolder extends RVBaseViewHolder {
        public MyRVBaseViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindViewHolder(Object data) {
        }
    }
}
