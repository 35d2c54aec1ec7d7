/*
 * Team member record filled by Gson field by field. Only getUser_name adds logic: it builds a
 * display name from user_name or, when that is empty, from user_id. Gson writes fields directly,
 * so the stored values stay raw and only callers of the getter see the shortened or masked form.
 */
package com.zc.coupon.zc.loader;

import android.text.TextUtils;

public class TeamMemberBean {
    private int id;
    private String team_id;
    private String user_id;
    private String user_name;
    private String user_icon;
    private int useroffline_count;
    private int userorder_count;
    private String create_time;
    private String update_time;
    private int user_grade;
    private int is_effective;
    private String shifu_id;
    private String wx_account;
    private int wx_show;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Returns a display name without changing the stored field.
     */
    public String getUser_name() {
        if (!TextUtils.isEmpty(user_name)){
              // Names over 12 characters keep their first 9 plus "***". A 14-character name shows
              // 9 characters and then the stars, while a name of exactly 12 is returned whole.
              if (user_name.length()>12){
                 return  user_name.substring(0,9)+"***";
              }
        }else{
            // no name set: show a masked form of the user id instead
            if (!TextUtils.isEmpty(user_id)&&user_id.length()>6){
                String start=user_id.substring(0,3);
                String end=user_id.substring(user_id.length()-3,user_id.length());
                return "小草:"+start+"***"+end;
            }else if (!TextUtils.isEmpty(user_id)&&user_id.length()>0){
              return "小草:"+user_id;
            } else{
                // With both name and id empty, the raw user_name comes back, which may be null or
                // empty.
                return user_name;
            }
        }

        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_icon() {
        return user_icon;
    }

    public void setUser_icon(String user_icon) {
        this.user_icon = user_icon;
    }

    public int getUseroffline_count() {
        return useroffline_count;
    }

    public void setUseroffline_count(int useroffline_count) {
        this.useroffline_count = useroffline_count;
    }

    public int getUserorder_count() {
        return userorder_count;
    }

    public void setUserorder_count(int userorder_count) {
        this.userorder_count = userorder_count;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public int getUser_grade() {
        return user_grade;
    }

    public void setUser_grade(int user_grade) {
        this.user_grade = user_grade;
    }

    public int getIs_effective() {
        return is_effective;
    }

    public void setIs_effective(int is_effective) {
        this.is_effective = is_effective;
    }

    public String getShifu_id() {
        return shifu_id;
    }

    public void setShifu_id(String shifu_id) {
        this.shifu_id = shifu_id;
    }

    public String getWx_account() {
        return wx_account;
    }

    public void setWx_account(String wx_account) {
        this.wx_account = wx_account;
    }

    public int getWx_show() {
        return wx_show;
    }

    public void setWx_show(int wx_show) {
        this.wx_show = wx_show;
    }
}
