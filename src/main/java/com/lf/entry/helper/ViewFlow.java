/*
 * Lays its adapter's item views side by side, each as wide as the flow at x = position * width,
 * and pages between them by scrolling the whole group horizontally. Only positions within
 * mSideBuffer of mCurrentPosition have child views, held in mViews; fillBuffer adds and drops them
 * whenever the current position changes, and an adapter change discards them all through
 * resetViews. A horizontal drag scrolls by hand; on release a Scroller snaps to a neighbour by
 * fling velocity or to the nearest item, and computeScroll makes the target current only once the
 * snap ends. A release without a drag clicks the shown item.
 */
package com.lf.entry.helper;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * A horizontal pager over an Adapter: one item fills the view, a drag or fling moves to the
 * neighbour. The views of up to setSideBuffer items on each side of the shown one are kept.
 */
public class ViewFlow extends AdapterView<Adapter> {

    /**
     * Fling speed in pixels per second; a faster release moves one item in the fling's direction.
     */
    private static final int SNAP_VELOCITY = 600;
    /**
     * Duration of a snap animation in milliseconds.
     */
    private static final int SNAP_DURATION = 350;

    private Adapter mAdapter;
    /**
     * Any data change or invalidation discards all child views and rebuilds the buffer around a
     * clamped position.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetViews();
        }

        @Override
        public void onInvalidated() {
            resetViews();
        }
    };
    /** position -> its view, for the positions in the buffer */
    private final SparseArray<View> mViews = new SparseArray<>();
    private int mCurrentPosition;
    /**
     * Target of a running snap, or -1 when none; computeScroll uses it up once the Scroller
     * finishes.
     */
    private int mNextPosition = -1;
    /**
     * Example: with item 5 shown and a buffer of 2, views exist for positions 3 through 7.
     */
    private int mSideBuffer = 2;
    private CircleFlowIndicator mIndicator;

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMaximumVelocity;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    /**
     * Set once a horizontal move passes the touch slop; while it is set, onLayout does not reset
     * the scroll.
     */
    private boolean mDragging;

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        mIndicator = indicator;
        if (indicator != null) {
            indicator.setViewFlow(this);
        }
    }

    /**
     * @param sideBuffer how many items on each side of the shown one keep their views
     */
    public void setSideBuffer(int sideBuffer) {
        // At least one neighbour on each side keeps its view.
        mSideBuffer = Math.max(1, sideBuffer);
        fillBuffer();
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter's observer is removed so its later changes no longer reset this flow.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // A new adapter starts at its first item.
        mCurrentPosition = 0;
        resetViews();
    }

    public int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    @Override
    public View getSelectedView() {
        return mViews.get(mCurrentPosition);
    }

    @Override
    public int getSelectedItemPosition() {
        return mCurrentPosition;
    }

    @Override
    public void setSelection(int position) {
        // Cancels a running snap, so a later computeScroll cannot replace the chosen position.
        mScroller.forceFinished(true);
        mNextPosition = -1;
        // always=true makes onSwitched fire even when the position is unchanged.
        setCurrent(clamp(position), true);
        // Before layout the width is 0, so this scrolls to 0; onLayout later aligns the scroll to
        // position * width.
        scrollTo(mCurrentPosition * getWidth(), 0);
    }

    /**
     * Scrolls to the item at position.
     */
    public void snapToScreen(int position) {
        int target = clamp(position);
        mNextPosition = target;
        // Example: width 720, target 2, scrollX 900 gives dx 540, run over 350 ms. For dx 0 the
        // duration is 0, so the next computeScroll still makes the target current.
        int dx = target * getWidth() - getScrollX();
        mScroller.startScroll(getScrollX(), 0, dx, 0, dx == 0 ? 0 : SNAP_DURATION);
        invalidate();
    }

    /**
     * The item at position became the shown one.
     */
    protected void onSwitched(View view, int position) {
    }

    /**
     * The user started to drag the items sideways.
     */
    protected void onStartDrag() {
    }

    private int clamp(int position) {
        // With no items, min gives -1 and max lifts it to 0, so the result is never negative.
        return Math.max(0, Math.min(position, getCount() - 1));
    }

    private void setCurrent(int position, boolean always) {
        // Compared before assignment, so that onSwitched can tell whether the position really
        // moved.
        boolean changed = position != mCurrentPosition;
        mCurrentPosition = Math.max(0, position);
        fillBuffer();
        if (mIndicator != null) {
            mIndicator.invalidate();
        }
        // onSwitched receives the newly buffered view at the current position.
        if ((changed || always) && getCount() > 0) {
            onSwitched(mViews.get(mCurrentPosition), mCurrentPosition);
        }
    }

    private void resetViews() {
        removeAllViewsInLayout();
        mViews.clear();
        mScroller.forceFinished(true);
        mNextPosition = -1;
        // Keeps the position inside a list that has shrunk: position 4 with a new count of 2
        // becomes 1.
        mCurrentPosition = clamp(mCurrentPosition);
        fillBuffer();
        scrollTo(mCurrentPosition * getWidth(), 0);
        if (mIndicator != null) {
            mIndicator.requestLayout();
            mIndicator.invalidate();
        }
        requestLayout();
    }

    private void fillBuffer() {
        int count = getCount();
        int first = Math.max(0, mCurrentPosition - mSideBuffer);
        // With no items last is -1, so every view is dropped and none is added; mAdapter is then
        // never asked for a view.
        int last = Math.min(count - 1, mCurrentPosition + mSideBuffer);
        // Walks backwards because removeAt shifts the indices that follow.
        for (int i = mViews.size() - 1; i >= 0; i--) {
            int position = mViews.keyAt(i);
            if (position < first || position > last) {
                removeViewInLayout(mViews.valueAt(i));
                mViews.removeAt(i);
            }
        }
        for (int position = first; position <= last; position++) {
            if (mViews.get(position) == null) {
                // No convertView is passed, so views are never recycled.
                View child = mAdapter.getView(position, null, this);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // addViewInLayout with preventRequestLayout skips a layout pass per child; one
                // requestLayout follows the loop.
                addViewInLayout(child, -1, lp, true);
                mViews.put(position, child);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Every child is forced to exactly the flow's width.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An exact height is handed down as is; otherwise each child's own layout height
            // decides.
            int childHeightSpec = heightMode == MeasureSpec.EXACTLY
                    ? MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int height;
        // EXACTLY takes the given height, AT_MOST the tallest child capped at the limit, and
        // UNSPECIFIED the tallest child.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(maxHeight, heightSize);
        } else {
            height = maxHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < mViews.size(); i++) {
            // Each child sits at position * width, so scrolling by one width shows the next item;
            // position 3 at width 720 starts at x 2160.
            int left = mViews.keyAt(i) * width;
            View child = mViews.valueAt(i);
            child.layout(left, 0, left + width, child.getMeasuredHeight());
        }
        // After a size change the scroll is realigned to the current item, unless a drag or snap
        // is moving it.
        if (!mDragging && mScroller.isFinished()) {
            scrollTo(mCurrentPosition * width, 0);
        }
    }

    @Override
    public void computeScroll() {
        // Runs each frame while the Scroller animates.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        } else if (mNextPosition != -1) {
            int next = mNextPosition;
            mNextPosition = -1;
            setCurrent(next, false);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Redraws the indicator on every scroll so its filled dot follows the content.
        if (mIndicator != null) {
            mIndicator.invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                // A touch landing during a snap is intercepted at once, so the moving page can be
                // caught.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture away from the children.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no items the touch is not handled, so it passes on.
        if (getCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the snap where it is; mNextPosition stays set, so the next computeScroll
                // still makes that target current.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev);
                if (mDragging) {
                    // The finger and the content move in opposite scroll directions: moving the
                    // finger 30 px left gives dx +30 and scrolls right.
                    int dx = (int) (mLastX - ev.getX());
                    int max = (getCount() - 1) * getWidth();
                    // Scrolling is kept between the first item (0) and the last item ((count - 1)
                    // * width).
                    int x = Math.max(0, Math.min(max, getScrollX() + dx));
                    scrollTo(x, 0);
                    mLastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Velocity in pixels per second, capped at the platform's maximum fling speed.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    float velocity = mVelocityTracker.getXVelocity();
                    // A positive velocity means the finger moved right, so the previous item is
                    // shown; a negative one shows the next.
                    if (velocity > SNAP_VELOCITY && mCurrentPosition > 0) {
                        snapToScreen(mCurrentPosition - 1);
                    } else if (velocity < -SNAP_VELOCITY && mCurrentPosition < getCount() - 1) {
                        snapToScreen(mCurrentPosition + 1);
                    } else {
                        snapToNearest();
                    }
                } else if (getSelectedView() != null) {
                    performItemClick(getSelectedView(), mCurrentPosition, mAdapter.getItemId(mCurrentPosition));
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture settles on whichever item is nearest.
                snapToNearest();
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void startDragIfMoved(MotionEvent ev) {
        if (mDragging) {
            return;
        }
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // Horizontal movement must pass the slop and outweigh vertical movement, so mainly
        // vertical gestures stay with the parents.
        if (dx > mTouchSlop && dx > dy) {
            mDragging = true;
            mLastX = ev.getX();
            if (getParent() != null) {
                // Asks the ancestors to stop intercepting for the rest of this gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            onStartDrag();
        }
    }

    private void snapToNearest() {
        int width = getWidth();
        if (width > 0) {
            // Rounds to the nearest item: at width 720, scrollX 1000 gives (1000 + 360) / 720 = 1,
            // and scrollX 1100 gives 2.
            snapToScreen((getScrollX() + width / 2) / width);
        }
    }

    private void endTouch() {
        mDragging = false;
        if (mVelocityTracker != null) {
            // The tracker is recycled after each gesture, and onTouchEvent obtains a new one on
            // the next touch.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
