package com.lf.coupon.fragment;

/**
 * Sort bar of the JD results page. It offers the same tabs and keys as SearchSortFragment;
 * JDGoodsSortFragment turns the keys into JD's sortName/sort/isCoupon parameters.
 */
public class JDSearchSortFragment extends SearchSortFragment {
}
