/*
 * Shows a ViewPager of a fixed item size centered in a wider frame, so neighbouring pages stay
 * visible at the sides, and turns a tap on a side page into a scroll to that page. initViewPager
 * must run before any other method here, because they and onTouch all reach through mViewPager.
 * Touches arrive at the frame's own listener. It tracks whether the gesture is still a tap and
 * forwards each event to the pager, so swipes keep working. The tap's horizontal distance from the
 * frame's center, counted in item widths, picks the target page, which is then reported to the
 * OnGalleryPageSelectListener.
 */
package com.dorrinor.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lf.coupon.R;
import com.dorrinor.android.transformer.BasePageTransformer;
import com.dorrinor.android.transformer.BottomScalePageTransformer;

/**
 * description:图廊
 */
public class DorriNor extends FrameLayout implements View.OnTouchListener {
    private ViewPager mViewPager;
    private BasePageTransformer mPageTransformer;
    /**
     * Item width in pixels, set by initViewPager; performClickItem divides by it, so it must be
     * positive before any tap.
     */
    private int mViewPagerWidth;
    private int mTouchSlop;
    /**
     * Uptime of the last ACTION_DOWN, reset to -1 after each up or cancel.
     */
    private long mStartDownTime = -1;
    /**
     * Down position in this frame's coordinates; performClickItem uses its x, not the position of
     * the up event.
     */
    private PointF mStartPoint = new PointF();
    private int mTapTimeout;
    /**
     * True from ACTION_DOWN until a move passes mTouchSlop on either axis or the gesture ends.
     */
    private boolean isClickMode;
    private OnGalleryPageSelectListener mOnGalleryPageSelectListener;

    public DorriNor(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public DorriNor(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public DorriNor(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Reads the styled attributes and recycles the array, then turns off child clipping so pages
     * drawn past the pager's bounds stay visible. It also caches the system slop and tap timeout
     * that onTouch compares against.
     */
    private void init(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DorriNor, defStyleAttr, 0);
        ta.getDimensionPixelOffset(R.styleable.DorriNor_dorriNor_itemWidth, -1);
        ta.getDimensionPixelOffset(R.styleable.DorriNor_dorriNor_itemHeight, -1);
        ta.recycle();
        setClipChildren(false);
        setOnTouchListener(this);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTapTimeout = ViewConfiguration.getTapTimeout();
    }

    /**
     * mViewPager is assigned first because setPageTransformer, called below, goes through it.
     */
    public void initViewPager(Context context, int itemWidth, int itemHeight) {
        mViewPager = new ViewPager(context);
        mViewPager.setClipChildren(false);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 不显示系统滚动条
        mViewPager.setHorizontalScrollBarEnabled(false);
        // 设置ViewPager的缓存最大limit
        mViewPager.setOffscreenPageLimit(5);
        // ViewPager的动画效果变换构建者
        setPageTransformer(new BottomScalePageTransformer());

        // The pager is only itemWidth wide and centered by gravity; the frame space around it is
        // where neighbour pages show.
        LayoutParams layoutParams = new LayoutParams(itemWidth, itemHeight);
        layoutParams.gravity = Gravity.CENTER;
        addView(mViewPager, layoutParams);
        // Stored for performClickItem, which counts tap distance in whole item widths.
        mViewPagerWidth = itemWidth;
    }

    /**
     * Fills the pager's single listener slot, replacing any listener set earlier this way;
     * addOnPageChangeListener below adds to a list instead.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPager.setOnPageChangeListener(listener);
    }


    public void setOnPageChangeListener() {

    }

    /**
     * Installs a fresh BottomScalePageTransformer in place of the current one.
     */
    public void notifyPageTransformer() {
        setPageTransformer(new BottomScalePageTransformer());
    }
    
    public ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * With no adapter or no pages it returns true, consuming the gesture so nothing reaches an
     * empty pager. Otherwise each event is forwarded to the pager and the pager's result is
     * returned. ACTION_MOVE dispatches early, while down, up and cancel fall through to the final
     * dispatch after their bookkeeping.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 如果没有数据
        if (mViewPager.getAdapter() == null || mViewPager.getAdapter().getCount() == 0)
            return true;
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isClickMode = true;
                mStartDownTime = SystemClock.uptimeMillis();
                mStartPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Crossing the slop on either axis makes the gesture a drag; moving back inside
                // the slop later does not restore tap mode.
                if (Math.abs(x - mStartPoint.x) > mTouchSlop || Math.abs(y - mStartPoint.y) > mTouchSlop) {
                    isClickMode = false;
                }
                return mViewPager.dispatchTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only ACTION_UP can count as a tap; ACTION_CANCEL just resets the state.
                if (action == MotionEvent.ACTION_UP && isClickMode && SystemClock.uptimeMillis() - mStartDownTime <= mTapTimeout) {
                    // A tap needs no slop-breaking move and at most mTapTimeout ms between down
                    // and up.
                    performClickItem(mStartPoint.x);
                }
                // Reset so that an up without a fresh down cannot count as a tap.
                isClickMode = false;
                mStartDownTime = -1;
                break;
        }
        return mViewPager.dispatchTouchEvent(event);
    }

    /**
     * Measures the tap from the frame's center and rounds to the nearest whole number of item
     * widths. With a 1080 px frame, 600 px items and x = 900: offset 360, (int)(360 + 300) / 600 =
     * 1, so the target is the next page. At x = 600: (int)(60 + 300) / 600 = 0, the current page,
     * which is ignored.
     */
    private void performClickItem(float x) {
        float offset_x = x - getWidth() / 2f;
        // A tap at or right of center moves forward; a tap left of center moves back.
        boolean direction = offset_x >= 0 ? true : false;
        int page_offset = (int) (Math.abs(offset_x) + mViewPagerWidth / 2f) / mViewPagerWidth;
        int scrollToIndex = mViewPager.getCurrentItem() + ((direction) ? page_offset : -page_offset);
        // A target before the first page or past the last one is dropped, with no scroll and no
        // callback.
        if (scrollToIndex >= 0 && scrollToIndex < mViewPager.getAdapter().getCount()) {
            if (mViewPager.getCurrentItem() == scrollToIndex) {
                // 如果当前位置，就当做无法点击
                return;
            }
            // 执行滚动到的位置
            mViewPager.setCurrentItem(scrollToIndex, true);
            // Only tap-driven scrolls reach this listener; swipes are seen only by the pager's
            // page change listeners.
            if (mOnGalleryPageSelectListener != null) {
                mOnGalleryPageSelectListener.onGalleryPageSelected(scrollToIndex);
            }
        }
    }

    /**
     * Keeps the transformer in mPageTransformer and passes true so the pager draws its pages from
     * last to first.
     */
    public void setPageTransformer(BasePageTransformer pageTransformer) {
        mPageTransformer = pageTransformer;
        mViewPager.setPageTransformer(true, pageTransformer);
    }

    /**
     * Overrides the limit of 5 set in initViewPager.
     */
    public void setPageOffscreenLimit(int limit) {
        mViewPager.setOffscreenPageLimit(limit);
    }

    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
    }

    public PagerAdapter getAdapter() {
        return mViewPager.getAdapter();
    }

    public void setSelection(int position, boolean animation) {
        mViewPager.setCurrentItem(position, animation);
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPager.addOnPageChangeListener(listener);
    }

    public void setOnGalleryPageSelectListener(OnGalleryPageSelectListener onGalleryPageSelectListener) {
        mOnGalleryPageSelectListener = onGalleryPageSelectListener;
    }

    /**
     * Called only after a tap on a side page, with the index scrolled to.
     */
    public interface OnGalleryPageSelectListener {
        void onGalleryPageSelected(int position);
    }
}
