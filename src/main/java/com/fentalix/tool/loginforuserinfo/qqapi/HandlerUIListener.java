/*
 * Turns the Tencent SDK's login-session callbacks into calls on a QQ.UserInfoListener. Each of the
 * three IUiListener callbacks wraps its payload in a Message and posts it to one Handler. The
 * Handler then builds a QQUserInfo from the JSON result, or reports an error or a cancel. A
 * cancel() call turns every later callback into a no-op. The user ID comes from the QQ singleton,
 * so that singleton must already hold a completed login for the ID to be non-null.
 */
package com.fentalix.tool.loginforuserinfo.qqapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class HandlerUIListener implements IUiListener
{
    private Context mContext;

    private QQ.UserInfoListener listener;

    private String mScope;

    private static final int ON_COMPLETE = 0;

    private static final int ON_ERROR = 1;

    private static final int ON_CANCEL = 2;

    /**
     * Set only by cancel(). Once true, every callback returns before posting, so later SDK results
     * never reach the listener. Messages that are already queued are still handled.
     */
    private boolean mIsCaneled;

    /**
     * Leaves scope and listener unset. Only the three-argument form supplies the listener that the
     * handler calls.
     */
    public HandlerUIListener(Context context)
    {
        mContext = context;
    }

    public HandlerUIListener(Context context, String scope,
            QQ.UserInfoListener listener)
    {
        this.mContext = context;
        this.mScope = scope;
        this.listener = listener;
    }

    public void cancel()
    {
        mIsCaneled = true;
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates this object. Every listener call therefore runs on that thread, not on the thread
     * the SDK called back on.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
            case ON_COMPLETE:
                JSONObject jsonObject = (JSONObject) msg.obj;
                QQUserInfo userInfo = new QQUserInfo();
                userInfo.parseJson(jsonObject);
                // getOpenId returns null unless QQ's login callback has marked the session as
                // logged in.
                userInfo.setUserId(QQ.getInstance(mContext).getOpenId());
                listener.success(userInfo);
                Log.d("zzqceshi", "成功");
                break;
            case ON_ERROR:
                UiError error = (UiError) msg.obj;
                listener.error();
                Log.d("zzqceshi",
                        "错误:" + error.errorCode + "，原因：" + error.errorDetail
                                + "，错误信息：" + error.errorMessage);
                break;
            case ON_CANCEL:
                listener.cancel();
                Log.d("zzqceshi", "取消");
                break;
            }
        };
    };

    @Override
    public void onComplete(Object object)
    {
        if (mIsCaneled)
        {
            return;
        }
        Message msg = mHandler.obtainMessage();
        msg.what = ON_COMPLETE;
        msg.obj = object;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onError(UiError error)
    {
        if (mIsCaneled)
        {
            return;
        }

        Message msg = mHandler.obtainMessage();
        msg.what = ON_ERROR;
        msg.obj = error;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onCancel()
    {
        if (mIsCaneled)
        {
            return;
        }
        // A cancel carries no payload, so only the message type is set.
        Message msg = mHandler.obtainMessage();
        msg.what = ON_CANCEL;
        mHandler.sendMessage(msg);
    }

    public Context getmContext()
    {
        return mContext;
    }

    public void setmContext(Context mContext)
    {
        this.mContext = mContext;
    }

}
