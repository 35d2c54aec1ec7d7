/*
 * Routes string messages between modules through listeners registered under string keys. One
 * shared instance holds a map with at most one listener per key, and bindListener replaces any
 * earlier listener. msgDistribute passes a MsgBean's content to the listener bound under
 * ADD_INCOME when the bean's action equals that key.
 */
package com.lf.coupon.logic.manager;

import android.content.Context;

import com.lf.tools.comm.MsgBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 不同模块之间的操作管理
 */
public class ControlManager {
    private Map<String, ChangeListener> listenerMap;
    private Context mContext;
    private static ControlManager mControlManager;
    //Key的定义
    public static final String KEY_FANLI = "shop_rebate";
    /**
     * Keys that listeners are bound under; IncomeLoader binds itself under ADD_INCOME.
     */
    public static final String ADD_INCOME = "shop_income";

    public static ControlManager getInstance(Context context) {
        if (mControlManager == null) {
            mControlManager = new ControlManager(context);
        }
        return mControlManager;
    }

    private ControlManager(Context context) {
        mContext = context.getApplicationContext();
        listenerMap = new HashMap<>();
    }

    public void bindListener(String key, ChangeListener l) {
        // A second bind under the same key replaces the first listener.
        listenerMap.put(key, l);
    }

    public void unBindListener(String key) {
        // Removing a key that was never bound does nothing.
        if (listenerMap.containsKey(key)) {
            listenerMap.remove(key);
        }
    }

    /**
     * 消息的分发
     *
     * @param object
     */
    private void msgDistribute(MsgBean object) {
        String key = object.getDowhat();
        // Only ADD_INCOME is handled. Messages with any other action are dropped, and so is an
        // ADD_INCOME message when no listener is bound.
        if (key.equals(ADD_INCOME)) {
            ChangeListener listener = listenerMap.get(ADD_INCOME);
            if (listener != null) {
                String content = object.getContent();
                listener.onChange(content);
            }
            return;
        }
    }

    public void loginComm(String key, String content){

    }

    public interface ChangeListener {
        void onChange(String content);
    }
}
