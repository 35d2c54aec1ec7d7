/*
 * TextView that turns a date-time string into display text through show(Object). The constructors
 * pick an input pattern (res_format, default yyyy-MM-dd HH:mm:ss) and an output mode (new_format,
 * default smart). show drops a trailing ".0" and formats by mode: smart gives relative text,
 * NORMAL_FORMAT adds the year when the input lacks the current one, and any other value is used as
 * a SimpleDateFormat pattern. The result is placed into the hint, when one is set, and rendered as
 * HTML if it matches the tag pattern.
 */
package com.lf.view.tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 文本
 * 可转化时间
 */
public class TimeText extends TextView implements Bean2View.CustomView {

    /**
     * Suffixes appended to a whole count by getSmartTime. NOW is used for gaps under a minute.
     */
    public static final String MIN = "分钟前";
    public static final String HOUR = "小时前";
    public static final String DAY = "天前";
    public static final String NOW = "刚刚";
    public static final String STANDARD_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * 网络时间格式 默认 ”yyyy-MM-dd HH:mm:ss“
     */
    public static final String ATTR_RES_FORMAT = "res_format";

    /**
     * 用户格式 默认 智能
     */
    public static final String ATTR_NEW_FORMAT = "new_format";

    public static final String SMART_FORMAT = "smart";
    public static final String NORMAL_FORMAT = "MM-dd HH:mm";
    /**
     * Used only as a test: a match in the formatted result makes show render it through
     * Html.fromHtml instead of as plain text.
     */
    public static final Pattern p = Pattern.compile(
            "</?[^>]+>|&?;|<br/>"); //过滤html标签

    /**
     * 规定格式
     */
    private String mFormat;

    private SimpleDateFormat mResDateFormat;

    private SimpleDateFormat mNewDateFormat;

    private SimpleDateFormat mNormalDateFormat;

    /**
     * The output format comes first and the input format second. Empty values fall back to smart
     * mode and STANDARD_FORMAT.
     */
    public TimeText(Context context, String newFormat, String oldFromat) {

        super(context);
        this.mFormat = newFormat;
        if (TextUtils.isEmpty(mFormat)) {
            this.mFormat = SMART_FORMAT;
        }
        // show uses this formatter only for modes other than smart and NORMAL_FORMAT.
        if (!SMART_FORMAT.equals(mFormat)) {
            mNewDateFormat = new SimpleDateFormat(mFormat);
        }

        if (!TextUtils.isEmpty(oldFromat)) {
            mResDateFormat = new SimpleDateFormat(oldFromat);
        } else {
            mResDateFormat = new SimpleDateFormat(STANDARD_FORMAT);
        }

    }

    public TimeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read with a null namespace, so the layout must write the attributes without a prefix.
        mFormat = attrs.getAttributeValue(null, ATTR_NEW_FORMAT);
        if (TextUtils.isEmpty(mFormat)) {
            mFormat = SMART_FORMAT;
        }
        if (!SMART_FORMAT.equals(mFormat)) {
            mNewDateFormat = new SimpleDateFormat(mFormat);
        }

        String oldFormat = attrs.getAttributeValue(null, ATTR_RES_FORMAT);

        if (!TextUtils.isEmpty(oldFormat)) {
            mResDateFormat = new SimpleDateFormat(oldFormat);
        } else {
            mResDateFormat = new SimpleDateFormat(STANDARD_FORMAT);
        }

    }

    public TimeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFormat = attrs.getAttributeValue(null, ATTR_NEW_FORMAT);
        if (TextUtils.isEmpty(mFormat)) {
            mFormat = SMART_FORMAT;
        }
        if (!SMART_FORMAT.equals(mFormat)) {
            mNewDateFormat = new SimpleDateFormat(mFormat);
        }

        String oldFormat = attrs.getAttributeValue(null, ATTR_RES_FORMAT);

        if (!TextUtils.isEmpty(oldFormat)) {
            mResDateFormat = new SimpleDateFormat(oldFormat);
        } else {
            mResDateFormat = new SimpleDateFormat(STANDARD_FORMAT);
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TimeText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mFormat = attrs.getAttributeValue(null, ATTR_NEW_FORMAT);
        if (TextUtils.isEmpty(mFormat)) {
            mFormat = SMART_FORMAT;
        }
        if (!SMART_FORMAT.equals(mFormat)) {
            mNewDateFormat = new SimpleDateFormat(mFormat);
        }

        String oldFormat = attrs.getAttributeValue(null, ATTR_RES_FORMAT);

        if (!TextUtils.isEmpty(oldFormat)) {
            mResDateFormat = new SimpleDateFormat(oldFormat);
        } else {
            mResDateFormat = new SimpleDateFormat(STANDARD_FORMAT);
        }
    }


    /**
     * 结果 String
     */
    @Override
    public void show(Object o) {
        try {
            String data = (String) o;
            // Drops a trailing ".0" fractional-seconds suffix so the value still parses with the
            // input pattern.
            if (data.endsWith(".0")) {
                data = data.substring(0, data.lastIndexOf(".0"));
            }

            String format;
            if (SMART_FORMAT.equals(mFormat)) {
                format = getSmartTime(data);
                // An unparseable input makes getSmartTime return an empty string, which leaves the
                // current text unchanged.
                if (TextUtils.isEmpty(format)) {
                    return;
                }
            } else if (NORMAL_FORMAT.equals(mFormat)) {
                //判断年份
                Date date = mResDateFormat.parse(data);
                Calendar calendar = Calendar.getInstance();
                int nowYear = calendar.get(Calendar.YEAR);
                SimpleDateFormat dateFormat;
                // Checks whether the raw input contains the current year's digits. If it does the
                // output is MM-dd HH:mm, otherwise yyyy-MM-dd HH:mm.
                if (data.contains(nowYear + "")) {
                    dateFormat = new SimpleDateFormat(NORMAL_FORMAT);
                } else {
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                }
                format = dateFormat.format(date);
            } else {
                Date date = mResDateFormat.parse(data);
                format = mNewDateFormat.format(date);
            }
            // With a hint set, the hint is a template: each @ is replaced by the result, or with
            // no @ the hint goes through String.format. For example, hint "Posted %s" with result
            // 3天前 gives "Posted 3天前".
            CharSequence c = getHint();
            if (c != null) {
                String hintFormat = c.toString();
                // HTML is detected in the formatted result only, not in the hint.
                if (p.matcher(format).find()) {
                    if (hintFormat.contains("@")) {
                        super.setText(Html.fromHtml(hintFormat.replace("@", format)));
                    } else {
                        super.setText(Html.fromHtml(String.format(hintFormat, format)));
                    }
                } else {
                    if (hintFormat.contains("@")) {
                        super.setText(hintFormat.replace("@", format));
                    } else {
                        super.setText(String.format(hintFormat, format));
                    }

                }
            } else {
                //判断 format 是否含有html标签
                if (p.matcher(format).find()) {
                    super.setText(Html.fromHtml(format));
                } else {
                    super.setText(format);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a non-String or null argument, a parse error or a hint that
            // String.format rejects, is printed and leaves the text unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Relative time by whole units, each rounded down, for past times only. A gap of 90 minutes
     * gives 0 days and then 1 hour, so 1小时前. Exactly 7 days gives 7天前, 8 or more gives MM-dd
     * HH:mm, and a future time gives a negative gap and so NOW.
     */
    public String getSmartTime(String data) {
        try {

            if (data.endsWith(".0")) {
                data = data.substring(0, data.lastIndexOf(".0"));
            }

            // A parse failure is caught below and returns an empty string.
            Date date = mResDateFormat.parse(data);
            //转化成几天前
            long now = new Date().getTime();
            long time = now - date.getTime();
            // 1000 × 3600 × 24 = 86,400,000 ms per day. The long literals keep the product in long
            // arithmetic.
            long d = time / (1000l * 3600l * 24l);
            if (d > 7) {
                // Created on first use and reused afterwards.
                if (mNormalDateFormat == null)
                    mNormalDateFormat = new SimpleDateFormat(NORMAL_FORMAT);
                return mNormalDateFormat.format(date);
            } else if (d >= 1) {
                return d + DAY;
            }
            d = time / (1000l * 3600l);
            if (d >= 1) {
                return d + HOUR;
            }

            d = time / (1000l * 60l);
            if (d >= 1) {
                return d + MIN;
            }
            return NOW;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
}
