/*
 * Checks string formats with static methods that each compile their pattern on every call and
 * require the whole string to match. Null input throws NullPointerException.
 */
package com.lf.tool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegularMatchTool {
    public static boolean isChinaPhoneLegal(String str) throws PatternSyntaxException {
        // Exactly 11 digits with a leading 1, as in "13800000000".
        String regExp = "^(1)\\d{10}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    public static boolean isNumber(String num) {//判断字符串是否都是数字
        // The "*" accepts an empty string, so "" counts as a number. The same holds for
        // isOrderNumber and isChinese.
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(num);
        return m.matches();
    }


    public static boolean isOrderNumber(String num) {//判断字符串是否只含数字和"-"
        Pattern p = Pattern.compile("[0-9-]*");
        Matcher m = p.matcher(num);
        return m.matches();
    }

    public static boolean isChinese(String str) {//只能用中文
        Pattern p = Pattern.compile("^[\\u4e00-\\u9fa5]{0,}$");
        return p.matcher(str).matches();
    }

    public static boolean isName(String str) {//中文或英文姓名
        // Accepts either 2–20 CJK chars or dots, or 2–20 Latin letters, dots or spaces. The two
        // scripts cannot be mixed.
        Pattern p = Pattern.compile("(^[\\u4e00-\\u9fa5.·。]{2,20}$)|(^[a-zA-Z.\\s]{2,20}$)");
        return p.matcher(str).matches();
    }

    public static boolean isMail(String mail) {
        // Only the presence of "@" is checked, so "@" alone passes.
        if (mail.contains("@")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isWXNumber(String str) {
        // Accepts a letter followed by 5–19 letters, digits, "-" or "_", for 6–20 chars in all, or
        // 6–20 digits only.
        Pattern p = Pattern.compile("^[a-zA-Z]{1}[-_a-zA-Z0-9]{5,19}+$");
        return p.matcher(str).matches() || (isNumber(str) && str.length() > 5 && str.length() < 21);
    }

    public static boolean isEnglish(String str) {
        // Requires at least one char, so an empty string fails.
        Pattern p = Pattern.compile("[a-zA-Z]+");
        return p.matcher(str).matches();
    }
}
