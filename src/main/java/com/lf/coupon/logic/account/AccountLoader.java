/*
 * Singleton BeanNetLoader for user login and registration. Its task comes from
 * AccountTaskUrl.getAccountTask. onParseBean turns the JSON response into a User with fastjson and
 * stores it in UserManager, but returns the bean the loader already held. release clears both the
 * context and the static instance, so the next getInstance call builds a fresh loader.
 */
package com.lf.coupon.logic.account;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BeanNetLoader;
import com.my.m.user.Consts;
import com.my.m.user.User;
import com.my.m.user.UserManager;

import org.json.JSONObject;

public class AccountLoader extends BeanNetLoader {
    private Context mContext;
    private static AccountLoader mAccountLoader;

    private AccountLoader(Context context, Object keyObj) {
        super(context, keyObj);
        mContext = context;
    }

    /**
     * Only the first call's context and key are used. Later arguments are ignored until release
     * clears the instance.
     */
    public static AccountLoader getInstance(Context mContext, Object keyObj) {
        if (mAccountLoader == null) {
            mAccountLoader = new AccountLoader(mContext, keyObj);
        }
        return mAccountLoader;
    }

    /**
     * Returns null before the two-argument getInstance has run, and again after release.
     */
    public static AccountLoader getInstance() {
        return mAccountLoader;
    }

    @Override
    public String getAction() {
        return new String(Consts.getHost(mContext) + "/userRegisterAndLogin.json");
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return AccountTaskUrl.getAccountTask(mContext);
    }

    public User getUser() {
        return (User) get();
    }

    @Override
    public Object onParseBean(JSONObject jsonObject) {
        Log.i("ccc", "object   " + jsonObject.toString());
        // Read before parsing, so the value returned is the loader's existing bean, not the parsed
        // user. The parsed user only reaches UserManager. A parse failure is printed and
        // swallowed, and the old bean is still returned.
        User user = (User) get();
        try {
            //获取登录信息
            User muser = JSON.parseObject(jsonObject.toString(), User.class);
            UserManager.getInstance(mContext).setUser(muser);
            Log.i("ccc", "JSON.parseObject   " + JSON.toJSONString(muser).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    @Override
    public void release() {
        mContext = null;
        // Clearing the static field is what lets getInstance create a new loader afterwards.
        mAccountLoader = null;
        super.release();
    }
}
