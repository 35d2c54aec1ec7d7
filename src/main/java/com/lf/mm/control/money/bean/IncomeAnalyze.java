/*
 * Groups income records into seven day buckets that end today, each labeled "MM/dd", and adds each
 * record's money to the bucket whose label matches the month and day of its creation time. Buckets
 * without records stay in the list, and records outside the window are ignored.
 */
package com.lf.mm.control.money.bean;

import com.lf.coupon.logic.money.IncomeDetailBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

// 按天汇总最近7天的收益
public class IncomeAnalyze {


    public static List<IncomeDayDetail> toDayDetails(List<IncomeDetailBean> incomeList) throws ParseException {
        List<IncomeDayDetail> details = new ArrayList<>();
        // A null list gives an empty result, not seven empty days.
        if (incomeList == null)
            return details;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.0");
        SimpleDateFormat fmt = new SimpleDateFormat("MM/dd");
        // 获取最近7天
        for (int days = 6; days >= 0; days--) {
            IncomeDayDetail dayDetail = new IncomeDayDetail();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, -days);
            dayDetail.setTime(fmt.format(calendar.getTime()));
            details.add(dayDetail);

        }
        for (IncomeDetailBean incomeBean : incomeList) {
            for (IncomeDayDetail dayDetail : details) {
                // A create_time that does not fit the pattern throws ParseException, which ends
                // the whole call. The time is parsed again for each of the seven buckets.
                String monthDay = fmt.format(sdf.parse(incomeBean.getCreate_time()));
                // Only the month and day are compared, so each record lands in at most one bucket.
                if (dayDetail.getTime().equals(monthDay)) {
                    dayDetail.addData(incomeBean);
                    dayDetail.setValue(dayDetail.getValue() + incomeBean.getMoney());
                }
            }
        }

        return details;
    }

}
