/*
 * String constants shared between callers: one preferences file name and two key names.
 */
package com.lf.coupon.consts;

public class SharedPreferencesConsts {
	public final static String SP_NAME = "coupon";
	public final static String PROMPT_PROFIT_SHARE = "prompt_profit_share";
	public final static String PROMPT_ACCOUNT_PROFIT = "prompt_account_profit";

}
