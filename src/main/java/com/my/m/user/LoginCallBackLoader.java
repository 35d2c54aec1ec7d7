/*
 * Logs a user in by phone at userLogin.json and stores the returned user through
 * UserManager.setUser. The constructor keeps the listener for getLoaderListener and sets the
 * refresh time to None with the application context. phoneLoad builds the request fields.
 * initDownloadTask adds the universal POST parameters and appKey. parse returns OK, the server
 * message or exception text.
 */
package com.my.m.user;

import android.content.Context;

import com.google.gson.Gson;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetCallbackLoader;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class LoginCallBackLoader extends NetCallbackLoader {
    private BaseCallBackLoader.LoaderListener mLoaderListener;
    public LoginCallBackLoader(Context pContext, BaseCallBackLoader.LoaderListener l) {
        super(pContext);
        mLoaderListener = l;

        NetRefreshBean lRefresh = new NetRefreshBean(NetEnumRefreshTime.None);
        lRefresh.setContext(pContext.getApplicationContext());
        this.setRefreshTime(lRefresh);
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask lTask = new DownloadCheckTask();
        lTask.mIsSimple = true;
        lTask.mUrl = Consts.getHost(getContext()) + "/userLogin.json";
        lTask.cookiePath = getContext().getFilesDir() + File.separator + "cookie";
        // Same cookie file as the other user loaders, but with cookieStatus 1, as in the plain
        // login and register loaders.
        lTask.cookieStatus = 1;

        LoadUtils.addPostUniversalParam(getContext(), lTask);

        lTask.addPostParams("appKey", Consts.getAppKey(getContext()));

        return lTask;
    }

    @Override
    public BaseCallBackLoader.LoaderListener getLoaderListener() {
        return mLoaderListener;
    }

    public void phoneLoad(String phone, String verifyToken) {
        HashMap<String, String> lParams = new HashMap<String, String>();
        lParams.put("phone", phone);

        // The token is sent as obtain only when it is non-null and non-empty.
        if (verifyToken != null && !"".equals(verifyToken)) {
            lParams.put("obtain", verifyToken);
        }

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }


    /**
     * A status of ok with a data object becomes a User and yields OK. Any other status yields the
     * message field. Malformed JSON or a missing key yields the caught exception's text.
     */
    @Override
    public String parse(String pData, Object... pReflect) {

        try {
            JSONObject lObj = new JSONObject(pData);
            if ("ok".equals(lObj.getString("status"))) {
                JSONObject lGood = lObj.getJSONObject("data");

                Gson lGson = new Gson();
                User lUser = lGson.fromJson(lGood.toString(), User.class);
                UserManager.getInstance(getContext()).setUser(lUser);

                return "OK";
            }
            return lObj.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
    }
}
