/*
 * Holds one material label's keyword and its label JSON. No setters exist, so both stay null
 * unless a reflective parser fills them.
 */
package com.zc.coupon.zc.loader;

/**
 * 素材标签（Gson 按字段名解析）：显示的关键词和筛选用的 labelJson
 */
public class LabelBean {

    private String key_word;
    private String labelJson;

    public LabelBean() {
    }

    public String getKey_word() {
        return key_word;
    }

    public String getLabelJson() {
        return labelJson;
    }
}
