/*
 * Plays a video URL full screen on a black background and closes itself when playback completes or
 * when no URL was given.
 */
package com.lf.coupon.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.lf.coupon.view.CustomerVideoView;

/**
 * Plays the goods video given in the extra "vedio_url" full screen; closes when it ends.
 */
public class VideoPreActivity extends Activity {

    private CustomerVideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("vedio_url");
        // A null or empty extra finishes the screen at once and leaves mVideoView null, which is
        // why onDestroy checks it.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xff000000);
        mVideoView = new CustomerVideoView(this);
        // The height wraps the video view, and CENTER gravity places it in the middle of the black
        // root.
        root.addView(mVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        mVideoView.setMediaController(new MediaController(this));
        // Finishing here returns the user to the caller when the video ends, instead of leaving
        // them on a stopped player.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        mVideoView.setVideoURI(Uri.parse(url));
        mVideoView.start();
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            // Releases the player whenever the screen goes away, including when the user leaves
            // before the end.
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }
}
