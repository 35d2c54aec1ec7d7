package com.my.m.income;

/**
 * One income record of shopIncomeGet.json, filled by Gson (IncomeLoader sums value per
 * type).
 */
public class Income {

    public String type;
    public int value;
}
