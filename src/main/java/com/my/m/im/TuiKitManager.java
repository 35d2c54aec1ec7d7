/*
 * Keeps the activity classes for the conversation list and the chat screen, and builds intents
 * that open them, through one shared instance. bindIActivity must be called before either intent
 * method, or the intents target a null class. getInstance keeps the context from its first call
 * and ignores any context passed later.
 */
package com.my.m.im;

import android.content.Context;
import android.content.Intent;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

public class TuiKitManager {


    private static TuiKitManager mTuiKitManager;
    private Class mConversations;
    private Class mChat;

    public static final String CHAT_INFO = "chatInfo";
    private Context mContext;

    private TuiKitManager(){

    }

    private TuiKitManager(Context context) {
        mContext = context;
    }

    /**
     * The context is captured only when the instance is first created.
     */
    public static TuiKitManager getInstance(Context context){
        if(mTuiKitManager == null)
            mTuiKitManager = new TuiKitManager(context);
        return mTuiKitManager;
    }

    public void bindIActivity(Class conversationActivity, Class chattingActivity){
        mConversations = conversationActivity;
        mChat = chattingActivity;
    }

    public Intent getConversationActivityIntent(){
        // The intent is built on the application context rather than the stored context itself.
        Intent intent = new Intent(mContext.getApplicationContext(), mConversations);
        return intent;
    }

    public Intent getChattingActivityIntent(String user_id, String user_name){
        ChatInfo chatInfo = new ChatInfo();
        // C2C marks a one-to-one conversation, with the chat target given by user_id.
        chatInfo.setType(V2TIMConversation.V2TIM_C2C);
        chatInfo.setId(user_id);
        // The title shown is always this fixed literal.
        chatInfo.setChatName("联系客服");
        Intent intent = new Intent(mContext, mChat);
        intent.putExtra(CHAT_INFO, chatInfo);
        // NEW_TASK lets the intent be started from a context that is not an Activity, such as an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
