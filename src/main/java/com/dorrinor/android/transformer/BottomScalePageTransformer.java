/*
 * Scales each page by its distance from the center slot: full size at position 0, shrinking
 * linearly to 0.9 one page away, and held at 0.9 beyond that. Both axes get the same factor, so
 * pages keep their aspect ratio.
 */
package com.dorrinor.android.transformer;

import android.os.Build;
import android.view.View;

/**
 * description: 底部缩放 ViewPager 的滚动
 */
public class BottomScalePageTransformer extends BasePageTransformer {
    /** 
     * 最小的缩放比例
     */
    private static final float MIN_SCALE = 0.9f;
    private static final float MAX_SCALE = 1f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // This page is off screen.
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        } else if (position <= 1) {
            // [-1,1]
            float scaleFactor = Math.max(MIN_SCALE, MAX_SCALE - Math.abs(position));
            if (position < 0) {
                // For position -0.5 this gives 1 - 0.05 = 0.95, mirroring the right-hand branch.
                float scaleX = 1 + 0.1f * position;
                page.setScaleX(scaleX);
                page.setScaleY(scaleX);
            } else {
                float scaleX = 1 - 0.1f * position;
                page.setScaleX(scaleX);
                page.setScaleY(scaleX);
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Older versions need an explicit relayout after scaling
            page.getParent().requestLayout();
        }
    }
}
