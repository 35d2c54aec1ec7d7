package com.lf.view.tools.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashSet;

/**
 * The welcome screen: it moves on to the next screen once it has been shown for its minimum time
 * and every named load (login, agreement...) has reported done.
 * Not a com.my.ui.BaseActivity: that one restarts this screen while the app status is unset.
 */
public class BaseWelcomeActivity extends AppCompatActivity {
    private int mShortTime;
    private boolean mTimeUp;
    private boolean mGone;
    private final HashSet<String> mProgressNames = new HashSet<>();
    private String mGoToClass;
    private Bundle mExtras;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            mTimeUp = true;
            checkGoToNext();
        }
    };

    /**
     * The minimum time the screen shows, in ms; set before super.onCreate.
     */
    public void setShortTime(int millis) {
        mShortTime = millis;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler.postDelayed(mTimeRunnable, mShortTime);
    }

    /**
     * @param className the screen to open next
     * @param extras    handed on to it
     */
    public void setGoToClass(String className, Bundle extras) {
        mGoToClass = className;
        mExtras = extras;
    }

    /**
     * Holds the move on until loadProgressDone(name).
     */
    public void addLoadProgressName(String name) {
        mProgressNames.add(name);
    }

    /**
     * A name never added is ignored.
     */
    public void loadProgressDone(String name) {
        if (mProgressNames.remove(name)) {
            checkGoToNext();
        }
    }

    private void checkGoToNext() {
        if (mTimeUp && mProgressNames.isEmpty()) {
            goToNext();
        }
    }

    /**
     * Opens the next screen and closes this one, once.
     */
    public void goToNext() {
        if (mGone) {
            return;
        }
        mGone = true;
        mHandler.removeCallbacks(mTimeRunnable);
        Intent intent = new Intent();
        intent.setClassName(this, mGoToClass);
        if (mExtras != null) {
            intent.putExtras(mExtras);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mTimeRunnable);
    }
}
