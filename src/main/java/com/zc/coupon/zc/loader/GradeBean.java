/*
 * Plain holder for a grade record, which Gson fills as the gradeBean field of TeamBean.
 */
package com.zc.coupon.zc.loader;

/**
 * Field names are the JSON keys Gson reads, since no serialized-name annotations are used;
 * renaming a field stops it from being filled.
 */
public class GradeBean {
    private   int grade;
    private   String grade_name;
    private   String progress_info;
    /**
     * Stays 0.0 when the key is absent from the reply.
     */
    private   double progress;
    private   int is_translate;
    private   String next_gradename;

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }

    public String getProgress_info() {
        return progress_info;
    }

    public void setProgress_info(String progress_info) {
        this.progress_info = progress_info;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public int getIs_translate() {
        return is_translate;
    }

    public void setIs_translate(int is_translate) {
        this.is_translate = is_translate;
    }

    public String getNext_gradename() {
        return next_gradename;
    }

    public void setNext_gradename(String next_gradename) {
        this.next_gradename = next_gradename;
    }
}
