/*
 * A vertical scroll view meant to sit inside another scrolling parent. It tells the parent not to
 * intercept touches, and gives them back only when its content is at an edge and the finger keeps
 * moving past that edge. The intercept hook records the down y in currentY. The touch handler
 * compares each move against that value to get the direction, then passes the event on to
 * ScrollView.
 */
package com.norvetra.activity.view.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ChildScrollView extends ScrollView {

	public ChildScrollView(Context context) {
		this(context, null);
	}

	public ChildScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChildScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * The last y seen. It is set on DOWN in the intercept hook and replaced on each MOVE.
	 */
	int currentY;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Called for every event, so the parent cannot claim the gesture before the move logic in
		// onTouchEvent decides.
		getParent().requestDisallowInterceptTouchEvent(true);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			currentY = (int) ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View childView = getChildAt(0);
		 switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:{
	        	int scrollY = getScrollY();
	        	// The largest scroll offset, read from the first child. For example, content 1500
	        	// tall in a view 1000 tall gives 500.
	        	int height = childView.getMeasuredHeight()-getMeasuredHeight();
	        			
	        	int disY=(int)ev.getY();
	        	int detY=disY-currentY;
	        	// A finger moving up or not moving counts as isMovDown. For example, currentY 300
	        	// to y 280 gives detY -20, so the value is true.
	        	boolean isMovDown=detY>0?false:true;
	            // let the parent intercept only when this view is at its top or bottom edge
	            if (scrollY <= 0 && !isMovDown) {
	            	getParent().requestDisallowInterceptTouchEvent(false);
	            } else if (scrollY > 0 && scrollY < height) {
	            	getParent().requestDisallowInterceptTouchEvent(true);
	            } else if (scrollY >= height && isMovDown) {
	            	getParent().requestDisallowInterceptTouchEvent(false);
	            }else{
	            	getParent().requestDisallowInterceptTouchEvent(true);
	            }
	            // The next MOVE measures from this y. On the first move currentY holds the DOWN y.
	            currentY=disY;
	            break;
	        }
	        default:
	            break;
	    }
		return super.onTouchEvent(ev);
	}
}
