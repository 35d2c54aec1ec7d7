/*
 * A TextView subclass for income amounts whose three constructors only pass their arguments to
 * TextView, so it draws like a plain TextView.
 */
package com.my.ui.m;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示收益金额的文字控件
 */
public class IncomeValueText extends TextView {

    public IncomeValueText(Context context) {
        super(context);
    }

    public IncomeValueText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IncomeValueText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
