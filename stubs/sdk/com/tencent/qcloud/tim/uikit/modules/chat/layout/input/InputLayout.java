// Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit): the chat's input bar, a text field
// and a send button that hands the typed text on; calls are not rebuilt, so the audio and video
// call switches are only kept.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Send trims the text and does nothing if it is empty or no handler is set; otherwise it clears
 * the field and then hands the text on.
 */
public class InputLayout extends LinearLayout {

    public interface MessageHandler {
        void sendMessage(String text);
    }

    private final EditText textInput;
    private final Button sendButton;
    private MessageHandler messageHandler;
    private boolean audioCall;
    private boolean videoCall;

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        textInput = new EditText(context);
        sendButton = new Button(context);
        sendButton.setText("发送");
        addView(textInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = textInput.getText().toString().trim();
                if (TextUtils.isEmpty(text) || messageHandler == null) {
                    return;
                }
                textInput.setText("");
                messageHandler.sendMessage(text);
            }
        });
    }

    public void setMessageHandler(MessageHandler handler) {
        messageHandler = handler;
    }

    public void enableAudioCall() {
        audioCall = true;
    }

    public void enableVideoCall() {
        videoCall = true;
    }
}
