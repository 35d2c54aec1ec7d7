/*
 * Requests an instant-messaging user signature from the server's getUserSig endpoint and caches it
 * by user id. Each caller constructs its own instance with its own listener, which
 * getLoaderListener hands back to the base loader. parse takes the user id from the request map in
 * params[0] and stores the userSig found inside the response's data field. getUserSig then reads
 * that per-instance cache.
 */
package com.my.m.im;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetCallbackLoader;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class IMUserSigCallBackLoader extends NetCallbackLoader {

    private Context mContext;
    private BaseCallBackLoader.LoaderListener mLoaderListener;
    private HashMap<String, String > userSigMap;

    public IMUserSigCallBackLoader(Context context, BaseCallBackLoader.LoaderListener loaderListener) {
        super(context);
        mContext = context;
        mLoaderListener = loaderListener;
        // The refresh time is set to NetEnumRefreshTime.None, and the bean holds the application
        // context rather than the caller's context.
        NetRefreshBean netRefreshBean = new NetRefreshBean(NetEnumRefreshTime.None);
		netRefreshBean.setContext(context.getApplicationContext());
        setRefreshTime(netRefreshBean);
        // The cache belongs to this instance, so a signature fetched by one instance is not
        // visible through another.
        userSigMap = new HashMap<>();
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        // The host comes from the app_host key through App.string, not from the app_absolute_host
        // resource that the collection loaders use.
        downloadCheckTask.mUrl = App.string("app_host") + "/taobao/tencentIm/getUserSig";
        downloadCheckTask.addParams("appKey", App.string("app_key"));
        //配置相同参数
        LoadUtils.addUniversalParam(mContext, downloadCheckTask);
        downloadCheckTask.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        downloadCheckTask.cookieStatus = 2;
        return downloadCheckTask;
    }


    @Override
    public BaseCallBackLoader.LoaderListener getLoaderListener() {
        return mLoaderListener;
    }


    @Override
    public String parse(String netResult, Object... params) {
        try {
            // The cache key comes from the request's user_id, not from the response, so the
            // signature is stored under whichever id was asked for.
            HashMap<String, String> map = (HashMap<String, String>) params[0];
            //解析数据 返回解析结果  OK 成功  、 其他 为服务端返回的错误信息
            JSONObject jo = new JSONObject(netResult);
            if ("ok".equals(jo.getString("status"))) {
                // data is read as a string and parsed again as its own JSON object to reach
                // userSig.
                String result = jo.getString("data");
                JSONObject obj = new JSONObject(result);
                // A second successful fetch for the same user id replaces the earlier signature.
                userSigMap.put(map.get("user_id"), obj.getString("userSig"));
                return "OK";
            } else {
                return jo.getString("message");
            }
        } catch (Exception ex) {
        }
        // Any parse failure returns null, which differs from the server-message string returned
        // for a non-ok status.
        return null;
    }

    public String getUserSig(String name){
        // This returns null for a user id that has not been fetched successfully.
        return userSigMap.get(name);
    }
}
