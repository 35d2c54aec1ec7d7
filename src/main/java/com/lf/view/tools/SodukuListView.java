/*
 * Differs from ListView only in how it measures its height; width, the constructors and all other
 * behaviour pass straight to ListView.
 */
package com.lf.view.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高度随内容展开的listview
 */
public class SodukuListView extends ListView {

    public SodukuListView(Context context) {
        super(context);
    }

    public SodukuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SodukuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As SodukuGridView: measured at full content height inside a scrolling parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The shift keeps the size out of the spec's two mode bits; AT_MOST then lets the rows
        // take all the height they need.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
