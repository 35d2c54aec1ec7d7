// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): open a page in the Taobao app or by choice.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Auto,
    Native
}
