/*
 * Singleton loader that fetches special_id and relation_id from the same endpoint as
 * SpecialIdCallBackLoader and stores any non-empty values on the current User. It has no listener
 * of its own. Its parse also skips the status check.
 */
package com.lf.coupon.logic.account;

import android.content.Context;
import android.text.TextUtils;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.logic.data.LocalConsts;
import com.my.m.user.UserManager;

import java.io.File;

import org.json.JSONObject;

public class SpecialIdLoader extends NetLoader {
    private static SpecialIdLoader mSpecialIdLoader;
    private Context mContext;

    /**
     * The instance is built on the first call. Contexts passed to later calls are ignored.
     */
    public static SpecialIdLoader getInstance(Context context){
        if (mSpecialIdLoader == null){
            mSpecialIdLoader = new SpecialIdLoader(context);
        }
        return mSpecialIdLoader;
    }

    private SpecialIdLoader(Context context) {
        super(context);
        // The application context is kept so that the long-lived singleton does not keep the
        // caller's context.
        mContext = context.getApplicationContext();
        NetRefreshBean refreshBean = new NetRefreshBean(NetEnumRefreshTime.None);
        refreshBean.setContext(mContext);
        setRefreshTime(refreshBean);
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadTask = new DownloadCheckTask();
        downloadTask.mIsSimple = true;
        downloadTask.mUrl = LocalConsts.HOST + "/taobao/pdum/get";
        downloadTask.addParams("appKey", App.string("app_key"));
        LoadUtils.addUniversalParam(mContext, downloadTask);
        downloadTask.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        downloadTask.cookieStatus = 2;
        return downloadTask;
    }

    @Override
    public String parse(String s, Object... objects) {

        try {
            JSONObject jsonObject = new JSONObject(s);
            // status is not read. A reply with any status that still carries a data string holding
            // special_id and relation_id is applied.
            String data = jsonObject.getString("data");
            JSONObject obj = new JSONObject(data);
            String specialId = obj.getString("special_id");
            // Empty ids are skipped, so a blank reply value does not erase a stored one.
            if (!TextUtils.isEmpty(specialId)){
                UserManager.getInstance(mContext).getUser().setSpecial_id(specialId);
            }
            String relationId = obj.getString("relation_id");
            if (!TextUtils.isEmpty(relationId)){
                UserManager.getInstance(mContext).getUser().setRelation_id(relationId);
            }
            return "OK";
        } catch (Exception e) {
        }
        return null;
    }
}
