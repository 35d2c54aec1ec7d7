package com.lf.activity.view.tools;

import android.graphics.Bitmap;

import com.lf.coupon.logic.goods.Category;

/*
*函数式接口qrcode获取监听
*/
public interface QrcodeGetListener {
    //成功回调
    void onResourceReady(Category.Item item, Bitmap qrcode);
}
