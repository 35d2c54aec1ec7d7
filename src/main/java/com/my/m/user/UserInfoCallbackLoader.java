package com.my.m.user;

import android.content.Context;

import com.google.gson.Gson;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetCallbackLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Looks up the account that owns a Taobao id or a phone through userInfo.json, before a bind or a
 * login decides what to do with it. Success means such an account exists; getUserInfo then
 * returns it for the value asked for.
 */
public class UserInfoCallbackLoader extends NetCallbackLoader {

    private BaseCallBackLoader.LoaderListener mLoaderListener;
    private final HashMap<String, User> mUsers = new HashMap<String, User>();

    public UserInfoCallbackLoader(Context pContext, BaseCallBackLoader.LoaderListener l) {
        super(pContext);
        mLoaderListener = l;
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask lTask = new DownloadCheckTask();
        lTask.mIsSimple = true;
        lTask.mUrl = Consts.getHost(getContext()) + "/userInfo.json";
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

    public void taobao(String openId) {
        HashMap<String, String> lParams = new HashMap<String, String>();
        lParams.put("taobao_id", openId);

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }

    void phone(String phone) {
        HashMap<String, String> lParams = new HashMap<String, String>();
        lParams.put("phone", phone);

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }

    /**
     * The account found for the Taobao id or phone, or null when none was found.
     */
    public User getUserInfo(String key) {
        return mUsers.get(key);
    }

    @SuppressWarnings("unchecked")
    @Override
    public String parse(String pData, Object... pReflect) {
        try {
            JSONObject lObj = new JSONObject(pData);
            if ("ok".equals(lObj.getString("status"))) {
                User lUser = new Gson().fromJson(lObj.getJSONObject("data").toString(), User.class);
                Map<String, String> lParams = (Map<String, String>) pReflect[0];
                String lKey = lParams.containsKey("taobao_id") ? lParams.get("taobao_id") : lParams.get("phone");
                mUsers.put(lKey, lUser);
                return "OK";
            }
            return lObj.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
    }
}
