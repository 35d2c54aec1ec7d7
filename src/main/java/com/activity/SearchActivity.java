/*
 * Search screen that reuses the goods listing activity without changes.
 */
package com.activity;

import com.lf.coupon.activity.GoodsActivity;

public class SearchActivity extends GoodsActivity {
}
