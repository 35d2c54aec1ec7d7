// Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit): a plain title bar with a left
// group (back icon), a title and a right group.
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;

/**
 * A horizontal bar whose title fills the space between the left and right groups; unlike TUIKit's
 * bar it has one title view, so setTitle moves and replaces that text for any position.
 */
public class TitleBarLayout extends LinearLayout implements ITitleBarLayout {
    private final LinearLayout leftGroup;
    private final LinearLayout rightGroup;
    private final ImageView leftIcon;
    private final TextView title;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftGroup = new LinearLayout(context);
        leftIcon = new ImageView(context);
        leftGroup.addView(leftIcon);
        title = new TextView(context);
        rightGroup = new LinearLayout(context);
        addView(leftGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setTitle(String text, POSITION position) {
        title.setText(text);
        if (position == POSITION.LEFT) {
            title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        } else if (position == POSITION.RIGHT) {
            title.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        } else {
            title.setGravity(Gravity.CENTER);
        }
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
    }

    public LinearLayout getLeftGroup() {
        return leftGroup;
    }

    public LinearLayout getRightGroup() {
        return rightGroup;
    }

    public void setOnLeftClickListener(View.OnClickListener listener) {
        leftGroup.setOnClickListener(listener);
    }
}
