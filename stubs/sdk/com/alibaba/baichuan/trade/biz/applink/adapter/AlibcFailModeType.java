// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): what to do when the Taobao app can't open.
package com.alibaba.baichuan.trade.biz.applink.adapter;

public enum AlibcFailModeType {
    AlibcNativeFailModeJumpH5,
    AlibcNativeFailModeJumpDOWNLOAD
}
