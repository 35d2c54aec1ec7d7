/*
 * An AppBarLayout behaviour that changes how a fling on a nested list reaches the app bar.
 * onNestedPreScroll records the direction of the last scroll step. onNestedFling uses that
 * direction to fix the sign of the fling velocity. For a downward fling on a RecyclerView, it
 * marks the fling as consumed unless the first item is on screen and scrolled no more than 400dp.
 */
package com.my.coupon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.lf.app.App;
import com.lf.view.tools.UnitConvert;

public final class FlingBehavior extends AppBarLayout.Behavior {
    /**
     * Static, so all instances share one value. Each constructor rewrites it as 400dp in pixels;
     * the no-argument form uses App.mContext for the conversion.
     */
    private static int TOP_FLING_HEIGHT;
    private boolean isPositive;

    public FlingBehavior() {
        super();
        TOP_FLING_HEIGHT = UnitConvert.DpToPx(App.mContext,400);
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        TOP_FLING_HEIGHT = UnitConvert.DpToPx(context,400);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        float velocity = velocityY;
        // The velocity sign is forced to match the last pre-scroll direction. For example,
        // velocityY 500 after a dy of -10 becomes -500.
        if ((velocityY > 0 && !isPositive) || (velocityY < 0 && isPositive)) {
            velocity = velocity * -1;
        }
        if (target instanceof RecyclerView && velocity < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            // Assumes the RecyclerView uses a LinearLayoutManager.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int pos = layoutManager.findFirstVisibleItemPosition();
            if (pos <= 0) {
                View firstVisibleChild = layoutManager.findViewByPosition(pos);
                if (firstVisibleChild != null) {
                    // For position 0 the offset is minus the child's top. A top of -300px gives an
                    // offset of 300, which counts as consumed only if 400dp converts to fewer than
                    // 300px.
                    int offset = firstVisibleChild.getHeight() * pos - firstVisibleChild.getTop();
                    consumed = offset > TOP_FLING_HEIGHT;
                } else {
                    // No view was found for the position, for example -1 on an empty list, so the
                    // fling counts as consumed.
                    consumed = true;
                }
            } else {
                // The first visible item is past position 0, so the fling counts as consumed.
                consumed = true;
            }
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocity , consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // Holds only the latest step's sign. A dy of 0 counts as not positive.
        isPositive = dy > 0 ? true : false;
    }
}
