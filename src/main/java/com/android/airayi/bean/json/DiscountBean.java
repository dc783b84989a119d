/*
 * Serializable public-field holder for one coupon: two long times, amount, id, type and text.
 */
package com.android.airayi.bean.json;

import java.io.Serializable;

public class DiscountBean implements Serializable {

    public long AbateTime;
    public long GetTime;
    public float CouponCosts;
    public int CouponId;
    public int CouponType;
    public String Content;
}
