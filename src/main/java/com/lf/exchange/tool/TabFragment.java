package com.lf.exchange.tool;

/**
 * 兑换模块的分页标签页：即 com.my.ui.TabFragment（ViewPager + TabLayout，页面为 Page）
 */
public class TabFragment extends com.my.ui.TabFragment {
}
