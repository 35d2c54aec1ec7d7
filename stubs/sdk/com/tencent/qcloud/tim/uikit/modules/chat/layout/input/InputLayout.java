// Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit): the chat's input bar; calls are
// not rebuilt, so the audio and video call switches are only kept.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class InputLayout extends LinearLayout {
    private boolean audioCall;
    private boolean videoCall;

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void enableAudioCall() {
        audioCall = true;
    }

    public void enableVideoCall() {
        videoCall = true;
    }
}
