package com.my.m.im;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lf.app.App;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.tools.comm.MsgBean;
import com.lf.tools.comm.MsgHandler;
import com.my.m.R;
import com.my.m.user.UserManager;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig;
import com.tencent.qcloud.tim.uikit.config.GeneralConfig;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class ImManager {

    private static ImManager mInstance;
    private Context mContext;
    private MsgHandler mMsgHandler;
    private int unReadMsg = 0;

    public static final String NEW_MESSAGE = "com.briroza.msg.new.message";

    public static ImManager getInstance() {
        if (mInstance == null) {
            mInstance = new ImManager();
        }
        return mInstance;
    }

    public void init(Context context, MsgHandler handler) {
        mContext = context;
        mMsgHandler = handler;
        TUIKitConfigs configs = TUIKit.getConfigs();
        configs.setSdkConfig(new V2TIMSDKConfig());
        configs.setCustomFaceConfig(new CustomFaceConfig());
        configs.setGeneralConfig(new GeneralConfig());

        TUIKit.addIMEventListener(new IMEventListener(){
            @Override
            public void onConnected() {
                super.onConnected();
                Log.i("tuikit", "onConnected -- ");

            }

            @Override
            public void onDisconnected(int i, String s) {
                super.onDisconnected(i, s);
                Log.i("tuikit", "onDisconnected -- " + s);
            }

            @Override
            public void onNewMessage(V2TIMMessage msg) {
                super.onNewMessage(msg);
                if(msg == null)
                    return;
                if( !TextUtils.isEmpty(msg.getSender()) && msg.getSender().equals(UserManager.getInstance().getUser().getUser_id()))
                    return;
                unReadMsg++;
                Intent intent = new Intent(NEW_MESSAGE);
                intent.putExtra("baseloader_status", true);
                App.mContext.sendBroadcast(intent);
                String data = null;
                try {
                    if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                        V2TIMCustomElem customElem = msg.getCustomElem();
                        data = new String(customElem.getData());
                        Log.i("ccc", "onPushMessage   " + data);
                        if (isJson(data)) {
                            if (data.contains("do_what")) {
                                if (mMsgHandler != null) {
                                    mMsgHandler.handlerMsg(new MsgBean(data));
                                }
                            }
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (mContext == null)
                                return;

                            // No notification while the conversation screen is on top
                            String currentPageName = getAppPackageName(mContext);
                            if (!TextUtils.isEmpty(currentPageName) && currentPageName.contains("IMConversationActivity")) {
                                return;
                            }

                            notifyNotification(mContext, mContext.getString(R.string.app_name), msg.getTextElem().getText(), "msg", R.drawable.ic_launcher, msg.getMsgID());
                        }
                    }
                }catch (Exception e){

                }
            }

        });
        TUIKit.init(context, 1400445131, configs);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UserManager.getInstance(App.mContext).getLoginAction());
        intentFilter.addAction(UserManager.getInstance(App.mContext).getRegistAndLoginAction());
        intentFilter.addAction(UserManager.getInstance(App.mContext).getRegistAction());
        intentFilter.setPriority(100000);
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    public void bindIActivity(Class conversationActivity, Class chattingActivity) {
        TuiKitManager.getInstance(mContext).bindIActivity(conversationActivity, chattingActivity);
    }

    public int getUnReadMsg() {
        return unReadMsg;
    }

    public void refreshUnReadMsg() {
        unReadMsg = 0;
        Log.i("ccc", "refreshUnReadMsg --！！！！！！！！ ");
        V2TIMManager.getConversationManager().getConversationList(0, 5, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {
                List<V2TIMConversation> v2TIMConversationList = v2TIMConversationResult.getConversationList();
                for (V2TIMConversation conversation : v2TIMConversationList) {
                    unReadMsg = unReadMsg + conversation.getUnreadCount();
                    Log.i("ccc", "refreshUnReadMsg end -- " + unReadMsg + "   ");
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    public void sendMsg(String receiver, String data) {
        V2TIMManager.getInstance().sendC2CCustomMessage(data.getBytes(), receiver, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {

            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    public void logout() {
        TUIKit.logout(new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onError(String module, int errCode, String errMsg) {

            }
        });
    }

    public void login() {
        if (!UserManager.getInstance().isLogin())
            return;

        if (isLoginIM())
            return;

        String name = UserManager.getInstance().getUser().getUser_id();
        IMUserSigCallBackLoader sigCallBackLoader = new IMUserSigCallBackLoader(mContext, new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean status, String errStr, HashMap<String, String> params, BaseCallBackLoader callerLoader) {
                if (status) {
                    String sig = ((IMUserSigCallBackLoader) callerLoader).getUserSig(params.get("user_id"));
                    TUIKit.login(params.get("user_id"), sig, new IUIKitCallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            refreshUnReadMsg();
                            setSelfProfile(UserManager.getInstance().getUser().getName(), UserManager.getInstance().getUser().getIcon_url());
                        }

                        @Override
                        public void onError(String module, int errCode, String errMsg) {

                        }
                    });
                }
            }
        });
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", name);
        sigCallBackLoader.loadWithParams(map);

    }

    public void setSelfProfile(String name, String icon) {

        if (!UserManager.getInstance().isLogin())
            return;

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(icon))
            return;

        V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();
        v2TIMUserFullInfo.setNickname(name);
        v2TIMUserFullInfo.setFaceUrl(icon);
        try {
            HashMap<String, byte[]> map = new HashMap<>();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("app_name", mContext.getString(R.string.app_name));
            jsonObject.put("appKey", mContext.getString(R.string.app_key));
            jsonObject.put("askSrc", "android");
            jsonObject.put("package_name", mContext.getPackageName());
            jsonObject.put("version", mContext.getString(R.string.product_version));
            jsonObject.put("phone_type", Build.MODEL.replaceAll(" ", ""));
            String market = SoftwareData.getMetaData("UMENG_CHANNEL", mContext);
            if (market != null && !"".equals(market))
                jsonObject.put("market", market);
            map.put("from", jsonObject.toString().getBytes());
            v2TIMUserFullInfo.setCustomInfo(map);
        } catch (Exception e){
        }

        V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean status = intent.getBooleanExtra("baseloader_status", false);
            if (action.equals(UserManager.getInstance(App.mContext).getLoginAction()) || action.equals(UserManager.getInstance(App.mContext).getRegistAndLoginAction()) || action.equals(UserManager.getInstance(App.mContext).getRegistAction())) {
                if (status) {
                    login();
                }
            }
        }
    };

    public String getAppPackageName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName touPinActivity = manager.getRunningTasks(1).get(0).topActivity;
        return touPinActivity.getClassName();
    }

    public void notifyNotification(Context context, final String title, final String content, CharSequence channelName, final int iconRes, String msgId) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = getInstance().getIMKit().getConversationActivityIntent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(context, context.getPackageName());
            builder.setContentTitle(title).setContentText(content).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true).setOngoing(false).setSmallIcon(iconRes);
            NotificationChannel notificationChannel = new NotificationChannel(context.getPackageName(), channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            notificationManager.notify(new Random().nextInt(), notification);
        }
    }

    public boolean isJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    public boolean isLoginIM() {
        return V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED;
    }

    public TuiKitManager getIMKit() {
        return TuiKitManager.getInstance(mContext);
    }

}
