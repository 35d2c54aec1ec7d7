/*
 * Unbinds one linked account at untying.json: a WeChat app, Alipay, a WeChat number or Taobao.
 * Each method posts only an untyingtype naming the field to clear, behind an empty first map.
 * parse stores the user the server returns and yields OK, the server message or exception text.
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

public class UnBindLoader extends NetLoader {
    public UnBindLoader(Context pContext) {
        super(pContext);
    }

    public void wechat() {
        HashMap<String, String> lParams = new HashMap<String, String>();
        // Each method sends exactly one untyingtype value: wechat_app_id, alipay_account,
        // wx_account or taobao_id.
        lParams.put("untyingtype", "wechat_app_id");

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }

    public void alipay() {
        HashMap<String, String> lParams = new HashMap<String, String>();
        lParams.put("untyingtype", "alipay_account");

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }

    public void wechat_num() {
        HashMap<String, String> lParams = new HashMap<String, String>();
        lParams.put("untyingtype", "wx_account");

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }

    public void tb() {
        HashMap<String, String> lParams = new HashMap<String, String>();
        lParams.put("untyingtype", "taobao_id");

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }

    /**
     * On status ok, the data object becomes the stored User and OK is returned. Otherwise message
     * is returned, or the exception text when JSON or a key is missing.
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
        // Same endpoint and cookie settings as UnBindCallBackLoader, without a listener.
        lTask.mUrl = Consts.getHost(getContext()) + "/untying.json";
        lTask.cookiePath = getContext().getFilesDir() + File.separator + "cookie";
        lTask.cookieStatus = 2;

        LoadUtils.addPostUniversalParam(getContext(), lTask);

        lTask.addPostParams("appKey", Consts.getAppKey(getContext()));

        return lTask;
    }

}
