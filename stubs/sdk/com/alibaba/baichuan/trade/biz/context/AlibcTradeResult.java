// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): the result of a Taobao trade (none here).
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}
