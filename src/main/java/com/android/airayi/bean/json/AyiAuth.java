/*
 * Holds one certification record for a user: profile fields, ID card images and a set of
 * certificate image fields. getUrlList gathers the non-empty image fields into one list and caches
 * it; fastjson serializes neither the list nor its field.
 */
package com.android.airayi.bean.json;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class AyiAuth {

	public int UpperCost;
	public int Id;
	public int UserId;
	public int ValideResult;
	public String NickName;
	public String AvatarUrl;
	public String Phone;
	public String Name;
	public String CardNum;
	public String IdCardFront;
	public String IdCardBack;
	public String HealthCard;
	public String YuyingshiCard;// 育婴师证
	public String MuyinghuliCard;// 母婴护理证
	public String CuiruCard; // 催乳师证
	public String XiaoertuinaCard;// 小儿推拿证
	public String YingyangshiCard; // 营养师证
	public String XueweiCard;// 穴位按摩
	public String JieyeCard;// 结业证书
	public String ChxfCard; // 产后修复证
	public boolean IsVip;
	public int Role;
	public String City;
	
	@JSONField(serialize = false)
	private List<String> urlList = new ArrayList<String>();

	@JSONField(serialize = false)
	public List<String> getUrlList() {
		// Builds only while the list is empty, so once built, later edits to the image fields are
		// not picked up; if every field is empty it rescans on each call.
		if (urlList.size() == 0) {
			// Order is fixed: ID card front, back, health card, then the certificates; with only
			// IdCardFront and HealthCard set the result is a two-item list in that order.
			String[] list = { IdCardFront, IdCardBack, HealthCard,
					YuyingshiCard, MuyinghuliCard, CuiruCard, XiaoertuinaCard,
					YingyangshiCard, XueweiCard, JieyeCard, ChxfCard };
			for (String s : list) {
				if (!TextUtils.isEmpty(s))
					urlList.add(s);
			}
		}
		return urlList;
	}

}
