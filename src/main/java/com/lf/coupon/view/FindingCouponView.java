/*
 * Inflates view_coupon_find_finding without a parent, returning a new view from each getView call.
 */
package com.lf.coupon.view;

import android.content.Context;
import android.view.View;

import com.lf.coupon.R;

public class FindingCouponView {

	private Context mContext;

	public FindingCouponView(Context c) {
		mContext = c;
	}

	public View getView() {
		return View.inflate(mContext, R.layout.view_coupon_find_finding, null);
	}

}
