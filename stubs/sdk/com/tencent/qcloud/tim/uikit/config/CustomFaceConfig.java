// Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit): custom emoji settings (none here).
package com.tencent.qcloud.tim.uikit.config;

public class CustomFaceConfig {
}
