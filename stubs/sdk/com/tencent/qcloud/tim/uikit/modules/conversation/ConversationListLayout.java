// Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit): a plain vertical list of
// conversation rows (their titles); a tap on a row goes to the item click listener.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.util.List;

public class ConversationListLayout extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo messageInfo);
    }

    private OnItemClickListener onItemClickListener;
    private int itemAvatarRadius;

    public ConversationListLayout(Context context) {
        this(context, null);
    }

    public ConversationListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * The radius is only stored because rows here have no avatar, whereas TUIKit rounds
     * conversation avatars with it.
     */
    public void setItemAvatarRadius(int radius) {
        itemAvatarRadius = radius;
    }

    /**
     * Shows one row per conversation, in the given order.
     */
    void setConversations(List<ConversationInfo> conversations) {
        removeAllViews();
        for (int i = 0; i < conversations.size(); i++) {
            final ConversationInfo info = conversations.get(i);
            final int position = i;
            TextView row = new TextView(getContext());
            row.setText(info.getTitle());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position, info);
                    }
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
