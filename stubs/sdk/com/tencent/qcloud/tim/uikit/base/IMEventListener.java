// Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit): IM events an app listens to.
package com.tencent.qcloud.tim.uikit.base;

import com.tencent.imsdk.v2.V2TIMMessage;

public abstract class IMEventListener {

    public void onConnected() {
    }

    public void onDisconnected(int code, String desc) {
    }

    public void onNewMessage(V2TIMMessage msg) {
    }
}
