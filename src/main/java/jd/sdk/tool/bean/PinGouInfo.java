/*
 * Holds group-buy data: a start and end time as longs, a price as a double, a count as an int and
 * a URL. Setters store values unchanged and getters return them, with 0 or null until set.
 */
package jd.sdk.tool.bean;

/**
 *拼购信息
 *
 */
public class PinGouInfo {
    /**
     * The two times form a window that the setters never compare, so an end before its start is
     * kept as given.
     */
    private long pingouEndTime;
    private double pingouPrice;
    private long pingouStartTime;
    private int pingouTmCount;
    private String pingouUrl;

    public void setPingouEndTime(long pingouEndTime) {
        this.pingouEndTime = pingouEndTime;
    }
    public long getPingouEndTime() {
        return pingouEndTime;
    }

    public void setPingouPrice(double pingouPrice) {
        this.pingouPrice = pingouPrice;
    }
    public double getPingouPrice() {
        return pingouPrice;
    }

    public void setPingouStartTime(long pingouStartTime) {
        this.pingouStartTime = pingouStartTime;
    }
    public long getPingouStartTime() {
        return pingouStartTime;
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
