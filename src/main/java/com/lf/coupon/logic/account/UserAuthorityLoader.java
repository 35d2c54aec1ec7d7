/*
 * Fetches from the server whether the current user has rights and exposes the answer as a boolean.
 * The constructor stores the listener and sets a NetRefreshBean of type None. initDownloadTask
 * builds the request to the userRights path with the shared cookie file and common parameters.
 * parse reads the JSON reply into mUserAuthority, and getLoaderListener hands the stored listener
 * back to the base loader for callbacks. getUserAuthority returns false until a reply with status
 * "ok" has been parsed.
 */
package com.lf.coupon.logic.account;

import android.content.Context;

import com.example.coupon_logic.R;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetCallbackLoader;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;

import java.io.File;

import org.json.JSONObject;

public class UserAuthorityLoader extends NetCallbackLoader {

    private BaseCallBackLoader.LoaderListener mLoaderListener;
    /**
     * Set only by parse on an "ok" reply. It stays false before the first success and keeps its
     * last value when a later reply fails.
     */
    private boolean mUserAuthority;

    public UserAuthorityLoader(Context context, BaseCallBackLoader.LoaderListener loaderListener) {
        super(context);
        mLoaderListener = loaderListener;

        NetRefreshBean netRefreshBean = new NetRefreshBean(NetEnumRefreshTime.None);
        netRefreshBean.setContext(context.getApplicationContext());
        setRefreshTime(netRefreshBean);
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        // The host is read from the "app_host" string, the same value LocalConsts.HOST holds.
        downloadCheckTask.mUrl = App.string("app_host") + "/taobao/user/userRights";
        // This is the same location AppPath.getCookiePath builds, so these requests share one
        // cookie file.
        downloadCheckTask.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        downloadCheckTask.cookieStatus = 2;
        LoadUtils.addUniversalParam(App.mContext, downloadCheckTask);
        downloadCheckTask.addParams("appKey", App.mContext.getString(R.string.app_key));
        return downloadCheckTask;
    }

    @Override
    public BaseCallBackLoader.LoaderListener getLoaderListener() {
        return mLoaderListener;
    }

    @Override
    public String parse(String msg, Object... objects) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String status = jsonObject.getString("status");

            // Returns "OK" on success and otherwise the server's "message". If the body is not
            // JSON, or lacks "status", "data", "userrights" or "message", it returns the exception
            // text. In each failing case mUserAuthority is left unchanged.
            if ("ok".equals(status)) {
                mUserAuthority = jsonObject.getJSONObject("data").getBoolean("userrights");

                return "OK";
            } else {
                return jsonObject.getString("message");
            }
        } catch (Exception e) {
            return e.toString();
        }
    }

    public boolean getUserAuthority(){
        return mUserAuthority;
    }
}
