package com.lf.coupon.logic.goods;

/**
 * One index word shown in IndexWordFlowLayout: a title opening a url.
 */
public class IndexWordBean {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
