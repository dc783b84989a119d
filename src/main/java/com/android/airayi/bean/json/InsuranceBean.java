/*
 * Holds one URL string in a private field, read and written through a getter and setter.
 */
package com.android.airayi.bean.json;

public class InsuranceBean {

	private String InsuranceUrl;

	public String getInsuranceUrl() {
		return InsuranceUrl;
	}

	public void setInsuranceUrl(String insuranceUrl) {
		InsuranceUrl = insuranceUrl;
	}
}
