/*
 * Runs a small floating icon in a system window that sits over other apps, kept as one shared
 * instance. refreshView creates the window on first use and registers a receiver for the
 * begin-search broadcast, then shows the icon, spinner or info text for the given status. The OPEN
 * and NULL statuses return to NORMAL on their own after a delay. In NORMAL status a drag moves the
 * window through onScroll; on finger-up a background thread eases it to the nearer side edge,
 * posting each step to the Handler. A tap opens a link or a settings screen depending on status.
 * relase removes the window, unregisters the receiver and clears the shared instance.
 */
package com.briroza.findplug;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.tools.datacollect.DataCollect;

import mobi.com.findcoupon_plug.R;

public class TopLeftView implements GestureDetector.OnGestureListener {
	/**
	 * Shared instance; relase sets it to null so the next getInstance builds a fresh one.
	 */
	private static TopLeftView mTopLeftView;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mLayoutParams;
	private Context mContext;

	/**
	 * Window position captured at ACTION_DOWN; onScroll adds the finger's total movement to it.
	 */
	private int curX;
	private int curY;
	private View mView;

	/** 滚动条可偏移的最大值 **/
	private int scrollXOffset;
	/**
	 * Half the screen height. With CENTER_VERTICAL gravity, y is an offset from the middle, so
	 * onScroll keeps y within plus or minus this value.
	 */
	private int scrollYOffset;
	/**
	 * Used only as the starting position by the no-argument getLayoutParams, and only when no
	 * params exist yet.
	 */
	private int showX;
	private int showY;
	private int hideX;
	private int hideY;

	/**
	 * onScroll moves the previous touch sample into the last* fields, then stores the newest raw
	 * position and event time in these.
	 */
	private float curRawX;
	private float curRawY;

	private float lastRawX;
	private float lastRawY;

	private double curEventTime;
	private double lastEventTime;
	private GestureDetector mGestureDetsctor;
	private boolean mOffSetX;
	private boolean mOffSetY;
	private String mJumpUrl;
	/**
	 * Set by relase and cleared by createView; the Handler and delayed runnables check it so they
	 * never update a removed view.
	 */
	private boolean isRelase = false;
	/**
	 * Identity of the current easing thread. Replacing it or setting it to null makes the old
	 * thread's loop stop at its next check, and the Handler discards that thread's queued
	 * messages.
	 */
	private volatile Thread mSnapThread;

	public final static int STATUE_OPEN = -1;
	public final static int STATUE_NORMAL = 0;
	public final static int STATUE_NULL = 1;
	public final static int STATUE_FIND = 2;
	public final static int STATUE_FINDING = 3;
	public final static int STATUE_CLICK = 4;
	public final static int STATUE_FANLI = 5;

	/**
	 * Only NORMAL allows dragging and edge easing.
	 */
	private int curStatue = STATUE_NORMAL;

	/**
	 * Lazy creation with no synchronization, so it expects calls from a single thread.
	 */
	public static TopLeftView getInstance(Context c) {
		if (mTopLeftView == null) {
			mTopLeftView = new TopLeftView(c);
		}
		return mTopLeftView;
	}

	/**
	 * This Handler uses the looper of the thread that built the instance, so easing steps update
	 * the window on that thread and not on the worker thread.
	 */
	private Handler mThreadHandler
	= new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Drops steps sent by an easing thread that has since been replaced, and any step that
			// arrives after relase.
			if (!isRelase && msg.obj == mSnapThread) {
				mLayoutParams.x = msg.arg1;
				mWindowManager.updateViewLayout(mView, getLayoutParams());
			}
			super.handleMessage(msg);
		}
	};

	private TopLeftView(Context context) {
		// The application context keeps this long-lived instance from holding on to an Activity.
		mContext = context.getApplicationContext();
		mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		 
	}

	public void createView(int type) {
		// A second call does nothing, so the window, receiver and listener are set up only once
		// per instance.
		if (mView != null) {
			return;
		}
		mView = View.inflate(mContext,
				R.layout.coupon_plug_deskview, null);
		mIcon = (ImageView) mView.findViewById(R.id.iv_icon);

		// 将view添加到窗口
		mWindowManager .addView(mView ,getLayoutParams(type) );
		isRelase = false;

		WindowManager manager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		// Full screen width is the largest x; with LEFT gravity, x is the distance from the left
		// edge.
		scrollXOffset = manager.getDefaultDisplay().getWidth() ;
		scrollYOffset = manager.getDefaultDisplay().getHeight() / 2;

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.briroza.plug.begin.search");
		// Paired with unregisterReceiver in relase.
		mContext.registerReceiver(mBroadcastReceiver, filter);

		mGestureDetsctor = new GestureDetector(this);

		mView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Outside NORMAL, events go only to the gesture detector, so taps still work but
				// no easing thread starts.
				if (curStatue != STATUE_NORMAL) {
					mGestureDetsctor.onTouchEvent(event);
					return false;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) { 
					// 自动向左或右缓动
					try {
						// The thread copies the start x and then updates only its own copy; the
						// Handler writes each step into the real params.
						mSnapThread = new Thread(new Runnable() {
							double t = 0.02;
							int x = mLayoutParams.x;

							@Override
							public void run() {
								// Moves 20 px every 20 ms while x lies strictly inside (0,
								// width/2) or (width/2, width). For example, with width 1080 and x
								// = 100 the steps are 80, 60, 40, 20 and then 0, which ends the
								// loop. An x of exactly 0, 540 or 1080 never moves.
								while (mSnapThread == Thread.currentThread() && (((x > 0) && (x < scrollXOffset / 2))
										|| ((x > scrollXOffset / 2) && (x < scrollXOffset)))) {
									try {
										Thread.sleep(20);

										Message msg = new Message();
										// Move toward the nearer screen edge
										if (x < scrollXOffset / 2) {
											if (x > 20) {
												msg.arg1 = x - 20;
											} else {
												msg.arg1 = 0;
											}
										} else {
											// On the right half, x grows by 20 until it is within
											// 20 px of the width, then jumps to the width.
											if (x < scrollXOffset - 20) {
												msg.arg1 = x + 20;
											} else {
												msg.arg1 = scrollXOffset;
											}
										}
										x = msg.arg1;
										// Tags the step with its sender so the Handler can discard
										// it if this thread is no longer current.
										msg.obj = Thread.currentThread();

										mThreadHandler.sendMessage(msg);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						});
						mSnapThread.start();
					} catch (ArithmeticException e) {
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// A new touch stops any easing in progress, then snapshots the position that
					// the drag will build on.
					mSnapThread = null;
					curX = mLayoutParams.x;
					curY = mLayoutParams.y;
				}
				// Every event also reaches the detector, which drives onScroll and onSingleTapUp;
				// returning false does not consume the event.
				mGestureDetsctor.onTouchEvent(event);
				return false;
			}
		});
		DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("tj_top_view"), "create");
	}

	public boolean isShowing() {
		// Reports whether the view was ever created; relase does not clear mView.
		return (mView != null);
	}

	public void setJumpUrl(String url) {
		mJumpUrl = url;
	}

	/**
	 * The guard turns repeat calls into no-ops; unregistering the receiver twice would throw
	 * IllegalArgumentException.
	 */
	public void relase() {
		if (!isRelase && mView != null)
		{
			mTopLeftView = null;
			mSnapThread = null;
			mWindowManager.removeView(mView);
			isRelase = true;
			mContext.unregisterReceiver(mBroadcastReceiver);
		}
	}

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.briroza.plug.begin.search")) {
				refreshView(TopLeftView.STATUE_FINDING);
			}
		}
	};


	/**
	 * Params are built once; type only matters on the first call, and later calls return the same
	 * object unchanged.
	 */
	public  WindowManager.LayoutParams getLayoutParams(int type ) {
		if (mLayoutParams == null) {
			mLayoutParams = new WindowManager.LayoutParams();
			mLayoutParams.format = PixelFormat.RGBA_8888;
			mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			mLayoutParams.type = type;
			// x is measured from the left edge and y from the vertical center.
			mLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			mLayoutParams.x = 0;
			mLayoutParams.y = 0;
		}
		return mLayoutParams;
	}

	public void refreshView(int statue) {
		refreshView(statue, "");
	}

	public void setVisibility(int v) {
		mView.setVisibility(v);
	}

	TextView infoText;
	private ImageView mIcon;

	public void refreshView(int statue, String infoStr) {

		if (null == mView) {
			// On API 26 and up, the overlay window must use TYPE_APPLICATION_OVERLAY; older levels
			// use TYPE_PHONE.
			createView(android.os.Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
		}
		curStatue = statue;
		ImageView rotateImage = (ImageView) mView.findViewById(App.id("iv_searching"));
		// When the icon is on the left half, the text shows on its right, so it extends toward the
		// screen center; otherwise it shows on the left.
		if (mLayoutParams.x <  scrollXOffset/2) {
			infoText = (TextView) mView.findViewById(App.id("tv_right"));

		} else {
			infoText = (TextView) mView.findViewById(App.id("tv_left"));
		}
		switch (statue) {
		case STATUE_OPEN:
			rotateImage.clearAnimation();
			rotateImage.setVisibility(View.GONE);

			infoText.setText("启用成功，快打开淘宝试一下吧");
			infoText.setVisibility(View.VISIBLE);
			// Returns to NORMAL after 2.5 s, unless the instance was released in the meantime.
			mThreadHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mTopLeftView != null && !isRelase) {
						refreshView(STATUE_NORMAL);
					}
				}}, 2500);

			break;
		case STATUE_NORMAL:	 

			// Only NORMAL sets the icon image; other statuses keep whatever icon was already
			// shown.
			mIcon.setBackgroundResource(R.mipmap.image_coupon_topview_statue_normal);
			rotateImage.clearAnimation();
			rotateImage.setVisibility(View.GONE);

			infoText.setText("");
			infoText.setVisibility(View.GONE);
			break;
		case STATUE_NULL:
			rotateImage.clearAnimation();
			rotateImage.setVisibility(View.GONE);

			infoText.setText("此商品未参加活动");
			infoText.setVisibility(View.VISIBLE);
			mThreadHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mTopLeftView != null && !isRelase) {
						refreshView(STATUE_NORMAL);
					}
				}}, 1500);
			break;
		case STATUE_CLICK:
			rotateImage.clearAnimation();
			rotateImage.setVisibility(View.GONE);

			infoText.setText(infoStr);
			infoText.setVisibility(View.VISIBLE);
			break;
		case STATUE_FIND:
			rotateImage.clearAnimation();
			rotateImage.setVisibility(View.GONE);

			infoText.setText(infoStr);
			infoText.setVisibility(View.VISIBLE);
			break;

		case STATUE_FANLI:
			rotateImage.clearAnimation();
			rotateImage.setVisibility(View.GONE);

			infoText.setText(infoStr);
			infoText.setVisibility(View.VISIBLE);
			break;
		case STATUE_FINDING:
			// Spins the search image about its own center once per second, repeating until another
			// status calls clearAnimation.
			RotateAnimation animation = new RotateAnimation(0f, 360f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			LinearInterpolator lin = new LinearInterpolator();
			animation.setInterpolator(lin);

			animation.setDuration(1000);//设置动画持续时间
			animation.setRepeatCount(Animation.INFINITE);
			animation.setFillAfter(true);

			rotateImage.setVisibility(View.VISIBLE);
			rotateImage.startAnimation(animation);

			break;
		default:
			break;
		}
		// Applies any change to the window; the params object is the same one the drag and easing
		// code edit.
		mWindowManager.updateViewLayout(mView, getLayoutParams());
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// In FIND and FANLI status, opens mJumpUrl. On the brand-matched devices it goes through
		// JumpActivity with a "url" extra; elsewhere the URL is parsed as an intent URI and pinned
		// to one package. Any other status opens a settings activity by component name. Every
		// exception is swallowed, and the reset to NORMAL and the click event happen regardless.
		try {
			if (curStatue == STATUE_FIND) { 
				if (android.os.Build.BRAND.equals("OPPO")) {
					Intent intent = new Intent(mContext, JumpActivity.class);
					intent.putExtra("url", mJumpUrl);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else {

					// parseUri throws URISyntaxException on a malformed URL, and a null URL also
					// fails; the catch below absorbs both.
					Intent intent = Intent.parseUri(mJumpUrl,
							Intent.URI_INTENT_SCHEME);
					intent.setPackage("com.taobao.taobao");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}

				DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("tj_top_view"), "click_coupon");
			} else if (curStatue == STATUE_FANLI) { 
				if (android.os.Build.BRAND.equals("OPPO")) {
					Intent intent = new Intent(mContext, JumpActivity.class);
					intent.putExtra("url", mJumpUrl);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else {

					Intent intent = Intent.parseUri(mJumpUrl,
							Intent.URI_INTENT_SCHEME);
					intent.setPackage("com.taobao.taobao");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
				DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("tj_top_view"), "click_fl");
			} else {
				Intent intent = new Intent("com.lf.coupon");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(new ComponentName(mContext,
						"com.lf.coupon.activity.FunctionSettingActivity"));
				mContext.startActivity(intent);
			}
		} catch (Exception e1) {
		} 
		refreshView(STATUE_NORMAL);
		DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("tj_top_view"), "click");
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (curStatue != STATUE_NORMAL) {
			return false;
		}

		// e1 is the down event, so the new position is the start plus the total displacement. For
		// example, curX 100 with the finger moving from raw x 300 to 450 gives x = 250. The value
		// is then clamped to [0, width] and [-height/2, height/2].
		mLayoutParams.x = curX + (int) (e2.getRawX() - e1.getRawX());
		mLayoutParams.y = curY + (int) (e2.getRawY() - e1.getRawY());

		// 控制设定的范围
		if (mLayoutParams.x < 0) {
			mLayoutParams.x = 0;
		}
		if (mLayoutParams.x > scrollXOffset) {
			mLayoutParams.x = scrollXOffset;
		}
		if (mLayoutParams.y < -scrollYOffset) {	
			mLayoutParams.y = -scrollYOffset;
		}
		if (mLayoutParams.y > scrollYOffset) {
			mLayoutParams.y = scrollYOffset;
		}

		mWindowManager.updateViewLayout(mView, getLayoutParams());

		lastRawX = curRawX;
		lastRawY = curRawY;
		lastEventTime = curEventTime;
		curRawX = e2.getRawX();
		curRawY = e2.getRawY();
		curEventTime = e2.getEventTime();

		return false;
	}
 
	/**
	 * Every caller runs after createView, so the params already exist and this returns them; the
	 * defaults below apply only if no params were built yet.
	 */
	private WindowManager.LayoutParams getLayoutParams( ) {
		if (mLayoutParams == null) {
			mLayoutParams = new WindowManager.LayoutParams();
			mLayoutParams.format = PixelFormat.RGBA_8888;
			mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			mLayoutParams.gravity = Gravity.NO_GRAVITY;
			mLayoutParams.x = showX;
			mLayoutParams.y = showY;
		}
		return mLayoutParams;
	}
}
