package com.lf.coupon.logic.goods;

/**
 * Share settings of a goods (GoodsShareLoader).
 */
public class ShareConfig {

    private String shareUrl;

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
