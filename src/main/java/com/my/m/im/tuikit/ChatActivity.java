package com.my.m.im.tuikit;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lf.coupon.R;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

/**
 * One conversation (the customer service or a notice account): its messages, the custom rows
 * drawn by ChatLayoutHelper, and the input bar. Opened with the ChatInfo under extra chatInfo.
 */
public class ChatActivity extends AppCompatActivity {

    private ChatLayout mChatLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatInfo chatInfo = (ChatInfo) getIntent().getSerializableExtra(Constants.CHAT_INFO);
        if (chatInfo == null) {
            finish();
            return;
        }
        setContentView(R.layout.im_chat_activity);

        mChatLayout = findViewById(R.id.chat_layout);
        mChatLayout.initDefault();
        new ChatLayoutHelper(this).customizeChatLayout(mChatLayout);
        mChatLayout.setChatInfo(chatInfo);

        TitleBarLayout titleBar = mChatLayout.getTitleBar();
        titleBar.setLeftIcon(R.drawable.back_light);
        titleBar.getRightGroup().setVisibility(View.GONE);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
