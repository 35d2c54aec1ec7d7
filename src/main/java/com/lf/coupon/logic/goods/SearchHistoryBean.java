/*
 * Holds one search history entry: the search word and the time it was searched, stored as a long
 * set by the caller.
 */
package com.lf.coupon.logic.goods;

public class SearchHistoryBean {
    private String historyName;//搜索词
    private long historyTime;//搜索时间

    public String getHistoryName() {
        return historyName;
    }

    public void setHistoryName(String historyName) {
        this.historyName = historyName;
    }

    public long getHistoryTime() {
        return historyTime;
    }

    public void setHistoryTime(long historyTime) {
        this.historyTime = historyTime;
    }
}
