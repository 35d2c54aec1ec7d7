/*
 * Holds one exchange product parsed from a server JSON object. The id and type must be present,
 * while a missing name becomes an empty string through optString.
 */
package com.lf.exchange.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换商品：编号、类型（"6" 为支付宝提现）和名称
 */
public class GoodsBean {

    private String mId;
    private String mType;
    private String mName;

    /**
     * Leaves every field null, unlike the JSON constructor.
     */
    public GoodsBean() {

    }

    /**
     * id and type are required (getString throws JSONException without them).
     */
    public GoodsBean(JSONObject jsonObject) throws JSONException {
        mId = jsonObject.getString("id");
        mType = jsonObject.getString("type");
        mName = jsonObject.optString("name");
    }

    public String getmId() {
        return mId;
    }

    public String getmType() {
        return mType;
    }

    public String getmName() {
        return mName;
    }
}
