/*
 * Groups a profile under UserInfo with monthly detail rows and authentication card images. It also
 * holds order and transaction counters, an evaluation score and service items and images. The
 * nested classes hold only public fields and have no behaviour.
 */
package com.android.airayi.bean.json;

import java.util.ArrayList;
import java.util.List;

public class ResumeBean {

	public UserInfoBean UserInfo;
	/**
	 * ResumeDetail and AuthReqImg start as empty lists, so reading them is null-safe unless a
	 * deserializer replaces them with null.
	 */
	public List<ResumeDetailBean> ResumeDetail = new ArrayList<ResumeDetailBean>();
	public int ReciveOrderCount;
	public int ServiceOrderCount;
	public int TransactionCount;
	public float EvaluateScore;
	public int FdCount;
	/**
	 * ServiceItem and ServiceImg arrays have no default and stay null until assigned.
	 */
	public String[] ServiceItem;
	public String[] ServiceImg;
	public List<AuthReqImgBean> AuthReqImg = new ArrayList<AuthReqImgBean>();
	
	public static class UserInfoBean {

		public int Id;
		public String NickName;
		public String AvatarUrl;
		public int Role;
		public int Age;
		public String Organization;
		public boolean IsVip;
		public boolean IsPowerPhone;
		public String Phone;
		public int Gender;
        public String Sign;
		public String City;
	}
	
	public static class ResumeDetailBean {

		/**
		 * GetMonth is a long, the same type used for the timestamps elsewhere.
		 */
		public long GetMonth;
		public int NotUseArrange;
		public int UseArrange;
	}
	
	public static class AuthReqImgBean {

		public String CardName;
		public String CardUrl;
	}
}
