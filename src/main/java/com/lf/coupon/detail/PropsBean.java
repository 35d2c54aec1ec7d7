package com.lf.coupon.detail;

/**
 * One item property (name and value) read from a detail's itemProps list.
 */
public class PropsBean {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
