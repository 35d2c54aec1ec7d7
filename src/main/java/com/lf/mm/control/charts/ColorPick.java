/*
 * Hands out chart colors from a fixed table of ten in turn, one per getColor call, with each
 * instance keeping its own position.
 */
package com.lf.mm.control.charts;

import android.graphics.Color;

/**
 * 颜色选择器
 */
public class ColorPick {

    private int index = 0;

    private int[] colors = {
            Color.parseColor("#31bd80"),
            Color.parseColor("#ff7d01"),
            Color.parseColor("#25a9fe"),
            Color.parseColor("#ff4d49"),

            Color.parseColor("#52cc45"),
            Color.parseColor("#d033f8"),
            Color.parseColor("#8828ff"),
            Color.parseColor("#00ae9c"),
            Color.parseColor("#86a700"),
            Color.parseColor("#d50082")
    };

    public int getColor(){
        // Wraps before reading, so the eleventh call returns the first color again and the index
        // never goes out of range.
        if(index >= colors.length){
            index = 0;
        }
        return colors[index++];
    }

}
