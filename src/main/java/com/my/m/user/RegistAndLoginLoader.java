/*
 * Registers or logs in at userRegisterAndLogin.json using a WeChat id, QQ, a phone, a phone with a
 * verification token, or a guest id kept in preferences. Each method builds one map of fields and
 * passes it to loadWithParams behind an empty first map. parse decodes a successful reply into a
 * User for UserManager and returns OK, or returns the server message or exception text.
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

public class RegistAndLoginLoader extends NetLoader {
    public RegistAndLoginLoader(Context pContext) {
        super(pContext);
    }
    public void wechat(String wx) {
        HashMap<String, String> lParams = new HashMap<String, String>();

        lParams.put("wechat", wx);// 微信号

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }

    public void qq(String qq) {
        HashMap<String, String> lParams = new HashMap<String, String>();

        lParams.put("qq", qq);

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }

    public void phone(String phone, String verifyToken) {
        HashMap<String, String> lParams = new HashMap<String, String>();
        lParams.put("phone", phone);

        // phone sends its token under obtain.
        if (verifyToken != null && !"".equals(verifyToken)) {
            lParams.put("obtain", verifyToken);
        }

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }

    public void verifyToken(String phone, String verifyToken) {
        HashMap<String, String> lParams = new HashMap<String, String>();
        lParams.put("phone", phone);

        if (verifyToken != null && !"".equals(verifyToken)) {
            // This differs from phone only in the key: the token goes out as verifyToken, not
            // obtain.
            lParams.put("verifyToken", verifyToken);
        }

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }

    public void guest() {
        // Reads key guest from the private user preferences. When nothing is stored, the literal
        // string null is posted.
        String g = this.getContext().getSharedPreferences("user", Context.MODE_PRIVATE).getString("guest", "null");
        HashMap<String, String> lParams = new HashMap<String, String>();

        lParams.put("guest", g);

        this.loadWithParams(new HashMap<String, String>(), lParams);

    }


    public void clearLoginPhoneFromLocal() {
    }


    /**
     * Success needs status ok plus a data object mapped onto User. Any other status returns
     * message. A JSON error or a missing key returns the exception text.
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
        lTask.mUrl = Consts.getHost(getContext()) + "/userRegisterAndLogin.json";
        lTask.cookiePath = getContext().getFilesDir() + File.separator + "cookie";
        // Uses cookieStatus 1, like the other login and register loaders.
        lTask.cookieStatus = 1;

        LoadUtils.addPostUniversalParam(getContext(), lTask);

        lTask.addPostParams("appKey", Consts.getAppKey(getContext()));

        return lTask;
    }
}
