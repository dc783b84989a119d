/*
 * Holds a single float Rate as a public field, defaulting to 0.
 */
package com.android.airayi.bean.json;

public class DepositRateBean {

    public float Rate;
}
