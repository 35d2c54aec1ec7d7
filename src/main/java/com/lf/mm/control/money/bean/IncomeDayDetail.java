/*
 * Groups the income entries of one day under a date label and a total. The total is set by the
 * caller and is not computed from the added entries.
 */
package com.lf.mm.control.money.bean;

import com.lf.coupon.logic.money.IncomeDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一天的收益：日期（MM/dd）、当天的收益明细和它们的合计
 */
public class IncomeDayDetail {

    private String time;
    private double value;
    private final List<IncomeDetailBean> data = new ArrayList<>();

    public IncomeDayDetail() {
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * Appends in call order and keeps duplicates; the list is created once and never replaced.
     */
    public void addData(IncomeDetailBean bean) {
        data.add(bean);
    }
}
