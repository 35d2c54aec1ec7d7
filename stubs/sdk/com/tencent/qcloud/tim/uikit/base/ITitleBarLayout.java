// Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit): a title bar and its title positions.
package com.tencent.qcloud.tim.uikit.base;

public interface ITitleBarLayout {

    enum POSITION {
        LEFT, MIDDLE, RIGHT
    }

    void setTitle(String title, POSITION position);
}
