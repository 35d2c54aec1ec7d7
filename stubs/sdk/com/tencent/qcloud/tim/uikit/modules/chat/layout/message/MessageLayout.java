// Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit): a plain vertical list of message
// rows; each custom message row is handed to the app's draw listener to fill.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageLayout extends LinearLayout {
    private IOnCustomMessageDrawListener onCustomMessageDrawListener;
    private List<MessageInfo> messages = new ArrayList<>();

    public MessageLayout(Context context) {
        this(context, null);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnCustomMessageDrawListener(IOnCustomMessageDrawListener listener) {
        onCustomMessageDrawListener = listener;
        draw(messages);
    }

    /**
     * Shows the messages, oldest first.
     */
    public void setMessages(List<MessageInfo> messages) {
        this.messages = new ArrayList<>(messages);
        draw(this.messages);
    }

    private void draw(List<MessageInfo> list) {
        removeAllViews();
        for (MessageInfo info : list) {
            MessageRow row = new MessageRow(getContext());
            if (onCustomMessageDrawListener != null
                    && info.getTimMessage().getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                onCustomMessageDrawListener.onDraw(row, info);
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private static class MessageRow extends FrameLayout implements ICustomMessageViewGroup {
        MessageRow(Context context) {
            super(context);
        }

        @Override
        public void addMessageContentView(View view) {
            addView(view);
        }
    }
}
