/*
 * Plain holder of the account fields, with no logic: each private field has a getter and a setter
 * of the same name. UserManager keeps one as Gson JSON in its preferences and rebuilds it at
 * start, so the kept JSON keys are the field names. Renaming a field makes the kept value of that
 * field come back null after an update. UserInfoCallbackLoader and UserManager's update loader
 * build fresh instances from server replies instead of changing the held one.
 */
package com.my.m.user;

/**
 * Account of the signed-in user. Gson fills it from the "data" object of the user
 * replies (field names are the JSON keys) and fastjson through the setters (AccountLoader).
 */
public class User {

    private String id;
    /**
     * UserManager.setUser treats the user as signed in only when this is non-empty. The empty User
     * left by a logout or by a failed preferences read therefore keeps isLogin() false.
     */
    private String user_id;
    /**
     * The name, icon_url, gender, province and city fields are what uploadUserInfo copies from an
     * authorized third-party profile into updateUser. Any of them that is empty is left out of the
     * request, so the stored value stays.
     */
    private String name;
    private String icon_url;
    private String phone;
    private String invitation_code;
    private String friend_code;
    /**
     * autoLogin tries wechat, qq, taobao_id and phone in that order and logs in with the first
     * non-empty one. For example, a user with an empty wechat but a qq value is logged in by QQ,
     * even if a phone is also kept.
     */
    private String wechat;
    /**
     * Sent only together with wechat, as the second argument of the WeChat login.
     */
    private String unionid;
    private String qq;
    private String taobao_id;
    private String special_id;
    private String relation_id;
    /**
     * updateUser sends this under the key realName. uploadUserInfo passes an empty string here,
     * which putIfSet drops, so an authorization never changes it.
     */
    private String realName;
    private String gender;
    private String province;
    private String city;
    private String alipay_account;
    private String alipay_name;
    private String wx_account;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getInvitation_code() {
        return invitation_code;
    }

    public void setInvitation_code(String invitation_code) {
        this.invitation_code = invitation_code;
    }

    public String getFriend_code() {
        return friend_code;
    }

    public void setFriend_code(String friend_code) {
        this.friend_code = friend_code;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getTaobao_id() {
        return taobao_id;
    }

    public void setTaobao_id(String taobao_id) {
        this.taobao_id = taobao_id;
    }

    public String getSpecial_id() {
        return special_id;
    }

    public void setSpecial_id(String special_id) {
        this.special_id = special_id;
    }

    public String getRelation_id() {
        return relation_id;
    }

    public void setRelation_id(String relation_id) {
        this.relation_id = relation_id;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAlipay_account() {
        return alipay_account;
    }

    public void setAlipay_account(String alipay_account) {
        this.alipay_account = alipay_account;
    }

    public String getAlipay_name() {
        return alipay_name;
    }

    public void setAlipay_name(String alipay_name) {
        this.alipay_name = alipay_name;
    }

    public String getWx_account() {
        return wx_account;
    }

    public void setWx_account(String wx_account) {
        this.wx_account = wx_account;
    }
}
