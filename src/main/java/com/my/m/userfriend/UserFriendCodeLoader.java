/*
 * A singleton network loader that fetches the current user's code from the app host's
 * userCode.json. The request carries the universal parameters, the app key, the logged-in user's
 * id and a cookie file in the app's files directory. parse stores the code taken from the
 * response, and getCode hands it out. release clears both the code and the shared instance.
 */
package com.my.m.userfriend;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.my.m.R;
import com.my.m.user.UserManager;

import java.io.File;

import org.json.JSONObject;

public class UserFriendCodeLoader extends NetLoader {
    private static UserFriendCodeLoader mInstance;

    /**
     * Created lazily from App.mContext on first use. After release() has nulled mInstance, the
     * next call builds a fresh loader.
     */
    public static UserFriendCodeLoader getInstance() {
        if(mInstance==null){
            mInstance=new UserFriendCodeLoader(App.mContext);
        }
        return mInstance;
    }

    private String mCode;

    public UserFriendCodeLoader(Context context) {
        super(context);
    }

    @Override
    public String parse(String source, Object... args) {
        String message="";
        try {
            JSONObject json=new JSONObject(source);
            // A response without "status" makes getString throw, so parse returns the exception
            // text rather than a server message.
            if("ok".equals(json.getString("status"))){
                JSONObject obj=new JSONObject(source);
                // Only a successful response writes mCode. Error replies and failed parsing leave
                // the previous code in place, so getCode may still return an older value or null.
                mCode=obj.getString("message");
                message="OK";
            }else{
                message=json.getString("message");
            }
        } catch (Exception e) {
            message=e.toString();
            e.printStackTrace();
        }
        return message;
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadCheckTask=new DownloadCheckTask();
        downloadCheckTask.mIsSimple=true;
        downloadCheckTask.mUrl=App.mContext.getString(R.string.app_absolute_host)+"/userCode.json";
        LoadUtils.addUniversalParam(App.mContext,downloadCheckTask);
        downloadCheckTask.addParams("appKey",App.string("appkey"));
        // The user id is read when the task is built, so a user must already be available from
        // UserManager at that point.
        downloadCheckTask.addParams("user_id", UserManager.getInstance().getUser().getUser_id());
        downloadCheckTask.cookiePath=App.mContext.getFilesDir()+ File.separator+"cookie";
        downloadCheckTask.cookieStatus= 2;
        return downloadCheckTask;
    }

    public String getCode() {
        return mCode;
    }

    @Override
    public void release() {
        super.release();
        mCode=null;
        mInstance=null;
    }
}
