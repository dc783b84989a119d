/*
 * Public-field record pairing a user's id, nickname, avatar and city with ValideResult and
 * document image strings.
 */
package com.android.airayi.bean.json;

public class ServiceAuth {

	public int UserId;
	public int ValideResult;
	public String NickName;
	public String AvatarUrl;
	public String CharteredName;
	public String City;
	public String IdCardBack;
	public String IdCardFront;
	public String RegistNumber;
	public String YinyeCard;
	public int Id;
}
