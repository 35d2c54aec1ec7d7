/*
 * Requests a phone-number change at userPhoneUpd.json and, on success, stores the returned user
 * through UserManager. The listener given to the constructor is handed back by getLoaderListener.
 * The constructor also sets the refresh time to NetEnumRefreshTime.None. phoneLoad sends the phone
 * and, when present, the token as obtain. parse turns the reply into OK, the server message or
 * exception text, and on failure can pass the server's error field back to the caller.
 */
package com.my.m.user;

import android.content.Context;
import android.util.Log;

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

public class ChangePhoneCallBackLoader extends NetCallbackLoader {
    private BaseCallBackLoader.LoaderListener mLoaderListener;
    public ChangePhoneCallBackLoader(Context pContext, BaseCallBackLoader.LoaderListener l) {
        super(pContext);
        mLoaderListener = l;

        // The refresh bean receives the application context rather than pContext itself.
        NetRefreshBean lRefresh = new NetRefreshBean(NetEnumRefreshTime.None);
        lRefresh.setContext(pContext.getApplicationContext());
        this.setRefreshTime(lRefresh);
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask lTask = new DownloadCheckTask();
        lTask.mIsSimple = true;
        lTask.mUrl = Consts.getHost(getContext()) + "/userPhoneUpd.json";
        lTask.cookiePath = getContext().getFilesDir() + File.separator + "cookie";
        lTask.cookieStatus = 2;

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

        // An empty or null token is left out, so only phone is posted.
        if (verifyToken != null && !"".equals(verifyToken)) {
            lParams.put("obtain", verifyToken);
        }

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }


    @Override
    public String parse(String pData, Object... pReflect) {

        try {
            JSONObject lObj = new JSONObject(pData);
            String lStatus = lObj.getString("status");

            Log.i("ccc", "parse   " + lStatus);

            if ("ok".equals(lStatus)) {
                JSONObject lGood = lObj.getJSONObject("data");

                Gson lGson = new Gson();
                User lUser = lGson.fromJson(lGood.toString(), User.class);
                UserManager.getInstance(getContext()).setUser(lUser);

                return "OK";
            }
            // On a non-ok reply, the error field is written under key error when the first reflect
            // argument is a HashMap. The caller then gets that value beside the returned message.
            if(pReflect != null && pReflect.length > 0 && pReflect[0] != null){
                if(pReflect[0] instanceof HashMap<?, ?>){
                    HashMap<String, String> lTmp = (HashMap<String, String>) pReflect[0];
                    // If the reply lacks an error key, getString throws here. The catch then
                    // returns the exception text instead of the message.
                    lTmp.put("error", lObj.getString("error"));
                }
            }
            return lObj.getString("message");
        } catch (Exception e) {
            Log.i("ccc", "Exception   " + e.toString());
            e.printStackTrace();
            return e.toString();
        }
    }
}
