/*
 * Switches a screen between loading, failed, no-network and loaded states by toggling three state
 * views found by fixed ids and a list of registered content views. Views are looked up through the
 * bound Activity or Fragment, so bindUI must come before any state call, and after onDestroy each
 * state call does nothing. Content views are hidden with INVISIBLE rather than GONE, so they keep
 * their layout space while a state view shows.
 */
package com.lf.view.tools;

import android.app.Activity;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;

import com.my.app.R;

import java.util.ArrayList;

/**
 * 加载Helper。帮助加载成功，加载失败的ui切换。
 */
public class UILoadHelper implements UILoadInterface {
    /**
     * Views shown only in the loaded state; a view added twice is toggled and animated twice.
     */
    ArrayList<View> mContentViews = new ArrayList<View>();

    /**
     * Holds an Activity or a Fragment; null before bindUI and after onDestroy.
     */
    Object mUI;

    public void bindUI(Fragment f){
        mUI=f;
    }

    public void bindUI(Activity act){
        mUI=act;
    }

    public void addContentView(View v)
    {
        mContentViews.add(v);
    }

    public void onLoading() {
        // Only load_loading is checked, so a layout holding it must also hold load_failed and
        // load_no_network; with no bound UI or no such view the call is a no-op.
        if (findViewById(R.id.load_loading) == null) {
            return;
        }
        findViewById(R.id.load_failed).setVisibility(View.GONE);
        findViewById(R.id.load_no_network).setVisibility(View.GONE);
        findViewById(R.id.load_loading).setVisibility(View.VISIBLE);
        for (View v : mContentViews) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    public void onLoadSuccess() {
        if (findViewById(R.id.load_loading) == null) {
            return;
        }
        findViewById(R.id.load_failed).setVisibility(View.GONE);
        findViewById(R.id.load_no_network).setVisibility(View.GONE);
        findViewById(R.id.load_loading).setVisibility(View.GONE);
        for (View v : mContentViews) {
            v.setVisibility(View.VISIBLE);
            // Fades each content view from transparent to opaque over 800 ms; fill-after keeps the
            // final alpha once the animation ends.
            AnimationSet set = new AnimationSet(false);
            AlphaAnimation am = new AlphaAnimation(0, 1);
            am.setDuration(800);
            am.setFillAfter(true);
            set.addAnimation(am);
            v.startAnimation(set);
        }
    }

    public void onLoadFailed() {
        if (findViewById(R.id.load_loading) == null) {
            return;
        }
        findViewById(R.id.load_failed).setVisibility(View.VISIBLE);
        findViewById(R.id.load_no_network).setVisibility(View.GONE);
        findViewById(R.id.load_loading).setVisibility(View.GONE);
        for (View v : mContentViews) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    public void onNoNetWork() {
        if (findViewById(R.id.load_loading) == null) {
            return;
        }
        findViewById(R.id.load_failed).setVisibility(View.GONE);
        findViewById(R.id.load_no_network).setVisibility(View.VISIBLE);
        findViewById(R.id.load_loading).setVisibility(View.GONE);
        for (View v : mContentViews) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    private View findViewById(int id){
        if (mUI==null){
            return null;
        }
        View v=null;
        if (mUI instanceof Activity){
            v=((Activity)mUI).findViewById(id);
        }else if (mUI instanceof Fragment){
            // A Fragment's root is null before its view is created or after it is destroyed, so
            // state calls then do nothing.
            View root=((Fragment)mUI).getView();
            v=root==null?null:root.findViewById(id);
        }
        return v;
    }

    public void onDestroy() {
        // Later state calls return early, because findViewById yields null once mUI is cleared.
        mContentViews.clear();
        mUI=null;
    }

    @Override
    public void beforeLoad() {
    }

}
