/*
 * Shows one untitled dialog holding a progress bar and fills the bar on the main thread in steps
 * of 10 every 100 ms until it reaches 100. The handler, the runnable, num and mWaitDialog are
 * shared state: show replaces any dialog still showing, resets num and starts the posting chain,
 * and the runnable reposts itself only while that dialog is showing. Cancelling, either through
 * the dialog or through cancel, removes pending posts and clears mWaitDialog.
 */
package com.lf.view.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lf.base.R;

public class LoadingWaitDialog {

	/**
	 * Bound to the main looper, so the runnable updates the progress bar on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	public Dialog mWaitDialog;
	
	/**
	 * Progress value shared by show and the runnable; it is reset to 0 on each show and stops at
	 * 100.
	 */
	private int num ;
	
	@SuppressLint("InflateParams")
	public void show(Activity activity,
			boolean isCancelable) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.layout_loading_wait_dialog, null);
		mProgress = v.findViewById(R.id.wait_progress);
		final Dialog waitDialog = new Dialog(activity);
		Window dlgWnd = waitDialog.getWindow();
		
		dlgWnd.requestFeature(Window.FEATURE_NO_TITLE);
		dlgWnd.setBackgroundDrawable(new ColorDrawable());//dialog背景
		// 设置布局
		waitDialog.setContentView(v, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The old dialog is dismissed before its reference is overwritten, so it is not left on
		// screen where this object can no longer cancel it.
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}
		mWaitDialog = waitDialog;
		
		num = 0;
		// Removing a tick left from an earlier show keeps a single posting chain, so num does not
		// rise twice as fast.
		mHandler.removeCallbacks(mRunable);
		beginProgress();
		
		waitDialog.setCancelable(isCancelable);
		waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (mWaitDialog != null) {
					mWaitDialog = null;
					stopProgress();
				}
			}
		});
		waitDialog.show();
	}
	
	private void stopProgress(){
		try {
			mHandler.removeCallbacks(mRunable);
		} catch (Exception e) {
		}
	}

	private ProgressBar mProgress;
	
	// 每100ms进度加10,直到100
	Runnable  mRunable = new Runnable() {
		
		@Override
		public void run() {
			// Trace: num goes 10, 20 … 90 and reposts each time; at 100 it stops reposting, so the
			// bar is full after ten ticks, about one second.
			if(mWaitDialog !=null && mWaitDialog.isShowing() && mProgress != null){
				num += 10;
				if(num < 100){
					beginProgress();
				}
				mProgress.setProgress(num);
			}
		}
	};

	private void beginProgress() {
		Log.i("ccc", "beginProgress --------  ");
		mHandler.postDelayed(mRunable, 100);
	}

	/**
	 * Callbacks are removed only while the dialog is showing, but the reference is cleared in
	 * either case.
	 */
	public void cancel(Activity activity) {
		if (mWaitDialog != null) {
			
			if(mWaitDialog.isShowing()){
				mHandler.removeCallbacks(mRunable);
				mWaitDialog.cancel();
			}
			mWaitDialog = null;
		}
	}
	public boolean isShowing(Activity activity) {
		if(mWaitDialog!=null){
			return mWaitDialog.isShowing();
		}
		return false;
	}
}
