/*
 * Holds one exchange record read from a server JSON object. The JSON constructor fills every field
 * once, and the getters only read them back. The no-argument constructor leaves every field null.
 */
package com.lf.exchange.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条兑换记录：状态（兑换成功 / 兑换失败 / 审核中）、规格、失败原因、图片、下单和到账时间、收款账号
 */
public class ExchangeDetailBean {

    private String status;
    private String productFormat;
    private String failReason;
    private String imgUrl;
    private String orderTime;
    private String orderFinishTime;
    /**
     * Filled from the JSON key "address".
     */
    private String addess;

    public ExchangeDetailBean() {
    }

    /**
     * status is required (getString throws JSONException without it); the rest may be absent.
     */
    public ExchangeDetailBean(JSONObject jsonObject) throws JSONException {
        status = jsonObject.getString("status");
        productFormat = jsonObject.optString("product_format");
        failReason = jsonObject.optString("fail_reason");
        imgUrl = jsonObject.optString("img_url");
        orderTime = jsonObject.optString("order_time");
        // The other optional fields become an empty string when absent, but a missing finish time
        // stays null, so callers must test it for null.
        orderFinishTime = jsonObject.optString("order_finish_time", null);
        addess = jsonObject.optString("address");
    }

    public String getStatus() {
        return status;
    }

    public String getProductFormat() {
        return productFormat;
    }

    public String getFailReason() {
        return failReason;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getOrderFinishTime() {
        return orderFinishTime;
    }

    public String getAddess() {
        return addess;
    }
}
