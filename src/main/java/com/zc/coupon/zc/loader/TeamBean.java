/*
 * Team record built by Gson from the getteam and updTeamMember replies in TeamInfoLoader and
 * BindWxLoader. Each field matches the JSON key of the same name, and gradeBean holds a nested
 * GradeBean. Absent keys leave numbers at zero and leave the strings and gradeBean null.
 */
package com.zc.coupon.zc.loader;

public class TeamBean {
  /**
   * Numeric row id, separate from the string team_id.
   */
  private   int id;
  private   String team_id;
  private   String rc_id;
  private   int grade;
  private   int is_effective;
  /**
   * Kept as the server's strings with no date parsing, so callers must format them.
   */
  private   String create_time;
  private   String update_time;
  private   String rc_name;
  private   String rc_icon;
  private   int teammember_count;
  private   int teamorder_count;
  /**
   * Amounts and ratios are doubles, so sums carry binary rounding; format them before display.
   */
  private   double raise_ratio;
  private   double team_monthincome;
  private   double team_yearincome;
  private   double team_income;
  /**
   * The only camelCase key: the reply must use "gradeBean" for this object to be filled. It stays
   * null otherwise, so callers should check it before reading grade fields.
   */
  private   GradeBean gradeBean;

    public GradeBean getGradeBean() {
        return gradeBean;
    }

    public void setGradeBean(GradeBean gradeBean) {
        this.gradeBean = gradeBean;
    }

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

    public String getRc_id() {
        return rc_id;
    }

    public void setRc_id(String rc_id) {
        this.rc_id = rc_id;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getIs_effective() {
        return is_effective;
    }

    public void setIs_effective(int is_effective) {
        this.is_effective = is_effective;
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

    public String getRc_name() {
        return rc_name;
    }

    public void setRc_name(String rc_name) {
        this.rc_name = rc_name;
    }

    public String getRc_icon() {
        return rc_icon;
    }

    public void setRc_icon(String rc_icon) {
        this.rc_icon = rc_icon;
    }

    public int getTeammember_count() {
        return teammember_count;
    }

    public void setTeammember_count(int teammember_count) {
        this.teammember_count = teammember_count;
    }

    public int getTeamorder_count() {
        return teamorder_count;
    }

    public void setTeamorder_count(int teamorder_count) {
        this.teamorder_count = teamorder_count;
    }

    public double getRaise_ratio() {
        return raise_ratio;
    }

    public void setRaise_ratio(double raise_ratio) {
        this.raise_ratio = raise_ratio;
    }

    public double getTeam_monthincome() {
        return team_monthincome;
    }

    public void setTeam_monthincome(double team_monthincome) {
        this.team_monthincome = team_monthincome;
    }

    public double getTeam_yearincome() {
        return team_yearincome;
    }

    public void setTeam_yearincome(double team_yearincome) {
        this.team_yearincome = team_yearincome;
    }

    public double getTeam_income() {
        return team_income;
    }

    public void setTeam_income(double team_income) {
        this.team_income = team_income;
    }
}
