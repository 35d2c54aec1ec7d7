/*
 * Callback loader that cancels the current account. cancel() starts a request whose parameters all
 * come from initDownloadTask. parse reduces the JSON reply to a string: "OK" for status "ok",
 * otherwise the server's message or the exception text. The result goes to the LoaderListener
 * passed to the constructor. The request uses the files-dir cookie file and adds the universal
 * parameters as post parameters.
 */
package com.lf.coupon.logic.account;

import android.content.Context;

import com.example.coupon_logic.R;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetCallbackLoader;
import com.lf.coupon.logic.data.LocalConsts;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CancelLoader extends NetCallbackLoader {

    private BaseCallBackLoader.LoaderListener mLoaderListener;

    public CancelLoader(Context context,
                        BaseCallBackLoader.LoaderListener loaderListener) {
        super(context);
        mLoaderListener = loaderListener;
    }

    public void cancel() {
        Map<String, String> posts = new HashMap<String, String>();
        Map<String, String> gets = new HashMap<String, String>();
        // Both maps are empty, so the request carries only what initDownloadTask adds.
        loadWithParams(posts, gets);
    }

    @Override
    public BaseCallBackLoader.LoaderListener getLoaderListener() {
        return mLoaderListener;
    }

    @Override
    public String parse(String resultString, Object... args) {
        // Listeners tell success apart only by comparing with "OK". Any other string is an error
        // text, such as the server message or something like "org.json.JSONException: ...".
        try {
            JSONObject jsonobj = new JSONObject(resultString);
            String status = jsonobj.getString("status");
            if ("ok".equals(status)) {
                return "OK";
            }
            return jsonobj.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/taobao/account/userCancel";
        task.cookiePath = getContext().getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        LoadUtils.addPostUniversalParam(getContext(), task);
        // The appKey here comes from a string resource, unlike the other account tasks, which use
        // App.string("appkey").
        task.addParams("appKey", App.mContext.getString(R.string.app_key));
        return task;
    }
}
