/*
 * A base activity that restarts from the welcome screen when the application reports status -1.
 * Otherwise it picks a light or dark status bar from the night mode and signals app start to the
 * push agent. setContentView turns an optional toolbar into the action bar with an up button and
 * applies the app font. downAD queues a video download with DownloadManager and registers a
 * CompleteReceiver. isAlive, set in onResume and onPause, lets a completion that arrives while
 * paused be replayed on the next resume. Subclasses hook in through recycleRestart and
 * onVedioDownComplete.
 */
package com.my.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.lf.activity.view.tools.FindCouponBaseActivity;
import com.lf.controler.tools.MyMD5;
import com.lf.coupon.CouponApplication;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.FontHelper;
import com.lf.view.tools.LoadingWaitDialog;
import com.lf.view.tools.QMUIStatusBarHelper;
import com.my.app.R;
import com.umeng.message.PushAgent;

public class BaseActivity extends FindCouponBaseActivity {
    /**
     * True only while the activity is resumed, and read by CompleteReceiver to decide whether to
     * handle a completion now or defer it.
     */
    private boolean isAlive=false;
    /**
     * Set by CompleteReceiver when a download completes while paused, and consumed once in
     * onResume.
     */
    private boolean pendingComplete=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1: the application process was recycled, restart from the welcome screen
        if(((CouponApplication) getApplication()).getAppStatus()==-1){
            recycleRestart();
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            // Returning here skips the status bar and push setup for an activity that is already
            // finishing.
            return;
        }
        if(AppCompatDelegate.getDefaultNightMode()!=AppCompatDelegate.MODE_NIGHT_YES){
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        }else{
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }
        PushAgent.getInstance(this).onAppStart();
        Log.i("ccc","name "+this);
    }
    /**
     * Empty hook that subclasses can override. It runs before the welcome screen is started after
     * the process was recycled.
     */
    public void recycleRestart(){

    }
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Layouts without an R.id.toolbar skip this block, but still get the up button if the
        // theme supplies an action bar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar!=null){
            setSupportActionBar(toolbar);//处理返回键
            try {
                if (android.os.Build.VERSION.SDK_INT > 21) {
                    // The cast assumes the toolbar sits directly in an AppBarLayout. Any other
                    // parent throws, and the empty catch lets the layout load anyway.
                    AppBarLayout appBarLayout = (AppBarLayout) toolbar.getParent();
                    appBarLayout.setTargetElevation(0f);
                }
            }catch (Exception e){

            }

        }
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Runs after super.setContentView, so the views inflated from layoutResID already exist
        // under the content root.
        FontHelper.applyFont(this,findViewById(android.R.id.content), "app_font.ttf");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On API 21 and later this lets an exit transition play before the activity
                    // closes. Older versions simply finish.
                    finishAfterTransition();
                } else {
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 从Uri参数上获取字符，Uri为空时从Intent的extra中获取
     */
    public String getEncoderData(String key){
        // A data Uri takes precedence, and extras are then ignored. For example, a Uri whose query
        // holds id=5 returns "5" for key "id", while a missing parameter gives null.
        if(getIntent().getData()==null){
            if(getIntent().getStringExtra(key)!=null){
                return getIntent().getStringExtra(key);
            }else{
                return null;
            }
        }else{
            return getIntent().getData().getQueryParameter(key);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        isAlive=false;
        DataCollect.getInstance(this).onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isAlive is true only between onResume and onPause. CompleteReceiver defers a download
        // completion outside that window until the next resume.
        isAlive=true;
        if(pendingComplete){
            pendingComplete=false;
            onVedioDownComplete();
            if(mDialog!=null){
                mDialog.cancel(BaseActivity.this);
                Toast.makeText(getApplicationContext(),"下载完成",Toast.LENGTH_SHORT).show();
            }
        }
        DataCollect.getInstance(this).onResume(this);
    }
    public boolean getIsAlive(){
        return isAlive;
    }

    @Override
    protected void onDestroy() {
        if(completeReceiver!=null){
            // The receiver exists only after downAD has run. Unregistering it here keeps it from
            // outliving the activity.
            unregisterReceiver(completeReceiver);
            completeReceiver=null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Only the persistable-state overload is overridden. When the system calls it, the
        // activity finishes before its state is saved.
        finish();
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * The id returned by the latest enqueue. Each downAD call overwrites it, so only the most
     * recent download is tracked.
     */
    private long reference;
    public class CompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A download finishing while paused cancels the dialog and calls
            // onVedioDownComplete on the next resume.
            if(!getIsAlive()){
                if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())){
                    pendingComplete=true;
                }
                return;
            }
            String action=intent.getAction();
            if(action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
                onVedioDownComplete();
                if(mDialog!=null){
                    mDialog.cancel(BaseActivity.this);
                    Toast.makeText(getApplicationContext(),"下载完成",Toast.LENGTH_SHORT).show();
                }

            }
            if(action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)){
                // Clicking the download notification removes the download with id reference from
                // DownloadManager, which also cancels or deletes it.
                DownloadManager dm = (DownloadManager) getBaseContext().getSystemService(Context.DOWNLOAD_SERVICE);
                long[] references = { reference };
                dm.remove(references);
                return;
            }
        }
    }

    /**
     * Empty hook that subclasses override. It is called when a download completes, either
     * immediately or on the next onResume.
     */
    public void onVedioDownComplete(){

    }

    public void downAD(String downAD){
        // Shows the waiting dialog by default.
        downAD(downAD,true);
    }
    private LoadingWaitDialog mDialog;
    public void downAD(String downAD,boolean showDialog){
        DownloadManager dm = (DownloadManager)getBaseContext().getSystemService(DOWNLOAD_SERVICE);
        // Reset on every call, so a download started with showDialog false leaves no dialog for
        // completion handling to cancel.
        mDialog=null;
        if(showDialog){
            mDialog=new LoadingWaitDialog();
            mDialog.show(BaseActivity.this,true);
            Toast.makeText(getApplicationContext(),"开始下载...",Toast.LENGTH_SHORT).show();
        }
        Uri uri = Uri.parse(downAD);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("视频下载");
        request.setDescription("正在下载");
        /**
         * 保存在本地的文件名由下载地址的md5截取生成
         */
        String url = MyMD5.generator(downAD);
        String fileName;
        if(url.length()>10){
            // The local name is a slice of the URL's hash. If MyMD5 returns 32 characters, this
            // drops the first six and the last one, leaving 25. The file is saved as that name
            // plus ".mp4" in the public Music directory.
            fileName=url.substring(6, url.length()-1);
        }else{
            fileName=url;
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, fileName+ ".mp4");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // This second call replaces the first setting, so the notification shows while downloading
        // and remains after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
//开始下载
        reference = dm.enqueue(request);

//注册广播接收者，监听下载状态
        if(completeReceiver!=null){
            // Any receiver from an earlier downAD call is removed first, so at most one
            // CompleteReceiver is registered at a time.
            unregisterReceiver(completeReceiver);
            completeReceiver=null;
        }
        completeReceiver=new CompleteReceiver();
        IntentFilter intentFilter = new IntentFilter();
//注册监听这个广播：
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(completeReceiver, intentFilter);
    }
    /**
     * Null until downAD registers a receiver, and null again after onDestroy unregisters it.
     */
    private CompleteReceiver completeReceiver;
}
