package com.my.m.user;

import android.content.Context;

import com.lf.coupon.logic.account.VerifyGetLoader;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks the server to send an SMS verification code to a phone: the request of VerifyGetLoader
 * (obtainGet.json) with the phone. Unlike VerifyGetLoader it reads the reply, so a refused phone
 * arrives as a failure with the server's message.
 */
public class VerficationLoader extends VerifyGetLoader {

    public VerficationLoader(Context context) {
        super(context);
    }

    public void getVerfication(String phone) {
        HashMap<String, String> lParams = new HashMap<String, String>();
        lParams.put("phone", phone);

        this.loadWithParams(new HashMap<String, String>(), lParams);
    }

    @Override
    public String parse(String pData, Object... pReflect) {
        try {
            JSONObject lObj = new JSONObject(pData);
            if ("ok".equals(lObj.getString("status"))) {
                return "OK";
            }
            return lObj.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
    }
}
