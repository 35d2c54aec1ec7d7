package com.my.m.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.account.AccountTaskUrl;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The signed-in user and the account requests of the app. Each request goes through one of the
 * loaders of this package and its result is broadcast on that loader's action (getLoginAction,
 * getRegistAndLoginAction, getBindAction, ...), with baseloader_status, message and the request
 * parameters; the loaders store the user of a successful reply through setUser.
 * <p>
 * The last signed-in user is kept in the "user" preferences, so getUser() has its data after a
 * restart; isLogin() becomes true only once a login of this process succeeded (autoLogin signs
 * the kept user in again). getUser() is never null: logged out it is an empty User.
 */
public class UserManager {

    private static final String PREFS = "user";
    private static final String KEY_USER = "user_info";
    private static final String ACTION_LOGOUT = "com.my.m.user.ACTION_LOGOUT";
    private static final String ACTION_USER_INFO = "com.my.m.user.ACTION_USER_INFO";

    private static UserManager mInstance;

    private final Context mContext;
    private User mUser;
    private boolean mIsLogin;
    private User mPlatformAuthUser;
    private String mInviteCode;
    private final HashMap<String, User> mUsersByPhone = new HashMap<String, User>();

    private final LoginLoader mLoginLoader;
    private final RegistLoader mRegistLoader;
    private final RegistAndLoginLoader mRegistAndLoginLoader;
    private final BindLoader mBindLoader;
    private final UnBindLoader mUnBindLoader;
    private final UpdateUserLoader mUpdateUserLoader;

    public static UserManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UserManager(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Works before any getInstance(Context): it falls back to the application context.
     */
    public static UserManager getInstance() {
        return getInstance(App.mContext);
    }

    /**
     * Opens the app's login screen.
     */
    public static void login(Context context) {
        try {
            Intent intent = new Intent(context, Class.forName("com.lf.coupon.activity.OldUserLoginActivity"));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private UserManager(Context context) {
        mContext = context;
        mLoginLoader = new LoginLoader(context);
        mRegistLoader = new RegistLoader(context);
        mRegistAndLoginLoader = new RegistAndLoginLoader(context);
        mBindLoader = new BindLoader(context);
        mUnBindLoader = new UnBindLoader(context);
        mUpdateUserLoader = new UpdateUserLoader(context);
        mUser = readUser();
    }

    // ---- the user

    public User getUser() {
        return mUser;
    }

    /**
     * Called by the loaders with the user of a successful reply: it becomes the signed-in user
     * and is kept for the next start.
     */
    public void setUser(User user) {
        mUser = user == null ? new User() : user;
        mIsLogin = !TextUtils.isEmpty(mUser.getUser_id());
        mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_USER, new Gson().toJson(mUser)).apply();
    }

    public boolean isLogin() {
        return mIsLogin;
    }

    private User readUser() {
        String json = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_USER, null);
        if (json != null) {
            try {
                User user = new Gson().fromJson(json, User.class);
                if (user != null) {
                    return user;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new User();
    }

    /**
     * Signs the kept user in again with the first account it has (WeChat, QQ, Taobao, phone).
     * Returns true only when a login request is under way, whose result then arrives on
     * getLoginAction(); false when already signed in or no user is kept.
     */
    public boolean autoLogin() {
        if (mIsLogin) {
            return false;
        }
        if (mLoginLoader.getLoadingStaus() == NetLoader.EnumLoadingStatus.Loading) {
            return true;
        }
        User user = mUser;
        if (!TextUtils.isEmpty(user.getWechat())) {
            mLoginLoader.wechat(user.getWechat(), user.getUnionid());
        } else if (!TextUtils.isEmpty(user.getQq())) {
            mLoginLoader.qq(user.getQq());
        } else if (!TextUtils.isEmpty(user.getTaobao_id())) {
            mLoginLoader.tb(user.getTaobao_id());
        } else if (!TextUtils.isEmpty(user.getPhone())) {
            mLoginLoader.phone(user.getPhone(), null);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Forgets the user and the session cookie, then broadcasts getActionLogout().
     */
    public void logout() {
        mUser = new User();
        mIsLogin = false;
        mUsersByPhone.clear();
        mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_USER).apply();
        new File(mContext.getFilesDir(), "cookie").delete();
        Intent intent = new Intent(ACTION_LOGOUT);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    // ---- login and register

    public void loginByWechat(String wx, String unionid) {
        mLoginLoader.wechat(wx, unionid);
    }

    public void loginByQQ(String qq) {
        mLoginLoader.qq(qq);
    }

    public void loginByTB(String taobaoId) {
        mLoginLoader.tb(taobaoId);
    }

    public void loginByPhone(String phone, String verifyToken) {
        mLoginLoader.phone(phone, verifyToken);
    }

    public void registAndLoginByVerifyToken(String phone, String verifyToken) {
        mRegistAndLoginLoader.verifyToken(phone, verifyToken);
    }

    /**
     * Called when a login falls back to registering with the given account kind ("phone"). The
     * register-and-login requests register a new account by themselves and nothing reads a
     * result of this, so there is nothing to ask or keep.
     */
    public void canRegist(String type) {
    }

    // ---- bind and unbind

    public void bindWechat(String wx, String unionid, String nick, boolean add) {
        mBindLoader.wechat(wx, unionid, nick, add);
    }

    public void bindWechatNum(String wx, boolean add) {
        mBindLoader.wechatNum(wx, add);
    }

    public void bindAlipayNum(String account, String name, boolean add) {
        mBindLoader.alipayNum(account, name, add);
    }

    public void bindTaoBao(String taobaoId, String nick, boolean add) {
        mBindLoader.tb(taobaoId, nick, add);
    }

    public void unBindWechat() {
        mUnBindLoader.wechat();
    }

    public void unBindAlipay() {
        mUnBindLoader.alipay();
    }

    public void unBindWechatNum() {
        mUnBindLoader.wechat_num();
    }

    public void unBindTaoBao() {
        mUnBindLoader.tb();
    }

    // ---- profile

    /**
     * Sends the profile fields; empty ones leave the stored value. The result arrives on
     * getUpdateUserAction().
     */
    public void updateUser(String name, String iconUrl, String gender, String province, String city,
                           String realName) {
        HashMap<String, String> params = new HashMap<String, String>();
        putIfSet(params, "name", name);
        putIfSet(params, "icon_url", iconUrl);
        putIfSet(params, "gender", gender);
        putIfSet(params, "province", province);
        putIfSet(params, "city", city);
        putIfSet(params, "realName", realName);
        mUpdateUserLoader.loadWithParams(new HashMap<String, String>(), params);
    }

    /**
     * Fills the profile with the one of the third-party account just authorized
     * (setPlatformAuthUser); does nothing without one.
     */
    public void uploadUserInfo() {
        User auth = mPlatformAuthUser;
        if (auth == null) {
            return;
        }
        updateUser(auth.getName(), auth.getIcon_url(), auth.getGender(), auth.getProvince(), auth.getCity(), "");
    }

    private static void putIfSet(HashMap<String, String> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    /**
     * Asks who owns the phone; the answer is broadcast on getUserInfoAction() with the extra
     * "phone", success meaning such an account exists (then getUserInfoByPhone returns it).
     */
    public void loadUserInfoByPhone(final String phone) {
        UserInfoCallbackLoader loader = new UserInfoCallbackLoader(mContext, new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean success, String message, HashMap<String, String> extras, BaseCallBackLoader l) {
                if (success) {
                    mUsersByPhone.put(phone, ((UserInfoCallbackLoader) l).getUserInfo(phone));
                }
                Intent intent = new Intent(ACTION_USER_INFO);
                intent.setPackage(mContext.getPackageName());
                intent.putExtra("baseloader_status", success);
                intent.putExtra("message", message);
                if (extras != null) {
                    for (String key : extras.keySet()) {
                        intent.putExtra(key, extras.get(key));
                    }
                }
                mContext.sendBroadcast(intent);
            }
        });
        loader.phone(phone);
    }

    public User getUserInfoByPhone(String phone) {
        return mUsersByPhone.get(phone);
    }

    // ---- kept between screens

    /**
     * The profile of a WeChat or QQ authorization, kept until the login or bind that follows;
     * null clears it.
     */
    public User getPlatformAuthUser() {
        return mPlatformAuthUser;
    }

    public void setPlatformAuthUser(User user) {
        mPlatformAuthUser = user;
    }

    /**
     * The invite code the login screen was opened with.
     */
    public void setInvite_code(String code) {
        mInviteCode = code;
    }

    // ---- actions

    public String getLoginAction() {
        return mLoginLoader.getAction();
    }

    public String getRegistAction() {
        return mRegistLoader.getAction();
    }

    /**
     * The action of userRegisterAndLogin.json; AccountLoader (Taobao login) broadcasts on it too.
     */
    public String getRegistAndLoginAction() {
        return mRegistAndLoginLoader.getAction();
    }

    public String getBindAction() {
        return mBindLoader.getAction();
    }

    public String getUnBindAction() {
        return mUnBindLoader.getAction();
    }

    public String getUpdateUserAction() {
        return mUpdateUserLoader.getAction();
    }

    public String getUserInfoAction() {
        return ACTION_USER_INFO;
    }

    public String getActionLogout() {
        return ACTION_LOGOUT;
    }

    /**
     * Profile update through shopUserUpd.json; the user of the reply replaces the held one.
     */
    private static class UpdateUserLoader extends NetLoader {

        UpdateUserLoader(Context context) {
            super(context);
        }

        @Override
        protected DownloadCheckTask initDownloadTask() {
            return AccountTaskUrl.getUploadUserInfoTask(getContext());
        }

        @Override
        public String parse(String body, Object... args) {
            try {
                JSONObject obj = new JSONObject(body);
                if ("ok".equals(obj.getString("status"))) {
                    User user = new Gson().fromJson(obj.getJSONObject("data").toString(), User.class);
                    UserManager.getInstance(getContext()).setUser(user);
                    return "OK";
                }
                return obj.getString("message");
            } catch (Exception e) {
                e.printStackTrace();
                return e.toString();
            }
        }
    }
}
