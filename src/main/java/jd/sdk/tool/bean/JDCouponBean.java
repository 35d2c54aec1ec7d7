/*
 * Plain data holder for one coupon: integer codes for bind type, platform type and the isBest
 * flag, discount and quota as ints, a link string, and two time windows held as long values. Each
 * setter stores its argument as given and each getter returns it, so nothing here derives or
 * validates values.
 */
package jd.sdk.tool.bean;

public class JDCouponBean {
	
	private int bindType;
	private int discount;
	/**
	 * getStartTime/getEndTime form one window and useStartTime/useEndTime another; the setters
	 * never compare them, so a start after its end is stored as is.
	 */
	private long getEndTime;
	private long getStartTime;
	/**
	 * An int rather than a boolean, so callers compare it with a specific value instead of testing
	 * it directly.
	 */
	private int isBest;
	private String link;
	private int platformType;
	private int quota;
	private long useEndTime;
	private long useStartTime;
	
    public void setBindType(int bindType) {
        this.bindType = bindType;
    }
    public int getBindType() {
        return bindType;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }
    public int getDiscount() {
        return discount;
    }

    /**
     * The field name already begins with "get", so its getter is named getGetEndTime and its
     * setter setGetEndTime.
     */
    public void setGetEndTime(long getEndTime) {
        this.getEndTime = getEndTime;
    }
    public long getGetEndTime() {
        return getEndTime;
    }

    public void setGetStartTime(long getStartTime) {
        this.getStartTime = getStartTime;
    }
    public long getGetStartTime() {
        return getStartTime;
    }

    public void setIsBest(int isBest) {
        this.isBest = isBest;
    }
    public int getIsBest() {
        return isBest;
    }

    public void setLink(String link) {
         this.link = link;
     }
     public String getLink() {
         return link;
     }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }
    public int getPlatformType() {
        return platformType;
    }

    public void setQuota(int quota) {
        this.quota = quota;
    }
    public int getQuota() {
        return quota;
    }

    public void setUseEndTime(long useEndTime) {
        this.useEndTime = useEndTime;
    }
    public long getUseEndTime() {
        return useEndTime;
    }

    public void setUseStartTime(long useStartTime) {
        this.useStartTime = useStartTime;
    }
    public long getUseStartTime() {
        return useStartTime;
    }

  
}
