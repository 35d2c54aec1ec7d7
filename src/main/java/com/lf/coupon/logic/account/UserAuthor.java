/*
 * Sorts a JSON reply by its status field and hands it to the matching Promise callback. The last
 * parsed object and error message stay on the instance for later getters.
 */
package com.lf.coupon.logic.account;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthor {
    public static final String STATUS_OK = "ok";
    public static final String STATUS_ERR = "error";

    private String errMsg;
    private JSONObject jsonData;

    public void next(String results,Promise it){
        try {
            JSONObject jsonObject = new JSONObject(results);
            String status = jsonObject.getString("status");
            // Both status comparisons ignore case, so "OK" and "Error" match too. Any other status
            // goes to onDefault with the raw text.
            if (STATUS_OK.equalsIgnoreCase(status)) {
                jsonData = jsonObject;
                it.onStatusOk(jsonData);

            } else if(STATUS_ERR.equalsIgnoreCase(status)){
                errMsg = jsonObject.getString("message");
                jsonData = jsonObject;
                it.onStatusErr(jsonData);
            }else{
                it.onDefault(results);
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing status or message goes to onDefault. jsonData then keeps
            // whatever the previous call stored.
            errMsg = "网络连接异常";
            e.printStackTrace();
            it.onDefault(results);
        }
    }

    /**
     * Not cleared by a later ok reply, so it can still hold a message from an earlier call.
     */
    public String getErrMsg() {
        return errMsg;
    }

    public JSONObject getJsonData() {
        return jsonData;
    }


    public interface Promise{
        public void onStatusOk(JSONObject jsonData);
        public void onStatusErr(JSONObject jsonData);
        public void onDefault(String results);
    }


}
