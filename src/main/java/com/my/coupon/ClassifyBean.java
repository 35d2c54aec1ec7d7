package com.my.coupon;

import com.lf.coupon.logic.goods.ClassificationBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category of the goods tab (/AppConfig/classes.json): the name shown, its icon, and the search
 * word (des) its goods list is opened with.
 */
public class ClassifyBean extends ClassificationBean {

    public void parseJson(JSONObject json) throws JSONException {
        setId(json.optInt("id"));
        setName(json.getString("name"));
        setIcon(json.getString("icon"));
        setDes(json.getString("des"));
    }
}
