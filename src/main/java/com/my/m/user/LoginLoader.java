/*
 * Logs in at userLogin.json by WeChat, QQ, Taobao or phone, and replaces the stored user with the
 * one in the reply. Each entry method puts only its own identifying fields into a map and passes
 * it to loadWithParams behind an empty first map. initDownloadTask fixes the endpoint, cookie
 * file, universal POST parameters and appKey. parse decodes the reply and hands the User to
 * UserManager.
 */
package com.my.m.user;

import android.content.Context;

import com.google.gson.Gson;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class LoginLoader extends NetLoader {
    public LoginLoader(Context pContext) {
        super(pContext);
    }
    public void wechat(String wx, String unionid) {
        HashMap<String, String> lParams = new HashMap<String, String>();
        // wx is sent twice, as wechat_app_id and as wechat.
        lParams.put("wechat_app_id", wx);// 微信号
        lParams.put("wechat", wx);// 微信号
        lParams.put("unionid", unionid);

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }

    public void qq(String qq) {
        HashMap<String, String> lParams = new HashMap<String, String>();

        lParams.put("qq", qq);

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }

    public void tb(String taobao_id) {
        HashMap<String, String> lParams = new HashMap<String, String>();

        lParams.put("taobao_id", taobao_id);

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }

    public void phone(String phone, String verifyToken) {
        HashMap<String, String> lParams = new HashMap<String, String>();
        lParams.put("phone", phone);

        // obtain is attached only for a non-empty token.
        if (verifyToken != null && !"".equals(verifyToken)) {
            lParams.put("obtain", verifyToken);
        }

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }

    /**
     * Only status ok with a data object succeeds and returns OK. Otherwise the server message is
     * returned, or the exception text if the JSON or a key is missing.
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

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask lTask = new DownloadCheckTask();
        lTask.mIsSimple = true;
        // Same endpoint and cookie settings as LoginCallBackLoader, but results go through the
        // plain NetLoader path instead of a listener.
        lTask.mUrl = Consts.getHost(getContext()) + "/userLogin.json";
        lTask.cookiePath = getContext().getFilesDir() + File.separator + "cookie";
        lTask.cookieStatus = 1;

        LoadUtils.addPostUniversalParam(getContext(), lTask);

        lTask.addPostParams("appKey", Consts.getAppKey(getContext()));

        return lTask;
    }
}
