/*
 * Holds a sub category's int id, name and picture text as plain properties. subcid reads 0 when
 * never set, so an id of 0 cannot be told apart from a missing one.
 */
package com.lf.coupon.logic.super_category;

/**
 * A sub category of the super category list.
 */
public class SubcategoriesBean {

    private int subcid;
    private String subcname;
    private String scpic;

    public int getSubcid() {
        return subcid;
    }

    public void setSubcid(int subcid) {
        this.subcid = subcid;
    }

    public String getSubcname() {
        return subcname;
    }

    public void setSubcname(String subcname) {
        this.subcname = subcname;
    }

    public String getScpic() {
        return scpic;
    }

    public void setScpic(String scpic) {
        this.scpic = scpic;
    }
}
