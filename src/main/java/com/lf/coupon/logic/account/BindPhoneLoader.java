/*
 * Loader for binding a phone number. Callers supply post parameters through addLoadParam, and
 * initDownloadTask copies them onto the bindPhoneTask request. onParse accepts only status "ok"
 * with a "data" object and hands that object to onParseBean. onParseBean writes "phone" onto the
 * User held by the loader and returns it. Unlike the invite-code loader, each caller creates its
 * own instance.
 */
package com.lf.coupon.logic.account;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BeanNetLoader;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.Result;
import com.my.m.user.User;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneLoader extends BeanNetLoader {
    private Context mContext;
    private LoadParam mLoadParam;


    public BindPhoneLoader(Context context, User param) {
        super(context, param);
        this.mContext = context;
    }


    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = AccountTaskUrl.bindPhoneTask(mContext);
        // Without a LoadParam, the request is sent with only the task's built-in parameters.
        if (mLoadParam != null) {
            Map<String, String> postParams = mLoadParam.getPostParams();
            for (Map.Entry<String, String> entry : postParams.entrySet()) {
                task.addPostParams(entry.getKey(), entry.getValue());
            }
        }
        return task;
    }

    public void addLoadParam(LoadParam params) {
        mLoadParam = params;
    }

    @Override
    protected Result<Object> onParse(String jsonString) {
        Result<Object> result = new Result<Object>();
        result.mBean = new ArrayList<Object>();
        try {
            JSONObject jsonobj = new JSONObject(jsonString);
            String status = jsonobj.getString("status");
            if ("ok".equals(status)) {
                // A missing "data" key throws, and the catch turns it into a failure carrying the
                // exception text.
                if (jsonobj.getString("data") != null) {
                    JSONObject dataObj = jsonobj.getJSONObject("data");
                    result.mBean = onParseBean(dataObj);
                    result.mIsSuccess = true;
                } else {
                    result.mIsSuccess = false;
                }
            } else {
                result.mIsSuccess = false;
                result.mMessage = jsonobj.getString("message");
            }
        } catch (Exception e) {
            result.mIsSuccess = false;
            result.mMessage = e.toString();
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Object onParseBean(JSONObject jsonObject) {
        // If get() is null, setPhone throws NullPointerException. This catch does not handle it,
        // so onParse's catch reports a failure.
        User user = (User) get();
        try {
            // A missing "phone" is only printed. The unchanged user is returned and onParse still
            // marks the result successful.
            user.setPhone(jsonObject.getString("phone"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return user;
    }
}
