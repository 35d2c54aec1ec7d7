/*
 * Unbinds a WeChat or Taobao account at untying.json and reports through the listener passed to
 * the constructor, which getLoaderListener returns. wechat and tb each post a single untyingtype
 * value. On an ok reply, parse stores the returned user through UserManager and answers OK.
 * Otherwise it answers with the server message or exception text.
 */
package com.my.m.user;

import android.content.Context;

import com.google.gson.Gson;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetCallbackLoader;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class UnBindCallBackLoader extends NetCallbackLoader {

    private BaseCallBackLoader.LoaderListener mLoaderListener;
    public UnBindCallBackLoader(Context pContext, BaseCallBackLoader.LoaderListener l) {
        super(pContext);
        mLoaderListener = l;
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask lTask = new DownloadCheckTask();
        lTask.mIsSimple = true;
        lTask.mUrl = Consts.getHost(getContext()) + "/untying.json";
        lTask.cookiePath = getContext().getFilesDir() + File.separator + "cookie";
        // Uses cookieStatus 2, like the bind and phone-change loaders.
        lTask.cookieStatus = 2;

        LoadUtils.addPostUniversalParam(getContext(), lTask);

        lTask.addPostParams("appKey", Consts.getAppKey(getContext()));

        return lTask;
    }

    @Override
    public BaseCallBackLoader.LoaderListener getLoaderListener() {
        return mLoaderListener;
    }


    public void wechat() {
        HashMap<String, String> lParams = new HashMap<String, String>();
        // Posts untyingtype wechat, whereas UnBindLoader.wechat posts wechat_app_id.
        lParams.put("untyingtype", "wechat");

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }

    public void tb() {
        HashMap<String, String> lParams = new HashMap<String, String>();
        // Taobao uses the same untyingtype, taobao_id, in both unbind loaders.
        lParams.put("untyingtype", "taobao_id");

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }

    /**
     * Success needs status ok and a data object. Failures return message, or the exception text
     * when JSON parsing or a key lookup throws.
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
