/*
 * Holds one goods class as read from classes_1.json: a numeric id, a name, a description and an
 * icon, set through plain setters.
 */
package com.lf.coupon.logic.goods;

/**
 * One goods class of classes_1.json (GoodsManager).
 */
public class ClassificationBean {

    /**
     * A primitive int, so a class whose entry lacks an id reads as 0.
     */
    private int id;
    private String name;
    private String des;
    private String icon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
