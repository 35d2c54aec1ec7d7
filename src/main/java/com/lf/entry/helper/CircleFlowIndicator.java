/*
 * Draws one dim dot per item of the linked ViewFlow, centred in the padded area, and a filled dot
 * placed by the flow's horizontal scroll, so it slides between dots during a drag or snap.
 * setViewFlow and ViewFlow.setFlowIndicator link the two views both ways; the flow invalidates the
 * indicator on every scroll and asks it for a new layout when its data resets.
 */
package com.lf.entry.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewFlow, one per item; the filled dot follows the shown item while it
 * scrolls. Nothing is drawn for fewer than two items.
 */
public class CircleFlowIndicator extends View {

    private ViewFlow mViewFlow;
    private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius and gap are given in dp and turned into pixels by screen density.
     */
    private final float mRadius;
    private final float mSpacing;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mSpacing = 8 * density;
        // The dim dots are half-transparent white.
        mInactivePaint.setColor(0x80FFFFFF);
        mActivePaint.setColor(Color.WHITE);
    }

    public void setViewFlow(ViewFlow viewFlow) {
        // The identity check ends the mutual calls: the flow's setFlowIndicator calls back
        // setViewFlow(this), which then finds the same flow and stops.
        if (mViewFlow != viewFlow) {
            mViewFlow = viewFlow;
            if (viewFlow != null) {
                viewFlow.setFlowIndicator(this);
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = mViewFlow == null ? 0 : mViewFlow.getCount();
        // Example: 3 items at density 2 give a radius of 6 and spacing of 16, so 3 * 12 + 2 * 16 =
        // 68 px plus padding.
        int wantedWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
                + Math.max(0, count - 1) * mSpacing);
        // The height is one dot diameter plus one pixel of slack, plus padding.
        int wantedHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mViewFlow == null ? 0 : mViewFlow.getCount();
        if (count < 2) {
            return;
        }
        float step = 2 * mRadius + mSpacing;
        float total = count * 2 * mRadius + (count - 1) * mSpacing;
        // The dot row is centred in the padded width; left is the centre x of the first dot.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + mRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, mInactivePaint);
        }
        float position = mViewFlow.getSelectedItemPosition();
        // Scroll offset divided by width gives a fractional position: a scrollX of 540 on a width
        // of 720 is 0.75, three quarters of the way from dot 0 to dot 1. Before layout the
        // selected position is used instead.
        if (mViewFlow.getWidth() > 0) {
            position = (float) mViewFlow.getScrollX() / mViewFlow.getWidth();
        }
        canvas.drawCircle(left + position * step, cy, mRadius, mActivePaint);
    }
}
