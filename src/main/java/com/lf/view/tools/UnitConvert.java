package com.lf.view.tools;

import android.content.Context;

/**
 * Converts density independent pixels to pixels.
 */
public class UnitConvert {

    public static int DpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
