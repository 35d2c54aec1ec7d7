/*
 * Holds one selectable option of an exchange product, read once from a server JSON object and
 * exposed only through getters.
 */
package com.lf.exchange.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品规格：编号、名称、面额（price，整数文字）和实际扣除的金额（pay_price）
 */
public class GoodsSelectorElementBean {

    private String mId;
    private String mName;
    private String mPrice;
    private String mPayPrice;

    /**
     * All four keys are read with getString, so a missing one makes the constructor throw
     * JSONException rather than return a half-filled option.
     */
    public GoodsSelectorElementBean(JSONObject jsonObject) throws JSONException {
        mId = jsonObject.getString("id");
        mName = jsonObject.getString("name");
        mPrice = jsonObject.getString("price");
        mPayPrice = jsonObject.getString("pay_price");
    }

    public String getmId() {
        return mId;
    }

    public String getmName() {
        return mName;
    }

    public String getmPrice() {
        return mPrice;
    }

    public String getmPayPrice() {
        return mPayPrice;
    }
}
