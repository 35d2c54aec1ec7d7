/*
 * A callback that hands over a category item together with its bitmap.
 */
package com.lf.activity.view.tools;

import android.graphics.Bitmap;

import com.lf.coupon.logic.goods.Category;

public interface BitmapReadyListener {

     void onResourceReady(Category.Item item, Bitmap qrcode);
}
