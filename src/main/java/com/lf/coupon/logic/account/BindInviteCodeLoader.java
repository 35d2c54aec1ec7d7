/*
 * Singleton loader that binds an invite code to the current user. Callers pass the code in a
 * LoadParam through addLoadParam before loading. initDownloadTask copies its post parameters onto
 * the bindInviteCodeTask request. onParse accepts only status "ok" with a "data" object.
 * onParseBean then stores the code on UserManager's user, keeps friend_money for getMoney, and
 * logs a statistics event.
 */
package com.lf.coupon.logic.account;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BeanNetLoader;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.Result;
import com.lf.tools.datacollect.DataCollect;
import com.my.m.user.User;
import com.my.m.user.UserManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindInviteCodeLoader extends BeanNetLoader {
    private Context mContext;
    private static BindInviteCodeLoader mBindInviteCodeLoader;
    private LoadParam mLoadParam;
    /**
     * Holds the last successful friend_money. A failed load leaves the previous value, initially
     * 0.0.
     */
    private double money;

    public static BindInviteCodeLoader getInstance(Context mContext, User user) {
        if (mBindInviteCodeLoader == null) {
            // The application context is kept, so the singleton does not hold an activity. Only
            // the first call's user is used.
            mBindInviteCodeLoader = new BindInviteCodeLoader(mContext.getApplicationContext(), user);
        }
        return mBindInviteCodeLoader;
    }

    private BindInviteCodeLoader(Context context,User user) {
        super(context,user);
        mContext = context;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = AccountTaskUrl.bindInviteCodeTask(mContext);
        // Without a LoadParam, the request goes out with no post parameters and no code.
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
        // Starts as an empty list, so a failed result still carries a non-null bean.
        result.mBean = new ArrayList<Object>();
        try {
            JSONObject jsonobj = new JSONObject(jsonString);
            String status = jsonobj.getString("status");
            if ("ok".equals(status)) {
                // A missing "data" key throws JSONException. The catch below turns that into a
                // failure whose message is the exception text.
                if (jsonobj.getString("data") != null) {
                    JSONObject codeObj=jsonobj.getJSONObject("data");
                    result.mBean = onParseBean(codeObj);
                    result.mIsSuccess = true;
                } else {
                    result.mIsSuccess = false;
                }
            } else {
                result.mIsSuccess = false;
                // A status other than "ok" reports the server's message. If "message" is missing
                // too, the catch supplies the exception text.
                result.mMessage = jsonobj.getString("message");
            }
        } catch (Exception e) {
            result.mIsSuccess = false;
            result.mMessage = e.toString();
            e.printStackTrace();
        }
        return result;
    }

    public double getMoney() {
        return money;
    }

    @Override
    public Object onParseBean(JSONObject jsonObject) {
        User user = (User) get();
        try {
            // Reads "code" from the same LoadParam that was posted. A null mLoadParam or null user
            // throws NullPointerException, which escapes this JSONException catch and reaches
            // onParse's catch as a failure.
            String codeFriend = mLoadParam.getPostParams().get("code");
            UserManager.getInstance().getUser().setFriend_code(codeFriend);
            // If friend_money is missing, the code has already been stored on the user, money
            // keeps its old value, and the result is still marked successful.
            money = jsonObject.getDouble("friend_money");
            DataCollect.getInstance(mContext).addEvent(mContext, App.string("statistics_agent_success"), "success");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns the loader's existing bean, not a newly parsed user.
        return user;
    }
}
