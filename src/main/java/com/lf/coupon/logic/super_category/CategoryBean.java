/*
 * Pairs a category name with its sub category list as fastjson-filled properties. subcategories is
 * null, not empty, when the key is absent, and the getter returns the stored list itself.
 */
package com.lf.coupon.logic.super_category;

import java.util.List;

/**
 * A super category with its sub categories (fastjson).
 */
public class CategoryBean {

    private String cname;
    private List<SubcategoriesBean> subcategories;

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public List<SubcategoriesBean> getSubcategories() {
        return subcategories;
    }

    public void setSubcategories(List<SubcategoriesBean> subcategories) {
        this.subcategories = subcategories;
    }
}
