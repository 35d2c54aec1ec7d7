// Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit): general settings (none read here).
package com.tencent.qcloud.tim.uikit.config;

public class GeneralConfig {
}
