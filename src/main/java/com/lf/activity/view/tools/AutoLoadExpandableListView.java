/*
 * An ExpandableListView with a footer row that shows either a spinner or a "loaded" text, and that
 * asks a listener for more data when scrolling stops at the bottom. The constructor inflates the
 * footer and installs the view's own scroll listener. setAdapter attaches the footer only if
 * load-more is enabled at that moment, so setLoadMoreEnabled must be called before setAdapter to
 * change whether the footer appears. setLoadType switches the footer between its two states and
 * also controls whether further load requests fire.
 */
package com.lf.activity.view.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lf.coupon.R;

/**
 * 可加载更多的ExpandableListView
 */

public class AutoLoadExpandableListView extends ExpandableListView {

    /**
     * 需要加载更多
     */
    public static final int TYPE_NEEDLOADMORE = 1;

    /**
     * 当前已经加载完毕
     */
    public static final int TYPE_LOADDONE = 2;

    private TextView mLoadDoneText;
    private ProgressBar mLoadProgressBar;
    private View mFooterView;
    
    /**
     * Starts as TYPE_NEEDLOADMORE, so the first idle stop at the bottom can trigger loadMore.
     * Setting TYPE_LOADDONE stops further requests.
     */
    private int mLoadType = TYPE_NEEDLOADMORE;
    private boolean mLoadMoreEnabled = true;
    private LoadMoreListener mLoadMoreListener;

    public AutoLoadExpandableListView(Context context) {
        this(context, null);
    }

    public AutoLoadExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLoadExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initFooter();

        // Installed here, so a later setOnScrollListener call on this view replaces it and turns
        // auto-loading off.
        setOnScrollListener(mOnScrollListener);
    }

    private void initFooter() {
        // The list is passed as parent only for layout params; attachToRoot is false, so the
        // footer stays detached until setAdapter adds it.
        mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.layout_autoloadexpandablelistview_footer, this, false);
        mLoadProgressBar = (ProgressBar) mFooterView.findViewById(R.id.layout_autoloadexpandablelistview_footer_loading);
        mLoadDoneText = (TextView) mFooterView.findViewById(R.id.layout_autoloadexpandablelistview_footer_loaddone);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        if (mLoadMoreEnabled) {
            // Added before super.setAdapter, so the adapter the list wraps already includes the
            // footer.
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.mLoadMoreEnabled = enabled;
    }

    /**
     * 设置加载类型，以确定不同加载类型下的footer显示不同的东西
     * */
    public void setLoadType(int loadType) {
        this.mLoadType = loadType;

        // Any other value is stored but leaves the footer as it is, and it still blocks loading,
        // because the scroll check requires TYPE_NEEDLOADMORE.
        if (mLoadType == TYPE_NEEDLOADMORE) {
            showloadMore();
        } else if (mLoadType == TYPE_LOADDONE) {
            showloadDone();
        }
    }

    private void showloadMore() {
        mLoadProgressBar.setVisibility(VISIBLE);
        mLoadDoneText.setVisibility(GONE);
    }

    private void showloadDone() {
        mLoadProgressBar.setVisibility(GONE);
        mLoadDoneText.setVisibility(VISIBLE);
    }

    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // getAdapter() returns the list's wrapped adapter, which counts the footer. With 10
            // rows plus the footer the count is 11, so this fires when position 10, the footer, is
            // the last visible one. It fires again on every later idle stop at the bottom until
            // the load type changes.
            if (scrollState == SCROLL_STATE_IDLE
                    && mLoadMoreEnabled
                    && getLastVisiblePosition() == getAdapter().getCount() - 1
                    && mLoadType == TYPE_NEEDLOADMORE
                    && mLoadMoreListener != null) {

                // Puts the spinner back in case the footer was last showing the done text.
                showloadMore();

                mLoadMoreListener.loadMore();
            }
        }

        // Only the idle state matters, so per-frame scroll positions are ignored.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.mLoadMoreListener = loadMoreListener;
    }

    public interface LoadMoreListener {
        void loadMore();
    }

}
