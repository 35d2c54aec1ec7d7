/*
 * Carries one user action record as String properties, each with a getter and setter named after
 * its snake_case key. Every value, counts and timestamp included, is text. Nothing is parsed or
 * checked here, and unset fields stay null.
 */
package com.lf.daguan;

/**
 * One user action reported by UploadManager to statistics/userActionRecord.json.
 */
public class UserAction {

    /**
     * No field has a default, so a record sent without setUserid carries a null userid.
     */
    private String userid;
    private String imei;
    private String cid;
    private String itemid;
    private String action_type;
    /**
     * action_num and timestamp are Strings. Comparing them as text puts "9" after "10", so compare
     * them as numbers whenever their lengths may differ.
     */
    private String action_num;
    private String action_detail;
    private String scene_type;
    private String timestamp;
    private String rec_requestid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public String getAction_type() {
        return action_type;
    }

    public void setAction_type(String action_type) {
        this.action_type = action_type;
    }

    public String getAction_num() {
        return action_num;
    }

    public void setAction_num(String action_num) {
        this.action_num = action_num;
    }

    public String getAction_detail() {
        return action_detail;
    }

    public void setAction_detail(String action_detail) {
        this.action_detail = action_detail;
    }

    public String getScene_type() {
        return scene_type;
    }

    public void setScene_type(String scene_type) {
        this.scene_type = scene_type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getRec_requestid() {
        return rec_requestid;
    }

    public void setRec_requestid(String rec_requestid) {
        this.rec_requestid = rec_requestid;
    }
}
