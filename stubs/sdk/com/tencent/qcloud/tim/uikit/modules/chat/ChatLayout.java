// Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit): the chat screen, a title bar, the
// messages of one local conversation and the input bar, which sends a text to the conversation;
// the messages are shown again after a send and when one arrives in the conversation.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Redraws its whole message list from the local conversation on each setChatInfo. That happens
 * after a successful send, and when the open chat's partner sends a message while the view is
 * attached.
 */
public class ChatLayout extends LinearLayout {
    private final TitleBarLayout titleBar;
    private final MessageLayout messageLayout;
    private final InputLayout inputLayout;
    private ChatInfo chatInfo;
    private final V2TIMAdvancedMsgListener messageListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            if (chatInfo != null && TextUtils.equals(msg.getSender(), chatInfo.getId())) {
                setChatInfo(chatInfo);
            }
        }
    };

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ScrollView scroll = new ScrollView(context);
        messageLayout = new MessageLayout(context);
        scroll.addView(messageLayout);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        inputLayout = new InputLayout(context);
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inputLayout.setMessageHandler(new InputLayout.MessageHandler() {
            @Override
            public void sendMessage(String text) {
                sendText(text);
            }
        });
    }

    private void sendText(String text) {
        if (chatInfo == null) {
            return;
        }
        V2TIMManager.getInstance().sendC2CTextMessage(text, chatInfo.getId(), new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage message) {
                setChatInfo(chatInfo);
            }

            @Override
            public void onError(int code, String desc) {
                Toast.makeText(getContext(), "发送失败: " + desc, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        V2TIMManager.getMessageManager().addAdvancedMsgListener(messageListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(messageListener);
        super.onDetachedFromWindow();
    }

    /**
     * Empty in this stub; TUIKit's initDefault sets up the default title bar, message list and
     * input bar.
     */
    public void initDefault() {
    }

    /**
     * Shows the chat's name and the messages of its conversation.
     */
    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
        titleBar.setTitle(chatInfo.getChatName(), ITitleBarLayout.POSITION.MIDDLE);
        List<MessageInfo> infos = new ArrayList<>();
        V2TIMConversation conversation = V2TIMManager.getConversationManager().getConversation(chatInfo.getId());
        if (conversation != null) {
            // readMessages also clears the conversation's unread count, so showing the chat marks
            // it as read.
            for (V2TIMMessage message : conversation.readMessages()) {
                infos.add(new MessageInfo(message));
            }
        }
        messageLayout.setMessages(infos);
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }
}
