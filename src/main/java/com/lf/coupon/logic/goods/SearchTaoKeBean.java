package com.lf.coupon.logic.goods;

/**
 * A TaoKeBean kept in the search history together with the searcher's openId (chosen by
 * AutoSearchHistoryActivity when the JSON has both tkRate and openId).
 */
public class SearchTaoKeBean extends TaoKeBean {
}
