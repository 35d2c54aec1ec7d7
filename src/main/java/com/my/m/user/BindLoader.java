/*
 * Posts account-binding requests to the user host's userBind.json and replaces the current user
 * with the one the server returns. Each public method fills one map with a single service's
 * fields: a WeChat app, a WeChat number, Alipay, QQ, Taobao or a phone. It adds status true when
 * add is set and false otherwise. The map then goes to loadWithParams behind an empty first map.
 * parse reads the reply and, on success, passes the decoded User to UserManager.setUser. The
 * result is the string OK, the server's message, or exception text.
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

public class BindLoader extends NetLoader {
    public BindLoader(Context pContext) {
        super(pContext);
    }
    public void wechat(String wx, String unionid, String wx_nick, boolean add) {
        HashMap<String, String> lParams = new HashMap<String, String>();
        // The same wx value goes out under both wechat_app_id and wechat.
        lParams.put("wechat_app_id", wx);// 微信号
        lParams.put("wechat", wx);// 微信号
        lParams.put("unionid", unionid);
        lParams.put("nick", wx_nick);// 微信昵称
        if (add) {
            lParams.put("status", "true");
        } else {
            lParams.put("status", "false");
        }

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }

    public void wechatNum(String wx, boolean add) {
        HashMap<String, String> lParams = new HashMap<String, String>();
        lParams.put("wx_account", wx);// 微信号
        if (add) {
            lParams.put("status", "true");
        } else {
            lParams.put("status", "false");
        }

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }

    public void alipayNum(String alipay_account, String alipay_name, boolean add) {
        HashMap<String, String> lParams = new HashMap<String, String>();

        lParams.put("alipay_account", alipay_account);
        lParams.put("alipay_name", alipay_name);
        if (add) {
            lParams.put("status", "true");
        } else {
            lParams.put("status", "false");
        }

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }

    public void qq(String qq, boolean add) {
        HashMap<String, String> lParams = new HashMap<String, String>();

        lParams.put("qq", qq);
        if (add) {
            lParams.put("status", "true");
        } else {
            lParams.put("status", "false");
        }

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }

    public void tb(String taobao_id, String taobao_nick, boolean add) {
        HashMap<String, String> lParams = new HashMap<String, String>();

        lParams.put("taobao_id", taobao_id);
        lParams.put("nick", taobao_nick);
        if (add) {
            lParams.put("status", "true");
        } else {
            lParams.put("status", "false");
        }

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }

    public void phone(String phone, String verifyToken, boolean add) {
        HashMap<String, String> lParams = new HashMap<String, String>();
        lParams.put("phone", phone);

        // obtain is added only for a non-null, non-empty token. A call without one sends just
        // phone and status.
        if (verifyToken != null && !"".equals(verifyToken)) {
            lParams.put("obtain", verifyToken);
        }
        if (add) {
            lParams.put("status", "true");
        } else {
            lParams.put("status", "false");
        }

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }

    /**
     * Success needs status ok and a data object that Gson maps onto User. Any other status returns
     * the message field. Malformed JSON or a missing key is caught, and the exception text comes
     * back instead. So only the exact string OK marks success.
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
        // With no host set, Consts.getHost yields the app_absolute_host resource plus /account.
        lTask.mUrl = Consts.getHost(getContext()) + "/userBind.json";
        // Shares the cookie file in the app's files directory with the other user loaders.
        lTask.cookiePath = getContext().getFilesDir() + File.separator + "cookie";
        lTask.cookieStatus = 2;

        // Universal POST parameters go in first, then appKey from Consts, on every request this
        // task sends.
        LoadUtils.addPostUniversalParam(getContext(), lTask);

        lTask.addPostParams("appKey", Consts.getAppKey(getContext()));

        return lTask;
    }
}
