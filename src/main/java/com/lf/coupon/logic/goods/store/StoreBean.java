package com.lf.coupon.logic.goods.store;

/**
 * One store of StoreLoader (parsed with Gson); no field is read by the app.
 */
public class StoreBean {
}
