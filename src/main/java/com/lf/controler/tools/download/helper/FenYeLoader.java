package com.lf.controler.tools.download.helper;

import android.content.Context;

/**
 * A paged loader with a single page set (the no-argument loadResource/refreshResource/get).
 */
public abstract class FenYeLoader<T> extends FenYeMapLoader2<T> {

	public FenYeLoader(Context context) {
		super(context);
	}
}
