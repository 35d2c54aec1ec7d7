// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): the trade SDK's start and end; nothing
// needs starting in the stand-in, so a start reports success.
package com.alibaba.baichuan.android.trade;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {

    public static void asyncInit(Application application, final AlibcTradeInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public static void destory() {
    }
}
