/*
 * Ties one record to the content views of an Activity. The onCreate overloads register a broadcast
 * receiver for the loaders' actions, and each broadcast either marks the load failed or fetches
 * the record by id and shows it. Every overload ends in the Activity-plus-list form, which binds
 * the UI, stores the detail loader, adds the views and registers the receiver. An operate loader
 * therefore has to be set before that step for its action to be heard.
 */
package com.lf.view.tools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lf.controler.tools.download.helper.OperateLoader;

import java.util.ArrayList;

/**
 * 在simple中，view data 一对一
 */
public class UILoadSimpleHelper<T> extends UILoadHelper {
    DetailLoader<T> mDetailLoader;

    OperateLoader<T> mOperateLoader;
    T mData;
    Uri mUri;

    public void onCreate(Activity act,View view,DetailLoader<T> loader){

        ArrayList<View> al=new ArrayList<>();
        al.add(view);
        onCreate(act,al,loader);
    }

    public void onCreate(Activity act,ArrayList<View> views,DetailLoader<T> loader){
        bindUI(act);
        setDetailLoader(loader);
        for (View v : views) {
            addContentView(v);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(loader.getAction());
        if (getOperateLoader()!=null){
            filter.addAction(getOperateLoader().getAction());
        }
        getContext().registerReceiver(mReceiver, filter);
    }

    public void onCreate(Activity act,View view,DetailLoader<T> loader,OperateLoader<T> loader2){
        setOperateLoader(loader2);
        ArrayList<View> al=new ArrayList<>();
        al.add(view);
        onCreate(act,al,loader);
    }

    public void onCreate(Activity act,ArrayList<View> views,DetailLoader<T> loader,OperateLoader<T> loader2){
        setOperateLoader(loader2);
        onCreate(act,views,loader);
    }

    public void setDetailLoader(DetailLoader<T> loader){
        mDetailLoader=loader;
    }

    public void setOperateLoader(OperateLoader<T> loader){
        mOperateLoader=loader;
    }

    public void onDestroy(){
        // Unregistering must come before super.onDestroy, because getContext reads mUI, which the
        // base call clears.
        getContext().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private Context getContext() {
        if (mUI==null){
            return null;
        }
        if (mUI instanceof Activity){
            return (Activity)mUI;
        }else if (mUI instanceof Fragment){
            return ((Fragment)mUI).getContext();
        }
        return null;
    }

    public DetailLoader<T> getDetailLoader() {
        return mDetailLoader;
    }

    public OperateLoader<T> getOperateLoader(){
        return mOperateLoader;
    }

    @Override
    public void onLoadSuccess() {
        // Each view is filled from mData through Bean2View before the base call makes the views
        // visible and fades them in.
        for (View v:mContentViews){
            Bean2View.show(getContext(), mData, v);
        }
        super.onLoadSuccess();
    }

    public T getData() {
        return mData;
    }

    public T getData(String id){
        return getDetailLoader().getData(id);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing or false baseloader_status extra counts as failure, so the record is
            // looked up only on a reported success.
            if (!intent.getBooleanExtra("baseloader_status", false)) {
                onLoadFailed();
                return;
            }
            // The record is read from the detail loader by the goods_id extra, whichever loader
            // sent the broadcast; a null result is shown as a failure.
            mData =getDetailLoader().getData(intent.getStringExtra("goods_id"));
            if (mData != null) {
                onLoadSuccess();;

            } else {
                onLoadFailed();
            }
        }
    };
}
