/*
 * Shows the IM conversation list with a back-only title bar. Tapping a row opens ChatActivity with
 * a ChatInfo built from that conversation. While the screen is created, it pages through the
 * user's conversations looking for two ids taken from string resources. For each one not found, it
 * writes a local custom message into storage under that peer, sent to the logged-in user. It also
 * pins a bottom banner showing a configured contact id. Tapping the banner copies that id and
 * opens a dialog, and the dialog's button launches the external app component named in code.
 */
package com.my.m.im.tuikit;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lf.controler.tools.Config;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class IMConversationActivity extends AppCompatActivity {
    public static final String CHAT_INFO = "chatInfo";
    /**
     * Tag under which the copy-success dialog is shown and later cancelled; both calls must use
     * the same value.
     */
    private String Dialog_copy_wx_success = "Dialog_copy_wx_success";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_list_activity);

        ConversationLayout layout = findViewById(R.id.conversation_layout);
        layout.initDefault();
        layout.getConversationList().setOnItemClickListener(new ConversationListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo conversationInfo) {
                startChatActivity(conversationInfo);
            }
        });

        TitleBarLayout titleBar = layout.findViewById(R.id.conversation_title);
        titleBar.setTitle("消息", ITitleBarLayout.POSITION.MIDDLE);
        titleBar.setLeftIcon(R.drawable.back_light);
        titleBar.getLeftGroup().setVisibility(View.VISIBLE);
        titleBar.getRightGroup().setVisibility(View.GONE);
        // ARGB value: fully opaque white.
        titleBar.setBackgroundColor(0xffffffff);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ConversationListLayout listLayout = layout.getConversationList();
        // The cast requires the list's parent to use LinearLayout params; any other parent type
        // throws ClassCastException here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listLayout.getLayoutParams();

        // A raw pixel value, not density-scaled.
        layoutParams.topMargin = 3;
        listLayout.setLayoutParams(layoutParams);
        listLayout.setItemAvatarRadius(50);

        // Conversations that get a local welcome message if they don't exist yet
        List<String> needSend = new ArrayList<>();
        needSend.add(getString(R.string.im_conver_kf));
        needSend.add(getString(R.string.im_conver_noti));
        // Conversations are fetched in pages of 5 until every target is found or the list ends.
        V2TIMManager.getConversationManager().getConversationList(0, 5, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {
                try {
                    for (V2TIMConversation info : v2TIMConversationResult.getConversationList()) {
                        for (String send : needSend) {
                            // Matching uses contains, not equals, so any user id that includes a
                            // target string counts as found.
                            if (info.getUserID() != null && info.getUserID().contains(send)) {
                                // Removing from needSend while looping over it is only allowed
                                // because break leaves the inner loop at once. Without it, the
                                // next step of that iterator would throw
                                // ConcurrentModificationException.
                                needSend.remove(send);
                                break;
                            }
                        }
                    }
                    if (!needSend.isEmpty() && !v2TIMConversationResult.isFinished()) {
                        // Passing this reuses the same callback, so the search continues from
                        // getNextSeq with the shrunken list. For example, with both ids wanted, a
                        // first page of 5 that holds only the first id and is not finished leads
                        // to a second request for the remaining id.
                        V2TIMManager.getConversationManager().getConversationList(v2TIMConversationResult.getNextSeq(), 5, this);
                        return;
                    }
                    // This is reached when every id was found or the list is finished; each id
                    // still in needSend gets one local message.
                    for (String id : needSend) {
                        // quote escapes the configured text and adds the surrounding quotes, so it
                        // can be spliced into the JSON literal below as a valid string value.
                        String msg = JSONObject.quote(Config.getConfig().getString("feedback_default_message2", "有问题可以在这里咨询哦。"));
                        // The payload's do_what is system_msg, which ChatLayoutHelper.TASK_TYPES
                        // maps to its local-notify row.
                        String s = "{\n" +
                                "\"do_what\":\"system_msg\",\"summary\":" + msg + ",\n" +
                                "\"content\":{\"msg\":" + msg + "},\"send_time\":\"2020-11-13 14:53:28\",\"app_key\":\"YOUR_APP_KEY\",\n" +
                                "\"send_id\":\"self\"\n" +
                                "}";
                        // The text is parsed and then serialized again, so only well-formed JSON
                        // reaches createCustomMessage; a parse error jumps to the catch below.
                        JSONObject jsonObject = new JSONObject(s);
                        V2TIMMessage msgbean = V2TIMManager.getMessageManager().createCustomMessage(jsonObject.toString().getBytes());
                        // The message goes into local storage only; it is not delivered through
                        // the server.
                        V2TIMManager.getMessageManager().insertC2CMessageToLocalStorage(msgbean, id, V2TIMManager.getInstance().getLoginUser(), new V2TIMValueCallback<V2TIMMessage>() {
                            @Override
                            public void onSuccess(V2TIMMessage v2TIMMessage) {

                            }

                            @Override
                            public void onError(int i, String s) {

                            }
                        });
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
        // This runs straight away; it does not wait for the asynchronous conversation fetch above.
        initBottom();

    }

    private void startChatActivity(ConversationInfo info) {
        ChatInfo chatInfo = new ChatInfo();
        // Group conversations open as group chats; all others open as one-to-one (C2C) chats.
        chatInfo.setType(info.isGroup() ? V2TIMConversation.V2TIM_GROUP : V2TIMConversation.V2TIM_C2C);
        chatInfo.setId(info.getId());
        chatInfo.setChatName(info.getTitle());

        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra(CHAT_INFO, chatInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    private void initBottom() {
        RelativeLayout rlChat = (RelativeLayout) findViewById(R.id.chat_layout);


        View bottomView = LayoutInflater.from(this).inflate(R.layout.layout_module_team_bottom_2, rlChat, false);
        ((TextView) bottomView.findViewById(R.id.tv_wx)).setText(getString(R.string.team_bottom_wx_des2).replace("x", Config.getConfig().getString("wechat_service", "wx_service_demo")));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rlChat.addView(bottomView, layoutParams);

        bottomView.findViewById(R.id.layout_wx_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This copies the same config key, but with its own fallback value, before showing
                // the dialog.
                CouponManager.copy(IMConversationActivity.this, Config.getConfig().getString("wechat_service", "wx_support_demo"), false);
                showCopyWxSuccess();
            }
        });
    }


    private void showCopyWxSuccess() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_fail_close, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(getString(R.string.wx_copy_success_title));
        ((TextView) view.findViewById(R.id.dialog_des)).setText(getString(R.string.wx_copy_success_des));
        view.findViewById(R.id.authorize_cancle).setVisibility(View.GONE);
        view.findViewById(R.id.fragment_myaccount_login_image).setVisibility(View.GONE);

        // Maps the view ids whose clicks reach the listener below to their labels; the close icon
        // has an empty label.
        HashMap<Integer, String> btns = new HashMap<>();
        btns.put(R.id.authorize_submit, getString(R.string.wx_copy_success_btn));
        btns.put(R.id.iv_close, "");

        DialogManager.getDialogManager().onShow(this, view, btns, Dialog_copy_wx_success, false, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View v, String msg) {
                // The submit button starts the named external launcher activity in a new task,
                // then closes the dialog by its tag. The close icon only closes the dialog.
                if (v.getId() == R.id.authorize_submit) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);

                    DialogManager.getDialogManager().onCancel(IMConversationActivity.this, Dialog_copy_wx_success);
                } else if (v.getId() == R.id.iv_close) {
                    DialogManager.getDialogManager().onCancel(IMConversationActivity.this, Dialog_copy_wx_success);
                }
            }
        });

    }
}
