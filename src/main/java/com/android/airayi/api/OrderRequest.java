/*
 * Every call reads the user id and token from UserSession and either GETs with ids as path
 * segments or posts a JSON body. Order creation goes through postOrderRequest, state changes
 * through postOrderAction, and payment and review links through postShareUrlRequest; each helper
 * sends with one fixed request code. The static builders turn an order type of 1 to 5 into title
 * and description text from string resources, using the same numbers the create methods send.
 */
package com.android.airayi.api;

import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.R;
import com.android.airayi.api.message.RequestCodeI;
import com.android.airayi.bean.json.EvaluateInfoBean;
import com.android.airayi.bean.json.OrderApplyBean;
import com.android.airayi.bean.json.OrderBean;
import com.android.airayi.bean.json.OrderInviteAuntBean;
import com.android.airayi.bean.json.OrderRequireTagBean;
import com.android.airayi.bean.json.ShareUrlBean;
import com.android.airayi.system.AppState;
import com.android.airayi.util.TimeUtils;

/**
 * Builds and sends the order API calls. Each call tags its reply with a RequestCodeI code, and
 * some add an extra value so replies sharing one code can be told apart.
 */
public class OrderRequest extends ApiBase {

	/**
	 * Each request reads userId and token from this at the moment the request is built, not at
	 * construction.
	 */
	private UserSession session = UserSession.getInstance();

	public OrderRequest(Handler handler) {
		super(handler);
	}
	
	/**
	 * Adds a label chosen by orderType in front of the description; any other type gets no label
	 * and an empty description from buildOrderDescription, so the whole result is an empty string.
	 */
	public static String buildOrderTitle(int orderType, long predict, int businessId, String positionName, int agentCount) {
		String result = "";
		switch (orderType) {
		case 1:
			result = "月嫂单:";
			break;
		case 2:
			result = "育儿嫂单:";
			break;
		case 3:
			result = "月子教练单:";
			break;
		case 4:
			result = "催乳师单:";
			break;
		case 5:
			result = "家政师单:";
			break;
		}
		result += buildOrderDescription(orderType, predict, businessId, positionName, agentCount);
		return result;
	}
	
	/**
	 * Types 2 and 5 share one template and types 3 and 4 another, while only type 1 also formats a
	 * date; any other type returns an empty string without touching AppState.appContext.
	 */
	public static String buildOrderDescription(int orderType, long predict, int businessId, String positionName, int agentCount) {
		String result = "";
		switch (orderType) {
		case 1:
			result = AppState.appContext.getResources().getString(R.string.order_confinement_desc, 
				TimeUtils.formatTime(predict * 1000, "yyyy年MM月dd日"), positionName, agentCount);
			break;
		case 2:
		case 5:
			result = AppState.appContext.getResources().getString(R.string.order_grow_desc, 
				positionName, agentCount);
			break;
		case 3:
		case 4:
			result = AppState.appContext.getResources().getString(R.string.order_lili_desc, 
				positionName, agentCount);
			break;
		}
		return result;
	}

	/**
	 * 月嫂
	 */
	public void createYuesaoOrder(long predicted, String city, String positionName, int Code, int Money, 
			Integer[] serviceTags, String otherRequest) {
		JSONObject params = new JSONObject();
		params.put("userId", UserSession.getInstance().getUserId());
		params.put("token", session.getToken());
		params.put("predicted", predicted); //月嫂要填时间
		params.put("city", city);
		params.put("position", positionName);
		params.put("salary", Money);
		params.put("servicetags", serviceTags);
		params.put("otherrequest", otherRequest);
		// Code goes out as CityCode and Money as salary; fastjson serialises the serviceTags array
		// as a JSON array.
		params.put("CityCode", Code);

		String url = "https://mdev.raltenex.com/order/createorderyuesao";
		// Type 1 travels as the reply's extra value, matching case 1 of buildOrderTitle; this is
		// the only create call that sends predicted.
		postOrderRequest(params.toString(), url, 1);
	}

	/**
	 * 育儿嫂
	 */
	public void createPostpartumTrainingOrder(String city, String positionName, int Code, int Money, 
			Integer[] serviceTags, String otherRequest) {
		JSONObject params = new JSONObject();
		params.put("userId", session.getUserId());
		params.put("token", session.getToken());
		params.put("city", city); //所有类型都要填
		params.put("position", positionName);
		params.put("salary", Money);
		params.put("servicetags", serviceTags);
		params.put("otherrequest", otherRequest);
		params.put("CityCode", Code);

		String url = "https://mdev.raltenex.com/order/createorderyuerjiaolian";
		// The create methods below differ from this one only in endpoint and type number.
		postOrderRequest(params.toString(), url, 2);
	}

	/**
	 * 催乳师
	 */
	public void createBreastfeedingOrder(String city, String positionName, int Code, int Money,
			Integer[] serviceTags, String otherRequest) {
		JSONObject params = new JSONObject();
		params.put("userId", session.getUserId());
		params.put("token", session.getToken());
		params.put("city", city);
		params.put("position", positionName);
		params.put("salary", Money);
		params.put("servicetags", serviceTags);
		params.put("otherrequest", otherRequest);
		params.put("CityCode", Code);
		String url = "https://mdev.raltenex.com/order/createordercuirushi";
		// This one sends 4 while createMonthChildTrainingOrder sends 3, so the numbers do not
		// follow method order; they must stay in step with the cases in buildOrderTitle and
		// buildOrderDescription.
		postOrderRequest(params.toString(), url, 4);
	}

	/**
	 * 月子教练
	 */
	public void createMonthChildTrainingOrder(String city, String positionName, int Code, int Money,
			Integer[] serviceTags, String otherRequest) {
		JSONObject params = new JSONObject();
		params.put("userId", session.getUserId());
		params.put("token", session.getToken());
		params.put("city", city);
		params.put("position", positionName);
		params.put("salary", Money);
		params.put("servicetags", serviceTags);
		params.put("otherrequest", otherRequest);
		params.put("CityCode", Code);

		String url = "https://mdev.raltenex.com/order/createorderyuezijiaolian";
		postOrderRequest(params.toString(), url, 3);
	}

	/**
	 * 家政师
	 */
	public void createHousekeeperOrder(String city, String positionName, int Code, int Money,
			Integer[] serviceTags, String otherRequest) {
		JSONObject params = new JSONObject();
		params.put("userId", session.getUserId());
		params.put("token", session.getToken());
		params.put("city", city);
		params.put("position", positionName);
		params.put("salary", Money);
		params.put("servicetags", serviceTags);
		params.put("otherrequest", otherRequest);
		params.put("CityCode", Code);

		String url = "https://mdev.raltenex.com/order/createorderjiazhengshi";
		postOrderRequest(params.toString(), url, 5);
	}

	/**
	 * 提交订单
	 */
	private void postOrderRequest(String params, String url, int orderType) {
		// All five create calls share ORDER_CREATE and parse the reply as JSONObject; the trailing
		// orderType is the only thing that separates their replies.
		sendRequestWithParam(url, params, RequestCodeI.ORDER_CREATE, JSONObject.class, orderType);
	}

	/**
	 * 获取服务标签
	 */
	public void fetchServiceTags(int requestType) {
		String url = "https://mdev.raltenex.com/order/getservicetags/" + session.getUserId() + "/"
				+ session.getToken() + "/" + requestType;
		// requestType is both the last path segment and the reply's extra value, so tag lists for
		// different types arriving under SERVICE_TAGS can be told apart.
		sendRequest(url, RequestCodeI.SERVICE_TAGS, OrderRequireTagBean.class, requestType);
	}

	/**
	 * 获取订单详情
	 */
	public void fetchOrderDetail(int orderId) {
		String url = "https://mdev.raltenex.com/order/orderdetail/" + session.getUserId() + "/"
				+ session.getToken() + "/" + orderId;
		sendRequest(url, RequestCodeI.ORDER_DETAIL, OrderBean.class);
	}

	/**
	 * 获取阿姨抢单详情
	 */
	public void fetchApplyDetail(int applyId) {
		String url = "https://mdev.raltenex.com/order/orderpantuser/" + session.getUserId() + "/"
				+ session.getToken() + "/" + applyId;
		sendRequest(url, RequestCodeI.APPLY_DETAIL, OrderApplyBean.class);
	}

	/**
	 * 阿姨接单
	 */
	public void applyOrder(int orderId) {
		String url = "https://mdev.raltenex.com/order/airayiapplyorder";
		postOrderAction(orderId, url, 0);
	}

	/**
	 * 订单操作
	 */
	public void operateOrder(int orderId, int ctlType) {
		String url = "https://mdev.raltenex.com/order/airayioperation";
		// ctlType is sent as operation only when it is non-zero, so a ctlType of 0 produces the
		// same body as the plain actions.
		postOrderAction(orderId, url, ctlType);
	}

	/**
	 * 阿姨点击 开始服务
	 */
	public void startWork(int orderId) {
		String url = "https://mdev.raltenex.com/order/actionwork";
		postOrderAction(orderId, url, 0);
	}

	/**
	 * 完成订单
	 */
	public void completeOrder(int orderId) {
		String url = "https://mdev.raltenex.com/order/completeorder";
		postOrderAction(orderId, url, 0);
	}

	/**
	 * 订单支付
	 */
	public void payOrder(int orderId) {
		String url = "https://mdev.raltenex.com/order/orderpayment";
		postOrderAction(orderId, url, 0);
	}

	/**
	 * Posts userId, token and orderId under ORDER_ACTION with no extra value. applyOrder,
	 * startWork, completeOrder, payOrder and closeOrder pass 0, so replies from these endpoints
	 * cannot be told apart by code or extra.
	 */
	private void postOrderAction(int orderId, String url, int param) {
		JSONObject json = new JSONObject();
		json.put("UserId", session.getUserId());
		json.put("Token", session.getToken());
		json.put("orderId", orderId);
		// A value of 0 means no operation: the field is left out of the body rather than sent as
		// 0.
		if (param != 0) {
			json.put("operation", param);
		}
		sendRequestWithParam(url, json.toString(), RequestCodeI.ORDER_ACTION, JSONObject.class);
	}

	/**
	 * 请求支付尾款链接
	 */
	public void requestStagePaymentUrl(int orderId) {
		String url = "https://mdev.raltenex.com/order/orderpaymenturl";
		// This uses the same endpoint as requestFullPaymentUrl; the two differ only in CType (6 vs
		// 8) and in the extra value (2 vs 3).
		postShareUrlRequest(orderId, url, 6, 2);
	}

	/**
	 * 请求支付全款链接
	 */
	public void requestFullPaymentUrl(int orderId) {
		String url = "https://mdev.raltenex.com/order/orderpaymenturl";
		postShareUrlRequest(orderId, url, 8, 3);
	}

	/**
	 * 客户给阿姨评价
	 */
	public void submitCustomReview(int orderId) {
		String url = "https://mdev.raltenex.com/order/customtoairayipingjia";
		// This goes through the share-link path with CType 7 and extra value 4, so its reply
		// arrives under SHARE_URL, not SUBMIT_EVALUATION.
		postShareUrlRequest(orderId, url, 7, 4);
	}

	/**
	 * The creating_share_url message is shown before the request is sent. PId and PType are fixed
	 * at 0, and operation only travels as the reply's extra value under SHARE_URL, never in the
	 * body.
	 */
	private void postShareUrlRequest(int orderId, String url, int contentType, int operation) {
		postMessageText(AppState.appContext.getString(R.string.creating_share_url));

		JSONObject json = new JSONObject();
		json.put("UserId", session.getUserId());
		json.put("Token", session.getToken());
		json.put("CId", orderId);
		json.put("CType", contentType);
		json.put("PId", 0);
		json.put("PType", 0);
		sendRequestWithParam(url, json.toString(), RequestCodeI.SHARE_URL, ShareUrlBean.class, operation);
	}

	public void submitEvaluation(int orderId, int serviceAttitude, int continuousService,
			Integer[] qualityStarLevel, String remark) {
		JSONObject json = new JSONObject();
		json.put("userId", session.getUserId());
		json.put("token", session.getToken());
		json.put("orderId", orderId);
		json.put("ServiceAttitude", serviceAttitude);
		json.put("ContinuousService", continuousService);
		// qualityStarLevel is serialised as a JSON array under ReqEvaluate, and remark goes out
		// under Mark.
		json.put("ReqEvaluate", qualityStarLevel);
		json.put("Mark", remark);
		String url = "https://mdev.raltenex.com/order/completionpingjia";
		sendRequestWithParam(url, json.toString(), RequestCodeI.SUBMIT_EVALUATION, JSONObject.class);
	}
	
	public void refuseOrder(int orderId) {
		JSONObject json = new JSONObject();
		json.put("userId", session.getUserId());
		json.put("token", session.getToken());
		// The orderId argument is sent under the applyId key.
		json.put("applyId", orderId);
		String url = "https://mdev.raltenex.com/order/orderrefuse";
		sendRequestWithParam(url, json.toString(), RequestCodeI.REFUSE_ORDER, JSONObject.class);
	}

	/**
	 * This has the same body shape as refuseOrder, with orderId under applyId, but its own
	 * endpoint and its own reply code CONFIRM_EMPLOYMENT.
	 */
	public void confirmEmployment(int orderId) {
		JSONObject json = new JSONObject();
		json.put("userId", session.getUserId());
		json.put("token", session.getToken());
		json.put("applyId", orderId);
		String url = "https://mdev.raltenex.com/order/orderemployment";
		sendRequestWithParam(url, json.toString(), RequestCodeI.CONFIRM_EMPLOYMENT, JSONObject.class);
	}
	
	public void fetchEvaluateInfo(int orderId) {
		String url = "https://mdev.raltenex.com/order/GetServiceTeacherDetailTag/" 
				+ session.getUserId() + "/" + session.getToken() + "/" + orderId;
		sendRequest(url, RequestCodeI.EVALUATE_INFO, EvaluateInfoBean.class);
	}

	public void closeOrder(int orderId) {
		String url = "https://mdev.raltenex.com/order/closeorder";
		// The 0 means the body holds only userId, token and orderId, and the reply comes back
		// under ORDER_ACTION.
		this.postOrderAction(orderId, url, 0);
	}
	
	public void fetchInviteAuntList() {
		String url = "https://mdev.raltenex.com/order/getairayilist/" + session.getUserId() + "/" + session.getToken();
		sendRequest(url, RequestCodeI.INVITE_AUNT_LIST, OrderInviteAuntBean.class);
	}
	
	/**
	 * 发送邀请阿姨抢单通知
	 */
	public void sendOrderStateNotify(int orderId, Integer[] agentUserIds, int notifyMessageId) {
		JSONObject json = new JSONObject();
		json.put("userId", session.getUserId());
		json.put("token", session.getToken());
		json.put("raltenexId", agentUserIds);
		json.put("orderId", orderId);
		// agentUserIds is serialised as a JSON array, and notifyMessageId is sent under the
		// IsVerify key.
		json.put("IsVerify", notifyMessageId);
		String url = "https://mdev.raltenex.com/order/sendorderstatenotify";
		sendRequestWithParam(url, json.toString(), RequestCodeI.ORDER_NOTIFY, JSONObject.class);
	}
	
	/**
	 * 申请付款阶段
	 */
	public void createPayStage(int orderId, int type, float amount) {
		JSONObject json = new JSONObject();
		json.put("userId", session.getUserId());
		json.put("token", session.getToken());
		json.put("OrderId", orderId);
		// amount is sent as a float, e.g. 1500.5f serialises as 1500.5, and type goes out as
		// PayType.
		json.put("PayValue", amount);
		json.put("PayType", type);
		String url = "https://mdev.raltenex.com/order/createorderpaystage";
		sendRequestWithParam(url, json.toString(), RequestCodeI.PAY_STAGE, JSONObject.class);
	}
}
