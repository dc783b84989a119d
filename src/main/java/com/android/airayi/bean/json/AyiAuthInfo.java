package com.android.airayi.bean.json;

public class AyiAuthInfo {
	public String IdCardFront;// 身份证正面
	public String IdCardBack;// 身份证反面
	public String HealthCard;// 健康证
	public String YuyingshiCard;// 育婴师证
	public String MuyinghuliCard;// 母婴护理证
	public String CuiruCard; // 催乳师证
	public String XiaoertuinaCard;// 小儿推拿证
	public String YingyangshiCard; // 营养师证
	public String XueweiCard;// 穴位按摩
	public String JieyeCard;// 结业证书
	/**
	 * Lower-case chxfCard, while AyiAuth spells it ChxfCard; mind the case when copying between
	 * them.
	 */
	public String chxfCard; // 产后修复证

	public int Costs; // 请求认证费用
	public int AuthStatus; // 审核状态
}
