/*
 * Same document fields as ServiceAuth without user identity, plus a Mark string.
 */
package com.android.airayi.bean.json;

public class ServiceAuthInfo {

	public int ValideResult;
	public String CharteredName;
	public String IdCardBack;
	public String IdCardFront;
	public String RegistNumber;
	public String YinyeCard;
	public String Mark;
}
