/*
 * Links the logged-in app user to a Taobao account and gets an OAuth token used to fetch special
 * and relation ids. getToken checks the Taobao session against the stored taobao_id and then
 * either unbinds, reports that the Taobao account is bound elsewhere, or opens the authorize page.
 * The page's result comes back through onGetCode or onGetCodeFail. onGetToken saves the token and
 * binds with the type remembered from the last getToken. mType and the single listener are shared
 * across these steps, and each outcome is reported through GetTokenListener.
 */
package com.lf.coupon.logic.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.example.coupon_logic.R;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.my.m.user.UnBindCallBackLoader;
import com.my.m.user.User;
import com.my.m.user.UserInfoCallbackLoader;
import com.my.m.user.UserManager;

import java.util.HashMap;

import org.json.JSONObject;

public class TokenManager {

    private Context mContext;
    /**
     * Holds the one shared instance. The context given to the first getInstance call is used for
     * every dialog, toast and activity start.
     */
    public static TokenManager mTokenManager;
    private GetTokenListener mGetTokenListener;
    /**
     * Default authorization type used by the single-argument getToken.
     */
    public static String pdumtype = "all";
    //授权类型：all 或 rid
    private String mType = "all";
    /**
     * These codes are passed as errcode to onBindFail, so callers can tell failure causes apart.
     */
    public static final String BINDFAIL_ERROR_CODE_HASBIND = "66001";
    public static final String BINDFAIL_ERROR_CODE_CANCEL = "66000";
    public static final String BINDFAIL_ERROR_CODE_ERRID = "66002";
    public static final String BINDFAIL_ERROR_CODE_OTHER = "66003";//其他错误

    private String DIALOG_TAOBAO_UNBIND = "dialog_taobao_un_bind";

    /**
     * onSuccess fires when the token is saved, and onBindSuccess once the ids are fetched.
     * onCancle fires when Taobao login or the code step fails, and onFail when the token reply
     * cannot be read.
     */
    public interface GetTokenListener {
        void onSuccess();

        void onBindSuccess();

        void onBindFail(String msg, String errcode);

        void onFail();

        void onCancle();
    }

    private TokenManager(Context context) {
        mContext = context;
    }

    public static TokenManager getInstance(Context context) {
        if (mTokenManager == null) {
            mTokenManager = new TokenManager(context);
        }
        return mTokenManager;
    }

    public void getToken(Context context) {
        getToken(context, pdumtype);
    }

    /**
     * mType is stored before any check, so even a call that returns early changes the type used by
     * the next onGetToken.
     */
    public void getToken(final Context context, String type) {
        mType = type;
        // When the switch is "0", or the app user is not logged in, the call returns without
        // calling the listener.
        if (App.string("tb_special_switch").equals("0")) {
            return;
        }
        if (!UserManager.getInstance().isLogin()) {
            return;
        }
        if (AlibcLogin.getInstance().isLogin()) {
            compareTbId(context);
        } else {
            AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
                @Override
                public void onSuccess(int loginResult, String openId, String userNick) {
                    compareTbId(context);
                }

                @Override
                public void onFailure(int code, String msg) {
                    // A failed or cancelled Taobao login counts as a cancel, not as a bind
                    // failure.
                    if (mGetTokenListener != null) {
                        mGetTokenListener.onCancle();
                    }
                    Toast.makeText(mContext, "授权失败 ", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Has three outcomes. A stored taobao_id that differs from the session openId leads to
     * unbinding. A missing taobao_id leads to checking whether the openId is bound elsewhere.
     * Everything else goes to the authorize page.
     */
    private void compareTbId(final Context context) {
        //判断user表中，是否已绑定淘宝id
        final String tbId = UserManager.getInstance().getUser().getTaobao_id();
        if (!TextUtils.isEmpty(tbId) && AlibcLogin.getInstance().getSession() != null) {

            String openId = AlibcLogin.getInstance().getSession().openId;
            //如果user表中tbId不为空，用session.openId与tbId比较；
            if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(tbId) || !openId.equals(tbId)) {
                // From an Activity the user first confirms in a dialog. From any other context the
                // unbind starts at once.
                if (context instanceof Activity) {
                    showWXLoginFailDialog(context);
                } else {
                    unBindTaobao(context);
                }
            } else {
                getCode();
            }
        } else {//tbId为空时，查询当前淘宝openId是否已被其他账号绑定，并取得其手机号；
            // With no stored taobao_id but a live session, the server is asked whether this openId
            // already belongs to another account.
            if (TextUtils.isEmpty(tbId) && AlibcLogin.getInstance().getSession() != null &&
                    !TextUtils.isEmpty(AlibcLogin.getInstance().getSession().openId)) {
                UserInfoCallbackLoader loader = new UserInfoCallbackLoader(context, new BaseCallBackLoader.LoaderListener() {
                    @Override
                    public void onloadOver(boolean b, String s, HashMap<String, String> hashMap, BaseCallBackLoader baseCallBackLoader) {
                        try {
                            // Success means another account owns this openId. Its phone is masked
                            // for the message, so an 11-digit "12345678901" becomes "123****8901".
                            if (b) {
                                String phone = ((UserInfoCallbackLoader) baseCallBackLoader).
                                        getUserInfo(AlibcLogin.getInstance().getSession().openId).getPhone();

                                String msg = App.string("dialog_tb_unbind_4");
                                String des = TextUtils.isEmpty(phone) ? App.string("dialog_tb_unbind_5") :
                                        msg.replace("x", new StringBuffer()
                                                .append(phone.substring(0, 3))
                                                .append("****")
                                                .append(phone.substring(7, phone.length())).toString());
                                // The Taobao session is closed so that the openId already bound
                                // elsewhere is not left signed in. Both callbacks ignore the
                                // result.
                                AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
                                    @Override
                                    public void onSuccess(int i, String s, String s1) {

                                    }

                                    @Override
                                    public void onFailure(int i, String s) {

                                    }
                                });
                                if (mGetTokenListener != null) {
                                    mGetTokenListener.onBindFail(des, BINDFAIL_ERROR_CODE_HASBIND);
                                }
                            } else {
                                getCode();
                            }
                        } catch (Exception e) {
                            // Any exception, such as a null user record or a phone shorter than 7
                            // characters, falls through to the authorize page instead.
                            getCode();
                        }
                    }
                });
                loader.taobao(AlibcLogin.getInstance().getSession().openId);
            } else {
                getCode();
            }
        }
    }

    /**
     * Does nothing when no access token is stored. 2 * 24 * 60 * 60 = 172800 and 27 * 24 * 60 * 60
     * = 2332800 seconds. expires_in holds the save time in seconds plus the server's expires_in
     * (see saveToken).
     */
    public void refreshToken() {

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("token_info", Context.MODE_PRIVATE);
        String accessToken = sharedPreferences.getString("access_token", "");
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }
        String refreshToken = sharedPreferences.getString("refresh_token", "");
        long reExpiresIn = sharedPreferences.getLong("expires_in", -1);
        long time = System.currentTimeMillis() / 1000;
        //剩余有效期不足时清除token
        if (reExpiresIn - (time + 2 * 24 * 60 * 60) < 27 * 24 * 60 * 60) {
            deleteToken();
        }

    }

    /**
     * Opens the Taobao OAuth page in an activity that is loaded by class name. If anything fails,
     * it is swallowed and no listener callback fires.
     */
    private void getCode() {
        try {
            DataCollect.getInstance(mContext).addEvent(mContext, App.string("zc_get_relation_code"));
            Class cl = Class.forName("com.lf.coupon.activity.AliWebViewActivity");
            Intent intent = new Intent(mContext, cl);
            // state=1212 here matches the state that onGetCode sends with the code.
            String url = "https://oauth.taobao.com/authorize?response_type=code&client_id=" + App.string("client_id") + "&redirect_uri=" + App.string("redirect_uri") + "&state=1212&view=wap";
            intent.putExtra("url", url);
            intent.putExtra("title", "淘宝授权登录");
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (!(mContext instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void onGetCodeFail() {
        if (mGetTokenListener != null) {
            mGetTokenListener.onCancle();
        }
    }

    /**
     * Exchanges the authorization code on a new thread, so the request never runs on the caller's
     * thread.
     */
    public void onGetCode(final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("code", code);
                params.put("state", "1212");
                params.put("grant_type", "authorization_code");
                AccessTokenLoader tokenLoader = AccessTokenLoader.getInstance(mContext);
                tokenLoader.loadToken(params);
            }
        }).start();
    }

    /**
     * pdumtype is "rid" only when rid is requested and a special_id is already stored. For
     * example, type "rid" with an empty special_id sends "all".
     */
    public void loadToken(final String type, final String token) {
        HashMap<String, String> params = new HashMap<>();
        User user = UserManager.getInstance(mContext).getUser();
        params.put("user_id", user.getUser_id());
        params.put("accesstoken", token);
        params.put("pdumtype", type.equals("rid") &&
                !TextUtils.isEmpty(UserManager.getInstance().getUser().getSpecial_id()) ? "rid" : "all");
        SpecialIdCallBackLoader loader = new SpecialIdCallBackLoader(mContext, new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean b, String s, HashMap<String, String> hashMap, BaseCallBackLoader baseCallBackLoader) {
                // On success, parse has already stored the ids. If rid was wanted and relation_id
                // is still empty, a second rid request follows, and onBindSuccess waits for it.
                if (b) {
                    //type为rid,且relation_id为空时，再去后台拿一次；
                    if (type.equals("rid") && TextUtils.isEmpty(UserManager.getInstance().getUser().getRelation_id())) {
                        loadRelationId(token);
                    } else {
                        if (mGetTokenListener != null) {
                            mGetTokenListener.onBindSuccess();
                        }
                    }

                    // The session's openId and nick are bound only when the user has no taobao_id
                    // yet.
                    if (TextUtils.isEmpty(UserManager.getInstance().getUser().getTaobao_id())){
                        UserManager.getInstance().bindTaoBao(AlibcLogin.getInstance().getSession().openId,
                                AlibcLogin.getInstance().getSession().nick, true);
                    }
                } else {
                    //绑定失败时退出淘宝登录
                    AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
                        @Override
                        public void onSuccess(int i, String s, String s1) {

                        }

                        @Override
                        public void onFailure(int i, String s) {

                        }
                    });
                    // The failure callback and the toast are posted to the main looper, so both
                    // run on the UI thread whatever thread the loader reports on.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetTokenListener != null) {
                                mGetTokenListener.onBindFail("" + s, BINDFAIL_ERROR_CODE_OTHER);
                            }
                            Toast.makeText(mContext, "" + s, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        loader.loadWithParams(params);
    }

    /**
     * Makes the follow-up request with pdumtype fixed to "rid". Here, onBindFail is called
     * directly on the loader's thread, and only the toast is posted to the main looper.
     */
    private void loadRelationId(String token) {
        HashMap<String, String> params = new HashMap<>();
        User user = UserManager.getInstance(mContext).getUser();
        params.put("user_id", user.getUser_id());
        params.put("accesstoken", token);
        params.put("pdumtype", "rid");
        SpecialIdCallBackLoader loader = new SpecialIdCallBackLoader(mContext, new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean b, String s, HashMap<String, String> hashMap, BaseCallBackLoader baseCallBackLoader) {
                if (b) {
                    if (mGetTokenListener != null) {
                        mGetTokenListener.onBindSuccess();
                    }
                } else {
                    if (mGetTokenListener != null) {
                        mGetTokenListener.onBindFail("" + s, BINDFAIL_ERROR_CODE_OTHER);

                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "" + s, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        loader.loadWithParams(params);
    }

    /**
     * Stores the OAuth token reply and starts binding with the type saved by the last getToken.
     * onSuccess fires once the bind request is issued, before its outcome. A missing field throws,
     * is logged and reported through onFail, and then nothing is saved or sent.
     */
    public void onGetToken(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String accessToken = jsonObject.getString("access_token");
            String refreshToken = jsonObject.getString("refresh_token");
            int expiresTime = jsonObject.getInt("expires_in");
            int reExpiresTime = jsonObject.getInt("re_expires_in");
            saveToken(accessToken, refreshToken, expiresTime, reExpiresTime);
            loadToken(mType, accessToken);
            if (mGetTokenListener != null) {
                mGetTokenListener.onSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mGetTokenListener != null) {
                mGetTokenListener.onFail();
            }
        }
    }

    /**
     * Each expiry is stored as the current time in seconds plus the server's lifetime (seconds).
     */
    private void saveToken(String key, String refreshToken, int expiresTime, int reExpiresTime) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("token_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("access_token", key);
        edit.putString("refresh_token", refreshToken);
        long time = System.currentTimeMillis() / 1000;
        edit.putLong("expires_in", time + expiresTime);
        edit.putLong("re_expires_in", time + reExpiresTime);
        // commit writes synchronously, so the new values are stored before loadToken starts.
        edit.commit();
    }

    /**
     * Clears the stored token. Its empty access_token makes refreshToken return at once.
     */
    public void deleteToken() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("token_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("access_token", "");
        edit.putString("refresh_token", "");
        edit.putLong("expires_in", -1);
        edit.putLong("re_expires_in", -1);
        edit.commit();
    }

    /**
     * Only one listener is kept. Setting a new one replaces the old one for every flow in
     * progress.
     */
    public void setmGetTokenListener(GetTokenListener listener) {
        this.mGetTokenListener = listener;
    }

    /*********************  解绑淘宝账号逻辑 **********************/

    private void unBindTaobao(final Context context) {
        // A successful unbind goes straight on to the authorize page. A failure only shows the
        // server message.
        UnBindCallBackLoader loader = new UnBindCallBackLoader(context, new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean b, String s, HashMap<String, String> hashMap, BaseCallBackLoader baseCallBackLoader) {
                if (b) {
                    getCode();
                } else {
                    Toast.makeText(context,s,Toast.LENGTH_LONG).show();
                }
            }
        });
        loader.tb();
    }


    /**
     * 淘宝账号与已绑定账号不一致时弹出解绑提示
     */
    private void showWXLoginFailDialog(final Context context) {
        View wxLoDialog = LayoutInflater.from(context).inflate(App.layout("dialog_fail"), null);
        TextView dialogTitle = (TextView) wxLoDialog.findViewById(R.id.dialog_title);
        dialogTitle.setText(App.string("dialog_tb_unbind_1"));
        TextView dialogDes = (TextView) wxLoDialog.findViewById(R.id.dialog_des);
        dialogDes.setText(App.string("dialog_tb_unbind_2"));

        // 添加点击事件
        HashMap<Integer, String> map = new HashMap<>();
        map.put(R.id.authorize_submit, App.string("dialog_tb_unbind_3"));
        map.put(R.id.authorize_cancle, App.string("common_cancel"));
        // The cast holds because this dialog is shown only when the context is an Activity. Cancel
        // closes the dialog without calling the listener.
        DialogManager.getDialogManager().onShow((Activity) context, wxLoDialog, map, DIALOG_TAOBAO_UNBIND,
                false, new DialogClickListener() {
                    @Override
                    public void onDialogItemClick(View v, String dialogName) {
                        if (v.getId() == R.id.authorize_submit) {
                            unBindTaobao(context);
                            DialogManager.getDialogManager().onCancel((Activity) context, DIALOG_TAOBAO_UNBIND);
                        } else if (v.getId() == R.id.authorize_cancle) {
                            DialogManager.getDialogManager().onCancel((Activity) context, DIALOG_TAOBAO_UNBIND);
                        }

                    }
                });

    }


}
