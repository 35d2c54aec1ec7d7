/*
 * Sets up a chat screen's message list and input bar. For each custom message, it decodes the
 * payload into a MsgBean and looks up its do_what string in TASK_TYPES to get a numeric type. It
 * then adds the matching row view to the message bubble. Messages it cannot decode, or whose type
 * is unknown, get no content view. The drawer and the audio and video call buttons only take
 * effect once customizeChatLayout has been called on a layout.
 */
package com.my.m.im.tuikit;

import android.content.Context;

import com.lf.app.App;
import com.lf.chat.view.ActicityChatRow;
import com.lf.chat.view.CustomMsgChatRow;
import com.lf.chat.view.ExchangeChatRow;
import com.lf.chat.view.IncomeChatRow;
import com.lf.chat.view.LocalNotifyChatRow;
import com.lf.chat.view.OrderChatRow;
import com.lf.chat.view.RebateChatRow;
import com.lf.chat.view.ShopDetailChatRow;
import com.lf.chat.view.TeamUpChatRow;
import com.lf.chat.view.TextChatRow;
import com.lf.tools.comm.MsgBean;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ChatLayoutHelper {

    private static final int MSG_LOCAL_NOTIFY = 99;
    private static final int MSG_TYPE_CUSTOM = 5;
    private static final int MSG_TYPE_INCOME = 7;
    private static final int MSG_TYPE_ORDER = 6;
    private static final int MSG_TYPE_TEAMUP = 8;
    private static final String TAG = "ChatLayoutHelper";
    public static final int MSG_TYPE_ACTIVITY = 2;
    public static final int MSG_TYPE_EXCHANGE = 1;
    public static final int MSG_TYPE_OPENDETAIL = 3;
    public static final int MSG_TYPE_OPENLIST = 4;
    public static final int MSG_TYPE_REBATE = 0;

    /**
     * Maps each payload's do_what string to a type code that onDraw compares with the MSG_
     * constants. The match is by number, not by name. For example, "rebate_consult" gives 6 and
     * draws an OrderChatRow, "user_upgrade" gives 8 and draws a TeamUpChatRow, and "system_msg"
     * gives 99 and draws a LocalNotifyChatRow. The map is wrapped as synchronized, so lookups from
     * any thread go through its lock.
     */
    public final static Map<String, Integer> TASK_TYPES = Collections.synchronizedMap(new HashMap<String, Integer>());

    static {
        TASK_TYPES.put("shop_rebate", 0);
        TASK_TYPES.put("shop_exchange", 1);
        TASK_TYPES.put("activity", 2);
        TASK_TYPES.put("open_detail", 3);
        TASK_TYPES.put("open_list", 4);
        TASK_TYPES.put("rebate_consult", 6);
        TASK_TYPES.put("income_msg", 7);
        TASK_TYPES.put("user_upgrade", 8);
        TASK_TYPES.put("custom_msg", 5);
        TASK_TYPES.put("system_msg", 99);
    }

    /**
     * Stored from the constructor; the row views in onDraw are built with App.mContext instead.
     */
    private Context mContext;

    public ChatLayoutHelper(Context context) {
        mContext = context;
    }

    public void customizeChatLayout(ChatLayout layout) {
        // 自定义消息定义部分设定
        CustomMessageDraw oderDraw = new CustomMessageDraw();
        // One drawer instance handles every custom message in this layout's message list.
        layout.getMessageLayout().setOnCustomMessageDrawListener(oderDraw);

        // 语音、视频通话
        InputLayout inputLayout = layout.getInputLayout();
        inputLayout.enableAudioCall();
        inputLayout.enableVideoCall();
    }


    /**
     * Inner (non-static) class, so each instance holds a reference to its ChatLayoutHelper.
     */
    public class CustomMessageDraw implements IOnCustomMessageDrawListener {
        @Override
        public void onDraw(ICustomMessageViewGroup parentLayout, MessageInfo messageInfo) {
            // getCustomElem is read before the try block, so a failure here is not caught by it.
            V2TIMCustomElem customElem = messageInfo.getTimMessage().getCustomElem();
            MsgBean bean;
            int itype;
            try {
                // The bytes are turned into text with the platform default charset. Payloads that
                // fail to parse, or a null custom element, throw inside the try and end the draw
                // with no view.
                bean = new MsgBean(new String(customElem.getData()));
                String dowhat = bean.getDowhat();
                // An unknown or missing do_what makes get return null, so intValue throws. The
                // catch below then returns and the message is left empty.
                itype = TASK_TYPES.get(dowhat).intValue();
            } catch (Exception e) {
                return;
            }
            // Each draw builds a fresh row object and passes null as the third argument. A code
            // that matches none of these branches adds nothing, so a new TASK_TYPES value also
            // needs its own branch here.
            if (itype == MSG_TYPE_EXCHANGE) {
                ExchangeChatRow exchangeChatRow = new ExchangeChatRow();
                parentLayout.addMessageContentView(exchangeChatRow.getview(App.mContext, bean, null));
            } else if (itype == MSG_TYPE_REBATE) {
                RebateChatRow rebateChatRow = new RebateChatRow();
                parentLayout.addMessageContentView(rebateChatRow.getview(App.mContext, bean, null));
            } else if (itype == MSG_TYPE_OPENDETAIL) {
                ShopDetailChatRow shopDetailChatRow = new ShopDetailChatRow();
                parentLayout.addMessageContentView(shopDetailChatRow.getview(App.mContext, bean, null));
            } else if (itype == MSG_TYPE_OPENLIST) {
                TextChatRow textChatRow = new TextChatRow();
                parentLayout.addMessageContentView(textChatRow.getview(App.mContext, bean, null));
            } else if (itype == MSG_TYPE_ACTIVITY) {
                ActicityChatRow activityChatRow = new ActicityChatRow();
                parentLayout.addMessageContentView(activityChatRow.getview(App.mContext, bean, null));
            } else if (itype == MSG_TYPE_ORDER) {
                OrderChatRow orderChatRow = new OrderChatRow();
                parentLayout.addMessageContentView(orderChatRow.getview(App.mContext, bean, null));
            } else if (itype == MSG_TYPE_INCOME) {
                IncomeChatRow incomeChatRow = new IncomeChatRow();
                parentLayout.addMessageContentView(incomeChatRow.getview(App.mContext, bean, null));
            } else if (itype == MSG_TYPE_TEAMUP) {
                TeamUpChatRow teamUpChatRow = new TeamUpChatRow();
                parentLayout.addMessageContentView(teamUpChatRow.getview(App.mContext, bean, null));
            } else if (itype == MSG_TYPE_CUSTOM) {
                CustomMsgChatRow customMsgChatRow = new CustomMsgChatRow();
                parentLayout.addMessageContentView(customMsgChatRow.getview(App.mContext, bean, null));
            } else if (itype == MSG_LOCAL_NOTIFY) {
                LocalNotifyChatRow localNotifyChatRow = new LocalNotifyChatRow();
                parentLayout.addMessageContentView(localNotifyChatRow.getview(App.mContext, bean, null));
            }

        }


    }
}
