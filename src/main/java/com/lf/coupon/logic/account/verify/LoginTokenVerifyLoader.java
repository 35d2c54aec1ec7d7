/*
 * Asks the server to verify the login token carried by the shared cookie file and, on success,
 * captures the phone number from the reply. It is built like UserAuthorityLoader. The refresh
 * setting is None, the request carries appKey, common parameters and the cookie file, and the
 * listener is returned for callbacks. parse fills mPhone, which getPhone exposes, and getPhone
 * returns null until a successful parse.
 */
package com.lf.coupon.logic.account.verify;

import android.content.Context;
import android.util.Log;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetCallbackLoader;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.logic.data.LocalConsts;

import java.io.File;

import org.json.JSONObject;

public class LoginTokenVerifyLoader extends NetCallbackLoader {

    private Context mContext;
    private String mPhone;
    private BaseCallBackLoader.LoaderListener mLoaderListener;

    public LoginTokenVerifyLoader(Context context, BaseCallBackLoader.LoaderListener loaderListener) {
        super(context);
        // Kept as passed, unlike the refresh bean, which gets the application context.
        // initDownloadTask uses it for the common parameters.
        mContext = context;
        mLoaderListener = loaderListener;

        NetRefreshBean netRefreshBean = new NetRefreshBean(NetEnumRefreshTime.None);
        netRefreshBean.setContext(context.getApplicationContext());
        setRefreshTime(netRefreshBean);
    }


    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST + "/taobao/account/loginTokenVerify";
        downloadCheckTask.addParams("appKey", App.string("app_key"));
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
    public String parse(String msg, Object... objects) {
        String jsonStr = msg;
        Log.i("ccc", "jsonStr  " + jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // On "ok" this returns "OK", and otherwise the server's "message". Any exception,
            // including a missing key, is swallowed and null is returned, so null marks a parse
            // failure rather than a server message.
            if ("ok".equals(jsonObject.getString("status"))) {
                // "data" is read as a string and parsed again. This works both when data is a
                // nested object, which getString turns into its JSON text, and when it is a
                // JSON-encoded string.
                String data = jsonObject.getString("data");
                mPhone = new JSONObject(data).getString("phone");
                return "OK";
            } else {
                return jsonObject.getString("message");
            }
        } catch (Exception e) {
        }
        return null;
    }

    public String getPhone() {
        return mPhone;
    }
}
