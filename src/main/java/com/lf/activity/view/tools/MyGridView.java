/*
 * A GridView that measures itself tall enough to lay out every item, instead of being capped to
 * the height it is offered.
 */
package com.lf.activity.view.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {
    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Integer.MAX_VALUE >> 2 is used because a MeasureSpec keeps its mode in the top two bits, so
     * the size has to fit in the remaining 30 bits.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 不限制高度，让所有条目都展开显示
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
