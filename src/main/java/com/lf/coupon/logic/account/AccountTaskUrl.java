/*
 * Static factories that build a DownloadCheckTask for each account endpoint under
 * LocalConsts.HOST. Each task is in simple mode and carries codeVersion, appKey and the universal
 * parameters from LoadUtils, plus a cookie file and cookie status. The login task alone uses
 * AppPath's cookie path with status 1. The other tasks use the files-dir "cookie" file with status
 * 2. Callers add their own post parameters to the returned task.
 */
package com.lf.coupon.logic.account;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.coupon.logic.data.AppPath;
import com.lf.coupon.logic.data.LocalConsts;
import com.ut.device.UTDevice;

import java.io.File;

public class AccountTaskUrl {

    /**
     * Login and registration task used by AccountLoader. It is the only task here that also sends
     * the device utdid.
     */
    public static DownloadCheckTask getAccountTask(Context context) {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/taobao/shopUserLogin.json";
        task.cookiePath = AppPath.getCookiePath(context);
        task.cookieStatus = 1;
        // The timestamp is taken when the task is built, so each load needs a freshly built task
        // to send a current value.
        task.addParams("time", "" + System.currentTimeMillis());
        task.addParams("codeVersion", "1");
        task.addParams("appKey", App.string("appkey"));
        task.addParams("utdid", UTDevice.getUtdid(context));
        LoadUtils.addUniversalParam(context, task);
        //必须要带的，添加额外的参数
        return task;
    }


    /**
     * 用途：上传用户资料请求
     */
    public static DownloadCheckTask getUploadUserInfoTask(Context context) {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/taobao/shopUserUpd.json";
        task.addParams("time", "" + System.currentTimeMillis());
        task.addParams("codeVersion", "1");
        task.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(context, task);
        //必须要带的，添加额外的参数
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        return task;
    }


    public static DownloadCheckTask getVerifyTask(Context context) {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        // Unlike the other tasks, this one sends no "time" query parameter. Its timestamp goes in
        // the post body instead.
        task.mUrl = LocalConsts.HOST + "/taobao/obtainGet.json";
        task.addParams("codeVersion", "1");
        task.addParams("appKey", App.string("appkey"));
        String time = "" + System.currentTimeMillis();
        // Posts the millisecond timestamp without its first two characters. A 13-digit value
        // becomes an 11-digit string.
        task.addPostParams("a", time.substring(2, time.length()));
        task.addParams("v", "defaut");
        LoadUtils.addUniversalParam(context, task);
        //必须要带的，添加额外的参数
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        return task;
    }

    /**
     * Used by BindPhoneLoader, which appends the caller's post parameters to it.
     */
    public static DownloadCheckTask bindPhoneTask(Context context) {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/taobao/shopUserPhone.json";
        task.addParams("time", "" + System.currentTimeMillis());
        task.addParams("codeVersion", "1");
        task.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(context, task);
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        return task;
    }

    /**
     * Used by BindInviteCodeLoader. The fixed "method" parameter selects the friendAdd action on
     * the shared userFriend endpoint.
     */
    public static DownloadCheckTask bindInviteCodeTask(Context context) {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/taobao/userFriend.json";
        task.addParams("time", "" + System.currentTimeMillis());
        task.addParams("codeVersion", "1");
        task.addParams("method", "friendAdd");
        task.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(context, task);
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        return task;
    }
}
