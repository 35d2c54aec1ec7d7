/*
 * Holds group-buy price, count and URL only, with no time window; values are stored unchanged, and
 * default to 0 or null until set.
 */
package jd.sdk.tool.bean;

/**
 * 拼购信息
 */
public class PingGouInfo {
    private double pingouPrice;
    private int pingouTmCount;
    private String pingouUrl;

    public void setPingouPrice(double pingouPrice) {
        this.pingouPrice = pingouPrice;
    }

    public double getPingouPrice() {
        return pingouPrice;
    }

    public void setPingouTmCount(int pingouTmCount) {
        this.pingouTmCount = pingouTmCount;
    }

    public int getPingouTmCount() {
        return pingouTmCount;
    }

    public void setPingouUrl(String pingouUrl) {
        this.pingouUrl = pingouUrl;
    }

    public String getPingouUrl() {
        return pingouUrl;
    }

}
