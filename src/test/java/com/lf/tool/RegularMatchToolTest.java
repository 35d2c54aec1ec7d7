/*
 * Checks RegularMatchTool's phone, WeChat-number and name patterns, each with one accepted input
 * and one or more rejected ones.
 */
package com.lf.tool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegularMatchToolTest {

    @Test
    public void phoneNeedsElevenDigitsStartingWithOne() {
        assertTrue(RegularMatchTool.isChinaPhoneLegal("13800000000"));
        // The first input is rejected for leading with 2, the second for having only 10 digits.
        assertFalse(RegularMatchTool.isChinaPhoneLegal("23800000000"));
        assertFalse(RegularMatchTool.isChinaPhoneLegal("1380000000"));
    }

    @Test
    public void wechatNumberIsLetterLedOrLongDigits() {
        assertTrue(RegularMatchTool.isWXNumber("wx_user1"));
        assertTrue(RegularMatchTool.isWXNumber("123456"));
        // Rejected: a digit-led mix of digits and letters, and a two-letter string.
        assertFalse(RegularMatchTool.isWXNumber("1abcdef"));
        assertFalse(RegularMatchTool.isWXNumber("ab"));
    }

    @Test
    public void englishNameMayHoldSpacesButNoBackslash() {
        assertTrue(RegularMatchTool.isName("John Smith"));
        assertFalse(RegularMatchTool.isName("John\\Smith"));
    }
}
