package com.lf.coupon.logic.money;

import org.json.JSONObject;

/**
 * One income record: money is signed (income positive, spending negative), type is the record
 * kind ("10", "50", "70"). Built from a list item by the income loaders, or by Gson from an IM
 * message (IncomeChatRow).
 */
public class IncomeDetailBean {

    private String create_time;
    private double money;
    private String info;
    private String order_num;
    private String type;

    public IncomeDetailBean() {
    }

    /**
     * Missing keys give "" and 0.
     */
    public IncomeDetailBean(JSONObject object) {
        create_time = object.optString("create_time");
        money = object.optDouble("money", 0);
        info = object.optString("info");
        order_num = object.optString("order_num");
        type = object.optString("type");
    }

    public String getCreate_time() {
        return create_time;
    }

    public double getMoney() {
        return money;
    }

    public String getInfo() {
        return info;
    }

    public String getOrder_num() {
        return order_num;
    }

    public String getType() {
        return type;
    }
}
