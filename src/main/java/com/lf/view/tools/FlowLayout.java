/*
 * Places visible children left to right in rows. A child starts a new row when it is not first on
 * its row and would pass the right edge. Each new row begins below the previous row's tallest
 * child plus verticalSpacing. onMeasure and onLayout apply the same wrap rule, so the measured
 * height matches where children end up.
 */
package com.lf.view.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps them onto new lines.
 * Subclasses read the item look (FlowLayoutAttrs) into the protected fields.
 */
public class FlowLayout extends ViewGroup {

    /**
     * These initializers run after the ViewGroup constructor, so getResources and the display
     * metrics are already available.
     */
    protected int horizontalSpacing = dp2px(10);
    protected int verticalSpacing = dp2px(10);
    protected int textSize = sp2px(15);
    protected int textColor;
    protected int backgroundResource;
    protected int textPaddingH = dp2px(15);
    protected int textPaddingV = dp2px(2);

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width never wraps: all visible children go on one row.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Example: the row is 300 px, spacing is 10, and three children are each 120 wide. The
            // widths add up to 120, then 250; the third would reach 380, so it wraps. A child
            // wider than the row still gets a row of its own, not an empty row before it.
            if (lineWidth > 0 && lineWidth + horizontalSpacing + w > maxLineWidth) {
                height += lineHeight + verticalSpacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? horizontalSpacing : 0) + w;
            lineHeight = Math.max(lineHeight, h);
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // The last row is added here, because rows are only closed on a wrap. With no visible
        // children, the height is just the padding.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // EXACTLY takes the given width. Otherwise the width is the widest row plus padding,
        // capped at the limit for AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Coordinates are local, so r - l is this view's own width.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x already holds the spacing after the previous child, so this test equals
            // onMeasure's lineWidth + spacing + w > maxLineWidth when the laid-out width matches
            // the measured one.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            // Children keep their measured size; a child wider than the row runs past the right
            // padding.
            child.layout(x, y, x + w, y + h);
            x += w + horizontalSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    /**
     * The cast truncates, so 10 dp at density 2.75 gives 27 px.
     */
    protected int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    protected int sp2px(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public interface OnItemClickListener {
        void onItemClick(String text);
    }
}
