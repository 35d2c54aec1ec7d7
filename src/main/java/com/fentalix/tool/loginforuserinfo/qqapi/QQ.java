/*
 * Manages a single Tencent SDK session and a cached copy of the user's profile. The profile is
 * stored as a JSON string in private SharedPreferences. getUserInfo answers from that cache when
 * it can; otherwise loginForInfo opens the SDK login. On success, LoginUiListener.onComplete sets
 * mIsLogined, and doComplete calls getInfo. getInfo then asks the SDK for the profile through a
 * HandlerUIListener. That listener reports to a wrapper that saves the profile before passing it
 * on. The static mTencent and the singleton's stored context are shared by every caller.
 */
package com.fentalix.tool.loginforuserinfo.qqapi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQ
{
    private Context context;
    /**
     * Static and created in the constructor. ready() reads it to decide whether a profile request
     * may be sent.
     */
    private static Tencent mTencent;
    private static QQ mTencentUserInfo;
    /**
     * Set only by LoginUiListener.onComplete, and it gates getOpenId.
     */
    private boolean mIsLogined = false;
    /** 用户信息保存 */
    private final static String QQ_USER_INFO_FILE = "qq_user_info_file";
    private final static String QQ_USER_INFO = "qq_user_info";

    /**
     * The app ID is read from the "qqappid" manifest meta-data as an int, so a value of 12345
     * becomes "12345". If the package lookup throws, appIdStr stays null and null is still passed
     * to createInstance.
     */
    private QQ(Context context)
    {
        this.context = context;
        ApplicationInfo info;
        String appIdStr = null;
        try
        {
            info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            int appInt = info.metaData.getInt("qqappid");
            appIdStr = String.valueOf(appInt);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        Log.d("zzqceshi", "appId-->" + appIdStr);
        mTencent = Tencent.createInstance(
                appIdStr,
                context.getApplicationContext());
    }

    /**
     * The first caller's context is kept for the life of the process. Contexts passed on later
     * calls are ignored here.
     */
    public static QQ getInstance(Context context)
    {
        if (mTencentUserInfo == null)
        {
            mTencentUserInfo = new QQ(context);
        }
        return mTencentUserInfo;
    }

    // 是否登录，如果登录则对应OpenId
    public String getOpenId()
    {
        if (mIsLogined)
            return mTencent.getQQToken().getOpenId();
        else
            return null;
    }

    // 退出登录
    public void logOut()
    {
        mTencent.logout(context);
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(Context context, UserInfoListener listener)
    {
        // A cache hit answers synchronously without touching the network. A JSONException is only
        // printed, and success still receives the partly filled object.
        SharedPreferences shareInfo = context.getSharedPreferences(
                QQ_USER_INFO_FILE, Context.MODE_PRIVATE);
        String str = shareInfo.getString(QQ_USER_INFO, null);
        if (str != null)
        {// 有保存的信息
            QQUserInfo qqUserInfo = new QQUserInfo();
            try
            {
                qqUserInfo.parseJson(new JSONObject(str));
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            listener.success(qqUserInfo);
        } else
        {// 弹出登录框框登录获取信息
            // No saved profile, so the login UI opens. loginForInfo casts the context, so it must
            // be an Activity.
            loginForInfo(listener, context);
        }
    }

    /**
     * 获取登录历史信息
     */
    public QQUserInfo loginedHistory()
    {
        SharedPreferences shareInfo = context.getSharedPreferences(
                QQ_USER_INFO_FILE, Context.MODE_PRIVATE);
        // Same cache lookup as getUserInfo, but it returns null instead of starting a login.
        String str = shareInfo.getString(QQ_USER_INFO, null);
        if (str != null)
        {// 有保存的信息
            QQUserInfo qqUserInfo = new QQUserInfo();
            try
            {
                qqUserInfo.parseJson(new JSONObject(str));
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            return qqUserInfo;
        } else
        {
            return null;
        }
    }

    /**
     * 清除历史登录信息
     */
    public void clearLoginHistory()
    {
        SharedPreferences wechatInfo = context.getSharedPreferences(
                QQ_USER_INFO_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = wechatInfo.edit();
        // Passing null to putString removes the key, so the next getUserInfo call goes through
        // login again.
        editor.putString(QQ_USER_INFO, null);
        editor.commit();
    }

    /**
     * 登录获得用户信息
     */
    public void loginForInfo(UserInfoListener listener, Context context)
    {
        mUserInfoListener = listener;
        // The wrapper saves the profile through the singleton's own context, not the argument,
        // before it forwards success. getInfo and loginUiListener both read this field.
        mUserInfoListener = new UserInfoListener()
        {

            @Override
            public void success(QQUserInfo userInfo)
            {
                saveUserInfo(QQ.this.context, userInfo);
                listener.success(userInfo);
            }

            @Override
            public void error()
            {
                listener.error();
            }

            @Override
            public void cancel()
            {
                listener.cancel();
            }
        };
        // Scope "all" is requested. The result arrives in loginUiListener, not in the caller's
        // listener.
        mTencent.login((Activity) context, "all", loginUiListener);
    }

    /**
     * Login errors and cancels are logged and forwarded to the caller's listener.
     * doComplete runs only after onComplete has set mIsLogined.
     */
    LoginUiListener loginUiListener = new LoginUiListener()
    {
        protected void doComplete(JSONObject values)
        {
            Log.i("ceshi", "登陆结束：" + values.toString());
            super.doComplete(values);
            // Runs after super.doComplete. The profile request only goes out once onComplete has
            // accepted the response.
            getInfo();
        };

        @Override
        public void onError(UiError e)
        {
            Log.i("ceshi", "登陆出错：" + e.errorMessage);
            super.onError(e);
            // The field is set only by loginForInfo, so a login started elsewhere may have no
            // listener.
            if (mUserInfoListener != null)
                mUserInfoListener.error();
        }

        @Override
        public void onCancel()
        {
            super.onCancel();
            if (mUserInfoListener != null)
                mUserInfoListener.cancel();
        }
    };

    private UserInfoListener mUserInfoListener;

    public interface UserInfoListener
    {
        public void success(QQUserInfo userInfo);

        public void error();

        public void cancel();
    }

    /**
     * 登录
     */
    private void login()
    {
        // Opens the login UI only when the SDK reports no valid session.
        if (!mTencent.isSessionValid())
        {
            mTencent.login((Activity) context, "all", loginUiListener);
        }
    }

    /**
     * 登录成功后获取信息
     */
    private void getInfo()
    {
        // If ready() fails, nothing is requested and the caller's listener is never called.
        if (ready(context))
        {
            UserInfo info = new UserInfo(context, mTencent.getQQToken());
            // mUserInfoListener is the saving wrapper, so a profile fetched here is also written
            // to the cache.
            info.getUserInfo(new HandlerUIListener(context,
                    "get_simple_userinfo", mUserInfoListener));
        }
    }

    /**
     * 判断是否登录获取到OpenId
     */
    private static boolean ready(Context context)
    {
        if (mTencent == null)
        {
            return false;
        }
        // Both a valid session and a non-null open ID from the token are required.
        boolean ready = mTencent.isSessionValid()
                && mTencent.getQQToken().getOpenId() != null;
        if (!ready)
            Log.d("zzqceshi", "login and get openId first, please!");
        return ready;
    }

    private class LoginUiListener implements IUiListener
    {
        @Override
        public void onComplete(Object response)
        {
            // A null response or an empty JSON object counts as a failed login: mIsLogined is
            // cleared, doComplete is skipped, and no listener is told.
            if (null == response)
            {
                Log.d("zzqceshi", "登录失败");
                mIsLogined = false;
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0)
            {
                Log.d("zzqceshi", "登录失败");
                mIsLogined = false;
                return;
            }
            Log.d("zzqceshi", "登录成功");
            mIsLogined = true;
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values)
        {

        }

        @Override
        public void onError(UiError error)
        {

        }

        @Override
        public void onCancel()
        {

        }
    }

    /**
     * 保存用户信息
     */
    public void saveUserInfo(Context context, QQUserInfo userInfo)
    {
        SharedPreferences wechatInfo = context.getSharedPreferences(
                QQ_USER_INFO_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = wechatInfo.edit();
        // getUserInfo and loginedHistory parse this string back with new JSONObject, so toString
        // must produce JSON text. commit writes synchronously.
        editor.putString(QQ_USER_INFO, userInfo.toString());
        Log.i("user", "qq_user_info:" + userInfo.toString());
        editor.commit();
    }

}
