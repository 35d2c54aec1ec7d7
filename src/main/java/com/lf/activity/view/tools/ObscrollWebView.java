/*
 * A WebView that passes each scroll-position change to an optional listener, after the normal
 * WebView handling runs.
 */
package com.lf.activity.view.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/*
 * 能监听滚动事件的WebView
 * 
 * */
public class ObscrollWebView extends WebView {
	public ObscrollWebView(Context context) {
		super(context);
	}

	public ObscrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObscrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, only the default scroll handling happens.
		if (mObScrollListener != null) {
			// l and t are the new horizontal and vertical scroll offsets; oldl and oldt are the
			// previous ones.
			mObScrollListener.scrollChange(l, t, oldl, oldt);
		}
	}

	/**
	 * Public, so it can be assigned directly as well as through the setter.
	 */
	public ObScrollListener mObScrollListener;

	public void setObScrollListener(ObScrollListener obScrollListener) {
		mObScrollListener = obScrollListener;
	}

	public interface ObScrollListener {
		void scrollChange(int l, int t, int oldl, int oldt);
	}
}
