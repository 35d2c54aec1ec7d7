package com.lf.controler.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * Watches the network: whether the device is connected, and tells listeners when wifi switches on
 * or off and when the mobile data connection changes.
 */
public class NetWorkManager {

    /**
     * Mobile data states handed to {@link IMobileDataListener#onStateChange(int)}.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 1;

    private static NetWorkManager mInstance;

    private final Context mContext;
    private final ArrayList<IMobileDataListener> mMobileDataListeners = new ArrayList<>();
    private final ArrayList<IWifiListener> mWifiListeners = new ArrayList<>();
    private boolean mWifiOn;
    private boolean mMobileOn;
    private boolean mReceiverRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean wifiOn = isConnected(ConnectivityManager.TYPE_WIFI);
            boolean mobileOn = isConnected(ConnectivityManager.TYPE_MOBILE);
            if (wifiOn != mWifiOn) {
                mWifiOn = wifiOn;
                for (IWifiListener listener : new ArrayList<>(mWifiListeners)) {
                    listener.onSwitch(wifiOn);
                }
            }
            if (mobileOn != mMobileOn) {
                mMobileOn = mobileOn;
                int state = mobileOn ? STATE_CONNECTED : STATE_DISCONNECTED;
                for (IMobileDataListener listener : new ArrayList<>(mMobileDataListeners)) {
                    listener.onStateChange(state);
                }
            }
        }
    };

    private NetWorkManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mWifiOn = isConnected(ConnectivityManager.TYPE_WIFI);
        mMobileOn = isConnected(ConnectivityManager.TYPE_MOBILE);
    }

    public static synchronized NetWorkManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NetWorkManager(context);
        }
        return mInstance;
    }

    public boolean isConnect() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void addMobileDataListener(IMobileDataListener listener) {
        if (!mMobileDataListeners.contains(listener)) {
            mMobileDataListeners.add(listener);
        }
        registerReceiver();
    }

    public void removeMobileDataListener(IMobileDataListener listener) {
        mMobileDataListeners.remove(listener);
        unregisterReceiverIfUnused();
    }

    public void addWifiListener(IWifiListener listener) {
        if (!mWifiListeners.contains(listener)) {
            mWifiListeners.add(listener);
        }
        registerReceiver();
    }

    public void removeWifiListener(IWifiListener listener) {
        mWifiListeners.remove(listener);
        unregisterReceiverIfUnused();
    }

    private boolean isConnected(int type) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == type;
    }

    private void registerReceiver() {
        if (!mReceiverRegistered) {
            mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mReceiverRegistered = true;
        }
    }

    private void unregisterReceiverIfUnused() {
        if (mReceiverRegistered && mMobileDataListeners.isEmpty() && mWifiListeners.isEmpty()) {
            mContext.unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
    }

    public interface IMobileDataListener {
        /**
         * @param state {@link #STATE_CONNECTED} or {@link #STATE_DISCONNECTED}
         */
        void onStateChange(int state);
    }

    public interface IWifiListener {
        /**
         * @param isOn true when a wifi connection came up, false when it went away
         */
        void onSwitch(boolean isOn);
    }
}
