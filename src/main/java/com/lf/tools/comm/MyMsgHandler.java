package com.lf.tools.comm;

import java.util.HashMap;

/**
 * Routes each pushed message to the listener registered under its do_what; messages of a kind
 * nobody registered are dropped.
 */
public class MyMsgHandler implements MsgHandler {

    private static MyMsgHandler mInstance;

    private final HashMap<String, MsgListener> mListeners = new HashMap<>();

    public static synchronized MyMsgHandler getInstance() {
        if (mInstance == null) {
            mInstance = new MyMsgHandler();
        }
        return mInstance;
    }

    /**
     * One listener per do_what: a later one replaces the earlier.
     */
    public synchronized void addListener(String doWhat, MsgListener listener) {
        mListeners.put(doWhat, listener);
    }

    @Override
    public void handlerMsg(MsgBean bean) {
        if (bean == null || bean.getDowhat() == null) {
            return;
        }
        MsgListener listener;
        synchronized (this) {
            listener = mListeners.get(bean.getDowhat());
        }
        if (listener != null) {
            listener.onMsg(bean);
        }
    }

    public interface MsgListener {
        void onMsg(MsgBean msg);
    }
}
