package com.lf.coupon.logic.goods;

/**
 * One converted link of XbConvertCallBackLoader: convert_status 1 means text was converted,
 * replace is the part replaced by convert.
 */
public class XbConvertBean {

    private int convert_status;
    private String text;
    private String replace;
    private String convert;

    public int getConvert_status() {
        return convert_status;
    }

    public void setConvert_status(int convert_status) {
        this.convert_status = convert_status;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getReplace() {
        return replace;
    }

    public void setReplace(String replace) {
        this.replace = replace;
    }

    public String getConvert() {
        return convert;
    }

    public void setConvert(String convert) {
        this.convert = convert;
    }
}
