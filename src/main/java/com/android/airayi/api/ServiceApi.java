/*
 * Builds backend requests for the logged-in user's profile, certifications, schedules, website,
 * staff and credit features. Each request goes to the inherited sendRequest or
 * sendRequestWithParam with a request code and the bean class used to parse the reply. Most GET
 * URLs carry the session user id and token as path segments. POST bodies are fastjson objects that
 * carry the same pair, under key casing that varies by endpoint. Two loaders call HttpClient
 * directly and cache a parsed value in AppState.prefs. downloadQrCode fetches a QR image on a
 * worker thread and passes its local path to an internal handler, which stores it in prefs.
 */
package com.android.airayi.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.bean.json.AddPrenticeBean;
import com.android.airayi.bean.json.AyiAuth;
import com.android.airayi.bean.json.AyiAuthInfo;
import com.android.airayi.bean.json.BaseBean;
import com.android.airayi.bean.json.BossCheckClientCalendarBean;
import com.android.airayi.bean.json.BossClientCalendarBean;
import com.android.airayi.bean.json.BossEmployeeListBean;
import com.android.airayi.bean.json.BossStatisticsBean;
import com.android.airayi.bean.json.CheckAuthListBean;
import com.android.airayi.bean.json.CreditInquiryBean;
import com.android.airayi.bean.json.DepositBean;
import com.android.airayi.bean.json.DepositRateBean;
import com.android.airayi.bean.json.DiscountBean;
import com.android.airayi.bean.json.GetCardInfoBean;
import com.android.airayi.bean.json.GetMySelfBean;
import com.android.airayi.bean.json.GoodEvaluateBean;
import com.android.airayi.bean.json.HomePageBean;
import com.android.airayi.bean.json.InsuranceBean;
import com.android.airayi.bean.json.LearnMyInvite;
import com.android.airayi.bean.json.MyBalanceBean;
import com.android.airayi.bean.json.PersonInfoBean;
import com.android.airayi.bean.json.PrenticeBean;
import com.android.airayi.bean.json.ResumeBean;
import com.android.airayi.bean.json.ScheduleListBean;
import com.android.airayi.bean.json.ServiceAuth;
import com.android.airayi.bean.json.ServiceAuthInfo;
import com.android.airayi.bean.json.ServicePhotoBean;
import com.android.airayi.bean.json.ServiceTagBean;
import com.android.airayi.bean.json.StaffAuntAndParBean;
import com.android.airayi.bean.json.WebsiteBackgroundBean;
import com.android.airayi.bean.json.WebsiteBean;
import com.android.airayi.bean.json.WebsitePreviewBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.model.HttpClient;
import com.android.airayi.system.AppState;
import com.android.airayi.util.JsonParser;
import com.android.airayi.api.message.RequestCodeH;
import com.bumptech.glide.Glide;

import java.io.File;

/**
 * API接口类
 */
public class ServiceApi extends ApiBase {

	/**
	 * Singleton session; getUserId and getToken are called inside each method while its URL or
	 * body is built.
	 */
	private UserSession session = UserSession.getInstance();

	/**
	 * Built with Handler's no-argument constructor, so it binds to the Looper of the thread that
	 * constructs ServiceApi, and that thread must have one. It is separate from the handler passed
	 * to ApiBase. downloadQrCode's worker thread sends to it, so the prefs write runs on the
	 * constructing thread.
	 */
	private Handler handler2 = new MessageHandler();

	/**
	 * A static nested class holds no reference to the enclosing ServiceApi. It reacts only to
	 * QR_CODE_DOWNLOADED, whose obj is the local file path as a String.
	 */
	private static class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == RequestCodeH.QR_CODE_DOWNLOADED) {
				AppState.prefs.put("learn.share.local", (String)msg.obj);
			}
		}
	}

	/**
	 * The given handler goes to ApiBase; handler2 above is created independently of it.
	 */
	public ServiceApi(Handler handler) {
		super(handler);
	}

	/**
	 * 加载当前登录用户信息
	 */
	public void loadMyself() {
		// Example: user id 7 and token abc give a URL ending in /user/myself/7/abc, parsed as
		// GetMySelfBean under LOAD_MYSELF.
		sendRequest("https://mdev.housekeeping.example/user/myself/" + session.getUserId() + "/" + session.getToken(),
				RequestCodeH.LOAD_MYSELF, GetMySelfBean.class);
	}

	/**
	 * The page number is the last path segment; with user 7, token abc and page 2 the URL ends in
	 * /myapprentice/7/abc/2.
	 */
	public void loadApprentices(int page) {
		sendRequest(
				"https://mdev.housekeeping.example/user/myapprentice/" + session.getUserId() + "/"
						+ session.getToken() + "/" + page,
				RequestCodeH.LOAD_APPRENTICES,PrenticeBean.class);
	}

	public void loadMyNanny(int page) {
		sendRequest("https://mdev.housekeeping.example/user/mynanny/" + session.getUserId() + "/"
						+ session.getToken() + "/" + page,
				RequestCodeH.LOAD_MY_NANNY,PrenticeBean.class);
	}

	/**
	 * Segment order is user id, token, nannyId, then page, e.g. nanny 30 on page 1 ends in /30/1.
	 */
	public void loadNannyApprentice(long nannyId,int page) {
		sendRequest("https://mdev.housekeeping.example/user/getNannyApprentice/" + session.getUserId() + "/"
						+ session.getToken() + "/" + nannyId + "/" + page,
				RequestCodeH.LOAD_NANNY_APPRENTICE,PrenticeBean.class);
	}

	/**
	 * Body keys are sent exactly as written with mixed casing: workYears goes out as workAge,
	 * picture as AvatarUrl, and age and sign as Age and Sign. Renaming a key changes what the
	 * endpoint receives.
	 */
	public void updatePersonProfile (String nickName,int age,int gender,String sign,String city, int workYears,String picture) {
		JSONObject json= new JSONObject();
		json.put("userId",session.getUserId());
		json.put("token",session.getToken());
		json.put("nickName",nickName);
		json.put("Age",age);
		json.put("gender",gender);
		json.put("Sign",sign);
		json.put("city",city);
		json.put("workAge",workYears);
		json.put("AvatarUrl",picture);

		sendRequestWithParam("https://mdev.housekeeping.example/user/updatepersonprofile",json.toString(),
				RequestCodeH.UPDATE_PROFILE,Object.class);
	}

	public void loadDeposit(int page) {
		sendRequest("https://mdev.housekeeping.example/user/mydeposit/" + session.getUserId() + "/"
						+ session.getToken() + "/" + page,
				RequestCodeH.LOAD_DEPOSIT,DepositBean.class);
	}

	/**
	 * 提交阿姨认证请求
	 */
	public void postNannyRequest(JSONObject json) {
		// The caller builds the whole body; nothing from the session is added here, so any user id
		// or token must already be in json.
		sendRequestWithParam("https://mdev.housekeeping.example/nanny/nannyrequest",
				json.toString(), RequestCodeH.POST_NANNY_REQUEST,Object.class);
	}

	/**
	 * 提交企业认证请求
	 */
	public void postQiyeRequest(JSONObject json) {
		sendRequestWithParam("https://mdev.housekeeping.example/qiye/qiyerequest",
				json.toString(), RequestCodeH.POST_QIYE_REQUEST,Object.class);
	}

	/**
	 * 提交我对服务的建议
	 */
	public void submitSuggestion(String suggestion) {
		// Uses lowercase userId and token keys, like updatePersonProfile and withdraw, unlike the
		// capitalised UserId and Token used by most later methods.
		JSONObject json= new JSONObject();
		json.put("userId",session.getUserId());
		json.put("token",session.getToken());
		json.put("content",suggestion);

		sendRequestWithParam("https://mdev.housekeeping.example/suggestions/suggestions",
				json.toString(),RequestCodeH.SUBMIT_SUGGESTION,Object.class);
	}

	public void loadStudyShareList() {
		sendRequest("https://mdev.housekeeping.example/study/sharestudylist/" + session.getUserId() + "/"
						+ session.getToken(),
				RequestCodeH.LOAD_STUDY_SHARE_LIST,LearnMyInvite.class);
	}

	public void loadCoupons(int page) {
		sendRequest("https://mdev.housekeeping.example/coupon/couponlist/" + session.getUserId() + "/"
						+ session.getToken() + "/" + page,
				RequestCodeH.LOAD_COUPONS,DiscountBean.class);
	}

	/**
	 * 加载阿姨认证列表
	 * 
	 * @param page
	 *            列表页码
	 */
	public void loadAyiCertList(int page) {
		// Uses the 2.0 path prefix, as do loadQiyeCertList, loadUserDetail and
		// loadNannyRequestDetail.
		sendRequest(
				"https://mdev.housekeeping.example/2.0/nanny/nannygetcertiflist/" + session.getUserId() + "/"
						+ session.getToken() + "/" + page,
				RequestCodeH.LOAD_AYI_CERT_LIST,AyiAuth.class);
	}

	/**
	 * 加载企业认证列表
	 * 
	 * @param page
	 *            列表页码
	 */
	public void loadQiyeCertList(int page) {
		sendRequest(
				"https://mdev.housekeeping.example/2.0/qiye/qiyegetcertiflist/" + session.getUserId() + "/"
						+ session.getToken() + "/" + page,
				RequestCodeH.LOAD_QIYE_CERT_LIST,ServiceAuth.class);
	}

	/**
	 * 审核通过阿姨认证
	 * 
	 * @param nannyId
	 *            阿姨的ID
	 * @param upperCosts
	 *            给上级的比例
	 */
	public void passNanny(int nannyId, int upperCosts) {
		// upperCosts reaches the body only because this URL matches the check inside
		// postAuditRequest.
		postAuditRequest(nannyId, "https://mdev.housekeeping.example/nanny/passnanny",
				RequestCodeH.PASS_NANNY, upperCosts);
	}

	/**
	 * 拒绝阿姨认证
	 * 
	 * @param nannyId
	 *            阿姨的ID
	 */
	public void fuseNanny(int nannyId) {
		// 0 is passed for upperCosts. It is not written into the body, because the URL is not the
		// pass-nanny one, but it is still handed on to sendRequestWithParam.
		postAuditRequest(nannyId, "https://mdev.housekeeping.example/nanny/fusenanny",
				RequestCodeH.FUSE_NANNY, 0);
	}

	/**
	 * 审核通过企业认证
	 * 
	 * @param nannyId
	 *            认证申请的ID
	 */
	public void passQiye(int nannyId) {
		postAuditRequest(nannyId, "https://mdev.housekeeping.example/qiye/passqiye",
				RequestCodeH.PASS_QIYE, 0);
	}

	/**
	 * 拒绝企业认证
	 * 
	 * @param nannyId
	 *            认证申请的ID
	 */
	public void fuseQiye(int nannyId) {
		postAuditRequest(nannyId, "https://mdev.housekeeping.example/qiye/fuseqiye",
				RequestCodeH.FUSE_QIYE, 0);
	}

	/**
	 * 发送审核请求
	 * 
	 * @param applicantId
	 *            认证申请的ID
	 * @param url
	 *            操作URL
	 * @param requestCode
	 *            请求操作码
	 */
	private void postAuditRequest(int applicantId, String url,
			int requestCode, int upperCosts) {
		// Id carries the applicant, and applyId carries the session user id. Mark is always an
		// empty string.
		JSONObject json= new JSONObject();
		json.put("Id",applicantId);
		json.put("applyId",session.getUserId());
		json.put("token",session.getToken());
		json.put("Mark","");

		// An exact string comparison on the URL decides whether UpperCosts is included, so only
		// passNanny's call adds it. If the URL literal in passNanny and this one differ, the field
		// is dropped. Example: fuseNanny(5) sends Id 5 with no UpperCosts key.
		if (url.equals("https://mdev.housekeeping.example/nanny/passnanny")) {
			json.put("UpperCosts",upperCosts);
		}

		// applicantId and upperCosts are passed as extra arguments after the bean class, together
		// with the request code.
		sendRequestWithParam(url, json.toString(),requestCode,
				Object.class,applicantId,upperCosts);
	}

	/**
	 * 修改上级提成的比例
	 */
	public void updateUpperCosts(int nannyId, int upperCosts) {
        // Keys here are capitalised (UserId, Token), unlike postAuditRequest. nannyId goes under
        // RaltenexId. nannyId and upperCosts are also passed as extra arguments after the bean
        // class.
        JSONObject json= new JSONObject();
		json.put("RaltenexId",nannyId);
		json.put("UserId",session.getUserId());
		json.put("Token",session.getToken());
		json.put("UpperCosts",upperCosts);

		sendRequestWithParam("https://mdev.housekeeping.example/user/updatenannyuppercost",
				json.toString(), RequestCodeH.UPDATE_UPPER_COSTS,Object.class,nannyId,upperCosts);
	}

	/**
	 * Package-private so LearnShareCallback can call it right after storing the share URL. A null
	 * or empty URL does nothing. Glide's downloadOnly(100,100).get() blocks until the file is
	 * available, so the work runs on a new thread. The resulting path is sent to handler2, which
	 * stores it as learn.share.local. Any exception is printed and no message is sent.
	 */
	void downloadQrCode(final String qrUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!TextUtils.isEmpty(qrUrl)) {
						File target = Glide.with(AppState.appContext).load(qrUrl).downloadOnly(100,100).get();
						Message msg = handler2.obtainMessage();
						msg.what = RequestCodeH.QR_CODE_DOWNLOADED;
						msg.obj = target.getPath();
						handler2.sendMessage(msg);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void loadUsableBalance() {
		// Calls HttpClient directly. A network failure posts an error under LOAD_USABLE_BALANCE. A
		// success is parsed as MyBalanceBean and then posted under the same code.
		HttpClient.get("https://mdev.housekeeping.example/myself/usable/" + session.getUserId() + "/" + session.getToken(), new HttpClient.StringCallback() {

			@Override
			public void onFailure(String url) {
				postNetworkError(RequestCodeH.LOAD_USABLE_BALANCE);
			}

			@Override
			public void onSuccess(String response) {
				BaseBean json = JsonParser.parseBean(response,MyBalanceBean.class);
				ApiResult result = ApiResult.fromBean(json);
				// Only a successful result with data updates deposit.free.cost, taken from the
				// first item's Usable. Otherwise the prefs value is left as it was.
				if(result.isSuccess() && result.hasData()) {
					MyBalanceBean balance = (MyBalanceBean)result.getFirstData();
					AppState.prefs.put("deposit.free.cost",balance.Usable);
				}
				postResult(RequestCodeH.LOAD_USABLE_BALANCE, result);
			}
		});
	}

	public void loadUserDetail(long userId) {
		// The target userId is the last segment, after the session id and token.
		sendRequest("https://mdev.housekeeping.example/2.0/user/userdetail/" + session.getUserId() + "/"
						+ session.getToken() + "/" + userId,
				RequestCodeH.LOAD_USER_DETAIL,PersonInfoBean.class);
	}

	/**
	 * 加载阿姨认证的详情
	 */
	public void loadNannyRequestDetail(long nannyId) {
		// nannyId is appended after the session token; the reply parses as AyiAuthInfo.
		sendRequest("https://mdev.housekeeping.example/2.0/nanny/nannyrequestdetail/" + session.getUserId() + "/"
						+ session.getToken() + "/" + nannyId,
				RequestCodeH.LOAD_NANNY_REQUEST_DETAIL,AyiAuthInfo.class);
	}

	/**
	 * 加载企业认证请求的详情
	 */
	public void loadQiyeRequestDetail() {
		// Takes no id; the request is scoped only by the session id and token.
		sendRequest("https://mdev.housekeeping.example/qiye/qiyerequestdetail/" + session.getUserId() + "/"
						+ session.getToken(),
				RequestCodeH.LOAD_QIYE_REQUEST_DETAIL,ServiceAuthInfo.class);
	}

    public void withdraw(float money) {
        // money goes out as the float PutValue, with lowercase userId and token keys and an empty
        // Mark.
        JSONObject json= new JSONObject();
		json.put("userId",session.getUserId());
		json.put("token",session.getToken());
		json.put("PutValue",money);
		json.put("Mark","");

		sendRequestWithParam("https://mdev.housekeeping.example/show/putforward",
				json.toString(),RequestCodeH.WITHDRAW,Object.class);
    }

	public void withdrawToBankAccount(float money,String userName,String userId) {
        // The userId parameter is the bank account, sent as BankAccount. The session user id goes
        // under UserId, and userName goes under UserName.
        JSONObject json= new JSONObject();
		json.put("UserId",session.getUserId());
		json.put("Token",session.getToken());
		json.put("PutValue",money);
		json.put("Mark","");
		json.put("UserName",userName);
		json.put("BankAccount",userId);

		sendRequestWithParam("https://mdev.housekeeping.example/putforward/backaccountputforward",
				json.toString(),RequestCodeH.WITHDRAW_TO_BANK_ACCOUNT,JSONObject.class);
	}

	public void loadForwardBrokerages () {
		// No result is posted and onFailure does nothing. Only a successful reply with data
		// updates deposit.rate in prefs, from the first DepositRateBean's Rate.
		HttpClient.get("https://mdev.housekeeping.example/show/getforwardbrokerages/" + session.getUserId() + "/" + session.getToken(),new HttpClient.StringCallback() {

			@Override
			public void onFailure(String url) {}

			@Override
			public void onSuccess(String response) {
				BaseBean json = JsonParser.parseBean(response,DepositRateBean.class);
				if(json.isResultSuccess() && json.hasData()) {
					DepositRateBean deposit = (DepositRateBean)json.Message.Data.get(0);
					AppState.prefs.put("deposit.rate",deposit.Rate);
				}
			}
		});
	}

	public void loadBankAccount() {
		sendRequest("https://mdev.housekeeping.example/putforward/getbackaccount/" + session.getUserId() + "/" + session.getToken(),
				RequestCodeH.LOAD_BANK_ACCOUNT,GetCardInfoBean.class);
	}

	public void loadInsurance () {
		// The only GET URL here built without the session user id and token.
		sendRequest("https://mdev.housekeeping.example/getinsurance",
				RequestCodeH.LOAD_INSURANCE,InsuranceBean.class);
	}

	public void addSchedule(String title,String location,long date,long time,boolean useAlarm) {
		// date and time are sent as StartTime and EndTime. Alert is 1 when useAlarm is true and 2
		// when it is false.
		JSONObject json= new JSONObject();
		json.put("UserId",session.getUserId());
		json.put("Token",session.getToken());
		json.put("Title",title);
		json.put("Position",location);
		json.put("StartTime",date);
		json.put("EndTime",time);
		json.put("Alert",useAlarm ? 1 : 2);

		sendRequestWithParam("https://mdev.housekeeping.example/arrange/addnannyarrange",
				json.toString(),RequestCodeH.ADD_SCHEDULE,Object.class);
	}

	public void loadSchedules() {
		sendRequest("https://mdev.housekeeping.example/arrange/getnannyarrange/" + session.getUserId() + "/" + session.getToken(),
				RequestCodeH.LOAD_SCHEDULES,ScheduleListBean.class);
	}

	public void deleteSchedule(int scheduleId,int position) {
		// position is not in the body. It is passed as an extra argument after the bean class with
		// DELETE_SCHEDULE.
		JSONObject json= new JSONObject();
		json.put("UserId",session.getUserId());
		json.put("Token",session.getToken());
		json.put("Id",scheduleId);

		sendRequestWithParam("https://mdev.housekeeping.example/arrange/deletenannyarrange",
				json.toString(),RequestCodeH.DELETE_SCHEDULE,Object.class,position);
	}

	public void loadResume(long userId) {
		sendRequest("https://mdev.housekeeping.example/resume/getresume/" + session.getUserId() + "/" + session.getToken() + "/" + userId,
				RequestCodeH.LOAD_RESUME,ResumeBean.class);
	}

	public void loadServiceTags() {
		sendRequest("https://mdev.housekeeping.example/resume/getnannyserviceitemtag/" + session.getUserId() + "/" + session.getToken(),
				RequestCodeH.LOAD_SERVICE_TAGS,ServiceTagBean.class);
	}

	public void addServiceTags(Integer[] tagIds) {
		// The Integer array goes under Id and fastjson writes it as a JSON array, e.g. {1, 4}
		// becomes [1,4].
		JSONObject json= new JSONObject();
		json.put("UserId",session.getUserId());
		json.put("Token",session.getToken());
		json.put("Id", tagIds);

		sendRequestWithParam("https://mdev.housekeeping.example/resume/addnannyservicetag",
				json.toString(), RequestCodeH.ADD_SERVICE_TAGS,Object.class);
	}

	public void deleteServiceTag(int tagId) {
		// A single tag id is sent under the same Id key that addServiceTags uses for an array.
		JSONObject json= new JSONObject();
		json.put("UserId",session.getUserId());
		json.put("Token",session.getToken());
		json.put("Id",tagId);

		sendRequestWithParam("https://mdev.housekeeping.example/resume/deleteserviceitemtag",
				json.toString(),RequestCodeH.DELETE_SERVICE_TAG,Object.class);
	}

	public void loadServicePhotos() {
		sendRequest("https://mdev.housekeeping.example/resume/getserviceimg/" + session.getUserId() + "/" + session.getToken(),
				RequestCodeH.LOAD_SERVICE_PHOTOS,ServicePhotoBean.class);
	}

	public void addServicePhotos(String[] photoIds) {
		// Photo identifiers are strings, written as a JSON array under ServiceImg.
		JSONObject json= new JSONObject();
		json.put("UserId",session.getUserId());
		json.put("Token",session.getToken());
		json.put("ServiceImg",photoIds);

		sendRequestWithParam("https://mdev.housekeeping.example/resume/addserviceimg",
				json.toString(), RequestCodeH.ADD_SERVICE_PHOTOS,Object.class);
	}

	public void loadPassList(int page) {
		// Page is the last path segment; the reply parses as CheckAuthListBean.
		sendRequest("https://mdev.housekeeping.example/nanny/getnannypasslist/" + session.getUserId() + "/" + session.getToken() + "/" + page,
				RequestCodeH.LOAD_PASS_LIST,CheckAuthListBean.class);
	}

	public void loadOfficialWebsite() {
		sendRequest("https://mdev.housekeeping.example/app/getofficialwebsite/" + session.getUserId() + "/" + session.getToken(),
				RequestCodeH.LOAD_OFFICIAL_WEBSITE,WebsiteBean.class);
	}

	public void loadOfficialBusinessTags() {
		// Parsed with the same ServiceTagBean as loadServiceTags, so both tag lists share one item
		// type.
		sendRequest("https://mdev.housekeeping.example/app/getofficialbusinesstag/" + session.getUserId() + "/" + session.getToken(),
				RequestCodeH.LOAD_OFFICIAL_BUSINESS_TAGS,ServiceTagBean.class);
	}

	public void addOfficialBusinessTags(Integer[] tagIds) {
		// Same body shape as addServiceTags, sent to the official-website endpoint instead.
		JSONObject json= new JSONObject();
		json.put("UserId",session.getUserId());
		json.put("Token",session.getToken());
		json.put("Id", tagIds);

		sendRequestWithParam("https://mdev.housekeeping.example/app/addofficialbusinesstag",
				json.toString(), RequestCodeH.ADD_OFFICIAL_BUSINESS_TAGS,Object.class);
	}

	public void deleteOfficialBusinessTag(int tagId) {
		JSONObject json= new JSONObject();
		json.put("UserId",session.getUserId());
		json.put("Token",session.getToken());
		json.put("Id",tagId);

		sendRequestWithParam("https://mdev.housekeeping.example/app/deleteofficialbusinesstag",
				json.toString(),RequestCodeH.DELETE_OFFICIAL_BUSINESS_TAG,Object.class);
	}

	public void modifyOfficialWebsite(WebsiteBean website) {
		// Copies seven values from the WebsiteBean getters into the body. website must be
		// non-null, or the first getter call throws before any request is sent.
		JSONObject json= new JSONObject();
		json.put("UserId",session.getUserId());
		json.put("Token",session.getToken());
		json.put("Background",website.getBackground());
		json.put("Logo",website.getLogo());
		json.put("Address",website.getAddress());
		json.put("Phone",website.getPhone());
		json.put("Description",website.getDescription());
		json.put("TeacherShow",website.getTeacherShow());
		json.put("AppraiseShow",website.getAppraiseShow());

		sendRequestWithParam("https://mdev.housekeeping.example/app/modifyofficialwebsite",
				json.toString(),RequestCodeH.MODIFY_OFFICIAL_WEBSITE,JSONObject.class);
	}

	public void loadOfficialAppraise(int page) {
		// Page is the last path segment; the reply parses as GoodEvaluateBean.
		sendRequest("https://mdev.housekeeping.example/app/getofficialappraise/" + session.getUserId() + "/" + session.getToken() + "/" + page,
				RequestCodeH.LOAD_OFFICIAL_APPRAISE,GoodEvaluateBean.class);
	}

	public void modifyOfficialAppraise(Integer[] appraiseIds) {
		// appraiseIds are sent as a JSON array under Id, and the reply is parsed as JSONObject.
		JSONObject json= new JSONObject();
		json.put("UserId",session.getUserId());
		json.put("Token",session.getToken());
		json.put("Id", appraiseIds);

		sendRequestWithParam("https://mdev.housekeeping.example/app/modifyofficialappraise",
				json.toString(),RequestCodeH.MODIFY_OFFICIAL_APPRAISE,JSONObject.class);
	}

	public void addOfficialImages(String[] imgIds,int type) {
		// type is sent as Type beside the OfficialImg string array.
		JSONObject json= new JSONObject();
		json.put("UserId",session.getUserId());
		json.put("Token",session.getToken());
		json.put("OfficialImg",imgIds);
		json.put("Type",type);

		sendRequestWithParam("https://mdev.housekeeping.example/app/addofficialimg",
				json.toString(),RequestCodeH.ADD_OFFICIAL_IMAGES,JSONObject.class);
	}

	public void loadOfficialBackground() {
		sendRequest("https://mdev.housekeeping.example/app/getofficialbackground/" + session.getUserId() + "/" + session.getToken(),
				RequestCodeH.LOAD_OFFICIAL_BACKGROUND,WebsiteBackgroundBean.class);
	}

	public void loadOfficialWebsitePreview() {
		// Parsed as WebsitePreviewBean, separate from the WebsiteBean that loadOfficialWebsite
		// returns.
		sendRequest("https://mdev.housekeeping.example/app/getofficialwebsitedone/" + session.getUserId() + "/" + session.getToken(),
				RequestCodeH.LOAD_OFFICIAL_WEBSITE_PREVIEW,WebsitePreviewBean.class);
	}

	public void loadBossStatistics() {
		sendRequest("https://mdev.housekeeping.example/datastatistics/bossdatastatistics/" + session.getUserId() + "/" + session.getToken(),
				RequestCodeH.LOAD_BOSS_STATISTICS,BossStatisticsBean.class);
	}

	public void loadEmployees(int page) {
		sendRequest("https://mdev.housekeeping.example/boss/getemployee/" + session.getUserId() + "/" + session.getToken() + "/" + page,
				RequestCodeH.LOAD_EMPLOYEES,BossEmployeeListBean.class);
	}

	public void loadClientCalendar(int page) {
		// Returns the same BossClientCalendarBean as searchClientCalendar, so paging and search
		// fill the same list type.
		sendRequest("https://mdev.housekeeping.example/calendar/getrelationcalendarlist/" + session.getUserId() + "/" + session.getToken() + "/" + page,
				RequestCodeH.LOAD_CLIENT_CALENDAR,BossClientCalendarBean.class);
	}

	/**
	 * clientName is percent-encoded into one path segment, so '/', '?' and spaces stay within
	 * that segment.
	 */
	public void searchClientCalendar(String clientName) {
		sendRequest("https://mdev.housekeeping.example/calendar/searchrelationcalendar/" + session.getUserId() + "/" + session.getToken() + "/" + Uri.encode(clientName),
				RequestCodeH.SEARCH_CLIENT_CALENDAR,BossClientCalendarBean.class);
	}

	public void loadCalendarDetail(long calendarId,int type) {
		// calendarId and then type form the last two path segments, e.g. /12/1.
		sendRequest("https://mdev.housekeeping.example/calendar/getcalendardetail/" + session.getUserId() + "/" + session.getToken() + "/" + calendarId + "/" + type,
				RequestCodeH.LOAD_CALENDAR_DETAIL,BossCheckClientCalendarBean.class);
	}

	public void requestVerifyCode(String phone,int type) {
		// type is sent as GetType, and phone as Phone beside the session pair.
		JSONObject json= new JSONObject();
		json.put("UserId",session.getUserId());
		json.put("Token",session.getToken());
		json.put("Phone",phone);
		json.put("GetType",type);

		sendRequestWithParam("https://mdev.housekeeping.example/verifycode/getverifycode",
				json.toString(),RequestCodeH.REQUEST_VERIFY_CODE,JSONObject.class);
	}

	public void addEmployee(String name,String phone,String verifyCode) {
		// The name key here is EmployeeName, while updateEmployee sends it as Name.
		JSONObject json= new JSONObject();
		json.put("UserId",session.getUserId());
		json.put("Token",session.getToken());
		json.put("Phone",phone);
		json.put("EmployeeName",name);
		json.put("VerifyCode",verifyCode);
		sendRequestWithParam("https://mdev.housekeeping.example/boss/addemployee",
				json.toString(),RequestCodeH.ADD_EMPLOYEE,JSONObject.class);
	}

	public void updateEmployee(String name,String phone,String verifyCode,int type,long id) {
		// type is sent as Status and id as EmployeeId, alongside the new phone and verification
		// code.
		JSONObject json= new JSONObject();
		json.put("UserId",session.getUserId());
		json.put("Token",session.getToken());
		json.put("Phone",phone);
		json.put("Name",name);
		json.put("EmployeeId",id);
		json.put("VerifyCode",verifyCode);
		json.put("Status",type);
		
		sendRequestWithParam("https://mdev.housekeeping.example/boss/updateemployee",
				json.toString(),RequestCodeH.UPDATE_EMPLOYEE,JSONObject.class);
	}

	public void loadEmployeeNannies(int page,long employeeId) {
		// Unlike loadNannyApprentice, page comes before the id: the URL ends in /page/employeeId,
		// e.g. /1/88. The next four employee loaders follow the same order.
		sendRequest("https://mdev.housekeeping.example/boss/getemployeenanny/" + session.getUserId() + "/" + session.getToken() + "/" + page + "/" + employeeId,
				RequestCodeH.LOAD_EMPLOYEE_NANNIES,StaffAuntAndParBean.class);
	}

	public void loadEmployeeParent(int page,long employeeId) {
		sendRequest("https://mdev.housekeeping.example/boss/getemployeeparent/" + session.getUserId() + "/" + session.getToken() + "/" + page + "/" + employeeId,
				RequestCodeH.LOAD_EMPLOYEE_PARENT,StaffAuntAndParBean.class);
	}

	public void loadEmployeeActivity(int page,long employeeId) {
		// Activity and order lists both parse as HomePageBean.
		sendRequest("https://mdev.housekeeping.example/boss/getemployeeactivity/" + session.getUserId() + "/" + session.getToken() + "/" + page + "/" + employeeId,
				RequestCodeH.LOAD_EMPLOYEE_ACTIVITY,HomePageBean.class);
	}

	public void loadEmployeeOrder(int page,long employeeId) {
		sendRequest("https://mdev.housekeeping.example/boss/getemployeeorder/" + session.getUserId() + "/" + session.getToken() + "/" + page + "/" + employeeId,
				RequestCodeH.LOAD_EMPLOYEE_ORDER,HomePageBean.class);
	}

	public void loadEmployeeCosts(int page,long employeeId) {
		// Reuses DepositBean, the same type loadDeposit parses.
		sendRequest("https://mdev.housekeeping.example/boss/getemployeecosts/" + session.getUserId() + "/" + session.getToken() + "/" + page + "/" + employeeId,
				RequestCodeH.LOAD_EMPLOYEE_COSTS,DepositBean.class);
	}

	public void queryCredit(String name,String phone,String id) {
		// id is sent as CardNum and phone as PhoneNum. name and the session pair use lowercase
		// keys.
		JSONObject json= new JSONObject();
		json.put("userId",session.getUserId());
		json.put("token",session.getToken());
		json.put("name",name);
		json.put("CardNum",id);
		json.put("PhoneNum",phone);

		sendRequestWithParam("https://mdev.housekeeping.example/querycredit/querycreditvalue",
				json.toString(),RequestCodeH.QUERY_CREDIT,CreditInquiryBean.class);
	}

	public void addApprentice(String name,String phone,int type) {
		// type is sent as Role. The reply parses as AddPrenticeBean, not the PrenticeBean used by
		// the apprentice lists.
		JSONObject json= new JSONObject();
		json.put("UserId",session.getUserId());
		json.put("Token",session.getToken());
		json.put("Phone",phone);
		json.put("Name",name);
		json.put("Role",type);

		sendRequestWithParam("https://mdev.housekeeping.example/boss/addapprentice",
				json.toString(),RequestCodeH.ADD_APPRENTICE,AddPrenticeBean.class);
	}
}
