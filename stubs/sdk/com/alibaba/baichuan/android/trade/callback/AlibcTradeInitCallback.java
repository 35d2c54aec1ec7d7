// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): the result of the trade SDK's start.
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcTradeInitCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
