/*
 * A singleton paging loader for UserFriend items, requested from the app host's userFriend.json
 * with method "select". The request also carries the universal parameters, the app key string
 * resource and the same cookie file in the files directory that the code loader uses. getAction
 * reports this loader's fixed action name.
 */
package com.my.m.userfriend;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.my.m.R;

import java.io.File;

public class UserFriendListLoader extends FenYeMapLoader2<UserFriend> {
    private static UserFriendListLoader mInstance;

    /**
     * Built lazily from App.mContext the first time it is requested. Every later call returns that
     * same instance.
     */
    public static UserFriendListLoader getInstance() {
        if(mInstance==null){
            mInstance=new UserFriendListLoader(App.mContext);
        }
        return mInstance;
    }

    /**
     * A fixed action string, returned from getAction to identify this loader.
     */
    public static final String ACTION="user_friend_list";
    protected String friend_icon;
    protected String friend_id;
    protected String friend_name;
    public UserFriendListLoader(Context context) {
        super(context);
    }

    /**
     * Builds a new task on each call, so parameters are read at that moment rather than cached.
     */
    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadTask=new DownloadCheckTask();
        downloadTask.mIsSimple=true;
        downloadTask.mUrl=App.mContext.getString(R.string.app_absolute_host)+"/userFriend.json";
        LoadUtils.addUniversalParam(App.mContext,downloadTask);
        downloadTask.cookiePath=App.mContext.getFilesDir()+ File.separator+"cookie";
        downloadTask.cookieStatus= 2;
        /**
         * 添加应用key
         */
        downloadTask.addParams("appKey", App.mContext.getString(R.string.app_key));
        /**
         * 添加方法 select
         */
        downloadTask.addParams("method","select");
        downloadTask.cookiePath=App.mContext.getFilesDir()+ File.separator+"cookie";
        downloadTask.cookieStatus= 2;

        return downloadTask;
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
