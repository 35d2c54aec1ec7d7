// Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit): the row a custom message is drawn in.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;

public interface ICustomMessageViewGroup {
    void addMessageContentView(View view);
}
