package com.lf.coupon.logic.goods;

/**
 * One home tab; extra is a JSON array string of the tab's sub classes.
 */
public class HomeClassificationBean {

    private String name;
    private String extra;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
