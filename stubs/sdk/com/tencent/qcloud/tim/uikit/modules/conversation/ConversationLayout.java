// Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit): the conversation screen, a title
// bar (id conversation_title) over the list of the logged-in user's conversations.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lf.coupon.R;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationLayout extends LinearLayout {
    private static final int PAGE_SIZE = 100;

    private final TitleBarLayout titleBar;
    private final ConversationListLayout conversationList;
    private boolean loaded;

    public ConversationLayout(Context context) {
        this(context, null);
    }

    public ConversationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        titleBar.setId(R.id.conversation_title);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        conversationList = new ConversationListLayout(context);
        addView(conversationList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Loads the conversations into the list.
     */
    public void initDefault() {
        loaded = true;
        // Only the first 100 conversations are fetched, a failure is dropped, and the peer user id
        // is the title even for groups, where TUIKit shows a name and avatar.
        V2TIMManager.getConversationManager().getConversationList(0, PAGE_SIZE,
                new V2TIMValueCallback<V2TIMConversationResult>() {
                    @Override
                    public void onSuccess(V2TIMConversationResult result) {
                        List<ConversationInfo> infos = new ArrayList<>();
                        for (V2TIMConversation conversation : result.getConversationList()) {
                            infos.add(new ConversationInfo(conversation.getUserID(), conversation.getUserID(),
                                    conversation.getType() == V2TIMConversation.V2TIM_GROUP));
                        }
                        conversationList.setConversations(infos);
                    }

                    @Override
                    public void onError(int code, String desc) {
                    }
                });
    }

    /**
     * Loads the list again whenever the screen comes back, so conversations added meanwhile show.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && loaded) {
            initDefault();
        }
    }

    public ConversationListLayout getConversationList() {
        return conversationList;
    }
}
