/*
 * Requests the user's special_id and relation_id from the server and writes any non-empty values
 * into the UserManager's current User. TokenManager calls it with the Taobao access token and a
 * pdumtype, then checks the result through the listener. A second request can rely on values that
 * an earlier one stored.
 */
package com.lf.coupon.logic.account;

import android.content.Context;
import android.text.TextUtils;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetCallbackLoader;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.logic.data.LocalConsts;
import com.my.m.user.UserManager;

import java.io.File;

import org.json.JSONObject;

public class SpecialIdCallBackLoader extends NetCallbackLoader {

    private BaseCallBackLoader.LoaderListener mLoaderListener;
    private Context mContext;
    public SpecialIdCallBackLoader(Context context, BaseCallBackLoader.LoaderListener listener) {
        super(context);
        // The caller's context is kept as given, so UserManager and the universal parameters see
        // that same context.
        mContext = context;
        mLoaderListener = listener;
        NetRefreshBean refreshBean = new NetRefreshBean(NetEnumRefreshTime.None);
        refreshBean.setContext(context.getApplicationContext());
        setRefreshTime(refreshBean);
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadTask = new DownloadCheckTask();
        downloadTask.mIsSimple = true;
        // This endpoint is shared with SpecialIdLoader, which builds the same request without a
        // listener.
        downloadTask.mUrl = LocalConsts.HOST + "/taobao/pdum/get";
        downloadTask.addParams("appKey", App.string("app_key"));
        LoadUtils.addUniversalParam(mContext, downloadTask);
        downloadTask.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        downloadTask.cookieStatus = 2;
        return downloadTask;
    }

    @Override
    public BaseCallBackLoader.LoaderListener getLoaderListener() {
        return mLoaderListener;
    }

    @Override
    public String parse(String result, Object... objects) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            // Only a status of "ok" writes anything. Any other status returns the server's message
            // without touching the User.
            if ("ok".equals(jsonObject.getString("status"))) {
                String data = jsonObject.getString("data");
                // data arrives as a string and is parsed a second time as its own JSON object.
                JSONObject obj = new JSONObject(data);
                // getString throws when special_id is absent. In that case relation_id is never
                // read, and parse returns null.
                String specialId = obj.getString("special_id");
                // An empty value does not overwrite an id that was already stored. For example,
                // {"special_id":"","relation_id":"r1"} changes only the relation id.
                if (!TextUtils.isEmpty(specialId)){
                    UserManager.getInstance(mContext).getUser().setSpecial_id(specialId);
                }
                String relationId = obj.getString("relation_id");
                if (!TextUtils.isEmpty(relationId)){
                    UserManager.getInstance(mContext).getUser().setRelation_id(relationId);
                }
                return "OK";
            } else {
                return jsonObject.getString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached only after an exception, so any parse failure returns null rather than a
        // message.
        return null;
    }
}
