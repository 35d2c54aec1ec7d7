/*
 * Plain data holder for one rebate coupon, with getters and setters named after underscored fields
 * such as receive_coupon_id and use_limit_list. Only the two time getters do more than return the
 * field. Each substitutes a fixed default timestamp when the stored value is null or empty, so
 * callers never see an empty start or end time. What value means depends on value_type, as the
 * field comments describe, and both limit lists hold RebateCouponLimitBean entries.
 */
package com.lf.coupon.logic.goods;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class RebateCouponBean {

    /** ID. */
    private String receive_coupon_id;
    private String coupon_id;
    /** 名称. */
    private String name;
    /** 备注. */
    private String remarks;
    /** 金额或折扣百分比（百分比以100为单位，如7折值为7000). */
    private String value;
    /** 领取金额类型，1：值为直接减金额，2：折扣. */
    private String value_type;
    /** 描述时间. */
    private String time_des;
    private int time;

    /** 开始时间. */
    private String start_time;
    /** 结束时间. */
    private String end_time;
    private int type;
    /** 优惠券使用状态：0未使用 1已使用 2已过期(结束时间小于当前时间为过期). */
    private int is_used;
    /** 优惠券领取规则：1，限新用户领取 2，需要邀请3位新人 3,需要邀请1位新人 */
    private int receive_type;
    /** 优惠券张数. */
    private int num;
    /** 还可领取的数量. */
    private int receive_num;
    /** 是否可分享 1可分享 0不可分享 */
    private String can_share;
    /** 人群,0为全部人群，1为一口价专享 */
    private int is_new;

    /** 限制使用条件描述：1，满100元，减3元，2，满300元减10元.. */
    private String limit_des;
    /** 限制使用条件列表. */
    private List<RebateCouponLimitBean> use_limit_list;
    /** 客户获取有优惠券条件：1，首次下单送2个券 */
    private List<RebateCouponLimitBean> limit_list;



    public String getReceive_coupon_id() {
        return receive_coupon_id;
    }

    public void setReceive_coupon_id(String receive_coupon_id) {
        this.receive_coupon_id = receive_coupon_id;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public String getCoupon_id() {
        return coupon_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returned as stored text. With value_type "2", a value of "8500" stands for 85 percent by the
     * scale in the field comment; with "1" it is a plain amount to subtract.
     */
    public String getValue() {
        return value;
    }

    public void setValue_type(String value_type) {
        this.value_type = value_type;
    }

    public String getValue_type() {
        return value_type;
    }

    public void setTime_des(String time_des) {
        this.time_des = time_des;
    }

    public String getTime_des() {
        return time_des;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }

    public void setStart_time(String start_time) {
        // Logs every value passed in, including null or empty ones.
        Log.i("ccc","star_time  "+start_time);
        this.start_time = start_time;
    }

    /**
     * A null or empty start_time yields the fixed default string. Any other value is returned
     * unchanged, even one that does not parse as a date.
     */
    public String getStart_time() {
        if(TextUtils.isEmpty(start_time)){
            return "2021-01-01 00:00:00.0";
        }else {
            return start_time;
        }
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    /**
     * Same default rule as getStart_time, so a coupon with neither time set reports equal start
     * and end times.
     */
    public String getEnd_time() {
        if(TextUtils.isEmpty(end_time)){
            return "2021-01-01 00:00:00.0";
        }else {
            return end_time;
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setIs_used(int is_used) {
        this.is_used = is_used;
    }

    /**
     * Returns the stored state only; nothing here compares end_time with the current time.
     */
    public int getIs_used() {
        return is_used;
    }

    public void setReceive_type(int receive_type) {
        this.receive_type = receive_type;
    }

    public int getReceive_type() {
        return receive_type;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public void setReceive_num(int receive_num) {
        this.receive_num = receive_num;
    }

    public int getReceive_num() {
        return receive_num;
    }

    public void setCan_share(String can_share) {
        this.can_share = can_share;
    }

    public String getCan_share() {
        return can_share;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setLimit_des(String limit_des) {
        this.limit_des = limit_des;
    }

    public String getLimit_des() {
        return limit_des;
    }

    public void setLimit_list(List<RebateCouponLimitBean> limit_list) {
        this.limit_list = limit_list;
    }

    /**
     * Returns the list held by this bean, so changes made by the caller change the bean too.
     */
    public List<RebateCouponLimitBean> getLimit_list() {
        return limit_list;
    }

    public void setUse_limit_list(List<RebateCouponLimitBean> use_limit_list) {
        this.use_limit_list = use_limit_list;
    }

    public List<RebateCouponLimitBean> getUse_limit_list() {
        return use_limit_list;
    }


}
