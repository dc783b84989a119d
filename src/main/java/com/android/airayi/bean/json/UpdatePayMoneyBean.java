/*
 * Holds a single public Url string, as in the sample path shown.
 */
package com.android.airayi.bean.json;

public class UpdatePayMoneyBean {

    /**
     * Url : /Home/PersonalPage
     */

    public String Url;

}
