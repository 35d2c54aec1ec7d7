// Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit): a plain vertical list of message
// rows; each custom message row is handed to the app's draw listener to fill, a text message shows
// its text (the user's own on the right).
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMManager;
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

    /**
     * Each call removes and rebuilds every row, whereas TUIKit's MessageLayout is a RecyclerView
     * that binds its rows through an adapter.
     */
    private void draw(List<MessageInfo> list) {
        removeAllViews();
        for (MessageInfo info : list) {
            MessageRow row = new MessageRow(getContext());
            V2TIMMessage message = info.getTimMessage();
            if (onCustomMessageDrawListener != null
                    && message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                onCustomMessageDrawListener.onDraw(row, info);
            } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                TextView text = new TextView(getContext());
                text.setText(message.getTextElem().getText());
                boolean own = TextUtils.equals(message.getSender(), V2TIMManager.getInstance().getLoginUser());
                row.addView(text, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        own ? Gravity.END : Gravity.START));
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
