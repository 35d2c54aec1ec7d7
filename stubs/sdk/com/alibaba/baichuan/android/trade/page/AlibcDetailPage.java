// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): the detail page of a Taobao item.
package com.alibaba.baichuan.android.trade.page;

public class AlibcDetailPage {
    private final String itemId;

    public AlibcDetailPage(String itemId) {
        this.itemId = itemId;
    }

    public String getUrl() {
        return "https://item.taobao.com/item.htm?id=" + itemId;
    }
}
