/*
 * Lets a user assemble and submit a verification request made of identity card front and back
 * images plus a business license image, name and registration number. Any stored request is loaded
 * first and copied into the editable fields, and two child screens return new values through
 * onActivityResult. On submit, only images that differ from the stored request are uploaded, one
 * at a time, with each upload result in processResult starting the next; the request is posted
 * once they are done. A system message about this user can reload the stored request or close the
 * screen.
 */
package com.android.airayi.ui.mine.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.R;
import com.android.airayi.bean.json.ServiceAuthInfo;
import com.android.airayi.api.ActivityApi;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeE;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.base.BaseFragment;
import com.android.airayi.util.ToastUtils;

public class AuthServiceTeacherFragment extends BaseFragment {

	private LinearLayout identityCardLayout;
	private TextView identityCardText;
	private LinearLayout serviceLayout;
	private TextView serviceText;
	private TextView serviceSubmit;

	/**
	 * Current request values: filled from the stored request and replaced by the child screens.
	 * For the three images, each local path is swapped for its uploaded URL as that upload
	 * succeeds.
	 */
	private String idCardFront;
	private String idCardBack;
	private String yinyeCard;
	private String charteredName;
	private String registNumber;
	// Empty until a stored request loads, so a first-time applicant compares against nothing.
	private ServiceAuthInfo serviceAuthInfo = new ServiceAuthInfo();
	private ServiceApi authPresenter;
	private UserSession accountManager;
	private ActivityApi uploadPresenter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mine_auth_service_teacher, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both API objects report back through uiHandler, so their responses reach processResult
		// as Messages keyed by request code.
		authPresenter = new ServiceApi(uiHandler);
		accountManager = UserSession.getInstance();
		uploadPresenter = new ActivityApi(uiHandler);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		// Loaded after initViews because the response ends in refreshStatus, which writes to the
		// views.
		authPresenter.loadQiyeRequestDetail();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initViews() {
		identityCardLayout = (LinearLayout)findView(R.id.service_identitycard_layout);
		identityCardText = (TextView)findView(R.id.service_identitycard_text);
		serviceLayout = (LinearLayout)findView(R.id.service_layout);
		serviceText = (TextView)findView(R.id.service_text);
		serviceSubmit = (TextView)findView(R.id.service_submit);

		identityCardLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 0 pairs with the identity card branch in onActivityResult. The
				// current paths are passed so the child screen can start from them.
				Intent intent = new Intent(getActivity(), IdentitycardActivity.class);
				intent.putExtra("front", idCardFront);
				intent.putExtra("back", idCardBack);
				startActivityForResult(intent, 0);
			}
		});

		serviceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LicenseActivity.class);
				intent.putExtra("path", yinyeCard);
				intent.putExtra("name", charteredName);
				intent.putExtra("number", registNumber);
				// Request code 1 returns path, name and number together.
				startActivityForResult(intent, 1);
			}
		});

		serviceSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All five values are required. TextUtils.isEmpty treats null as empty, so a field
				// that was never filled blocks submission.
				if (TextUtils.isEmpty(idCardFront) || TextUtils.isEmpty(idCardBack) || TextUtils.isEmpty(yinyeCard) || TextUtils.isEmpty(charteredName) || TextUtils.isEmpty(registNumber)) {
					ToastUtils.showCenterToast(getActivity(), "必须上传的证件未上传完");
				}
				else {
					showWaitProgressDialog();
					// Only the first image that differs from the stored request is uploaded here;
					// the rest follow from processResult. String.equals returns false against a
					// null stored value, so with no stored request every image is uploaded. If all
					// three match, nothing is uploaded and the request is posted at once.
					if (!idCardFront.equals(serviceAuthInfo.IdCardFront)) {
						// The arguments are a position (0 front, 1 back, 2 license) and a tag 3,
						// which processResult checks in extras[1] to recognise these uploads.
						uploadPresenter.uploadCover(0, idCardFront, 3);
					}
					else if (!idCardBack.equals(serviceAuthInfo.IdCardBack)) {
						uploadPresenter.uploadCover(1, idCardBack, 3);
					}
					else if (!yinyeCard.equals(serviceAuthInfo.YinyeCard)) {
						uploadPresenter.uploadCover(2, yinyeCard, 3);
					}
					else {
						submitAuth();
					}
				}
			}
		});
	}

	private void submitAuth() {
		JSONObject jObject = new JSONObject();
		// The payload reads the images from the fields, so it must run only after each changed
		// image has been replaced by its uploaded URL.
		jObject.put("reqUserId", UserSession.getInstance().getUserId());
		jObject.put("token", UserSession.getInstance().getToken());
		jObject.put("idCardFront", idCardFront);
		jObject.put("idCardBack", idCardBack);
		jObject.put("yinyeCard", yinyeCard);
		jObject.put("charteredName", charteredName);
		jObject.put("registNumber", registNumber);
		authPresenter.postQiyeRequest(jObject);
	}

	private void refreshStatus() {
		// Each section shows as uploaded only when all of its values are non-empty.
		if (!TextUtils.isEmpty(idCardFront) && !TextUtils.isEmpty(idCardBack)) {
			identityCardText.setText("已上传");
		}
		else {
			identityCardText.setText("未上传");
		}

		if (!TextUtils.isEmpty(yinyeCard) && !TextUtils.isEmpty(charteredName) && !TextUtils.isEmpty(registNumber)) {
			serviceText.setText("已上传");
		}
		else {
			serviceText.setText("未上传");
		}

		// Any ValideResult other than 0, 1 or 2 leaves the button text as it was.
		switch (serviceAuthInfo.ValideResult) {
			case 0 :
				serviceSubmit.setText("提交");
				break;
			case 1 :
				serviceSubmit.setText("已申请，继续修改");
				break;
			case 2 :
				serviceSubmit.setText("未通过，继续修改");
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results leave the previous values untouched.
		if (Activity.RESULT_OK == resultCode && null != data) {
			switch (requestCode) {
				case 0 :
					idCardFront = data.getStringExtra("front");
					idCardBack = data.getStringExtra("back");
					refreshStatus();
					break;
				case 1 :
					yinyeCard = data.getStringExtra("path");
					charteredName = data.getStringExtra("name");
					registNumber = data.getStringExtra("number");
					refreshStatus();
					break;
			}
		}
	}

	@Override
	public void processResult(Message msg) {
		ApiResult result = getModelResult(msg);
		if (msg.what == RequestCodeH.POST_QIYE_REQUEST) {
			hideProgressDialog();
			// The activity closes after the post whether or not it succeeded, and the server
			// message is shown either way.
			showToast(result.message);
			getActivity().finish();
		}
		if (msg.what == RequestCodeH.LOAD_QIYE_REQUEST_DETAIL) {
			hideProgressDialog();
			if (result.isSuccess()) {
				// Only the first data item is used. A successful response with no data leaves the
				// form as it is.
				if (result.hasData()) {
					setAuthInfo((ServiceAuthInfo) result.data.get(0));
				}
			}
			else {
				showToast(result.message);
			}
		}
		// Uploads from the same ActivityApi that carry a different tag are ignored here.
		if (msg.what == RequestCodeE.UPLOAD_COVER && (Integer) result.extras[1] == 3) {
			// A failed upload stops the chain and clears the progress dialog, so no request is
			// posted.
			if (!result.isSuccess()) {
				showToast(result.message);
				hideProgressDialog();
				return;
			}
			// Changed images are uploaded one after another; the request is sent after the last one
			String url = (String) result.getFirstData();
			int position = (Integer) result.extras[0];
			// Each branch uploads the next changed image after this position and returns, or else
			// falls through to submitAuth. For example, if the stored front matches but the back
			// and license differ, submit uploads position 1, its result uploads position 2, and
			// the result for 2 posts the request.
			if (position == 0) {
				idCardFront = url;
				if (!idCardBack.equals(serviceAuthInfo.IdCardBack)) {
					uploadPresenter.uploadCover(1, idCardBack, 3);
					return;
				}
				else if (!yinyeCard.equals(serviceAuthInfo.YinyeCard)) {
					uploadPresenter.uploadCover(2, yinyeCard, 3);
					return;
				}
			}
			else if (position == 1) {
				idCardBack = url;
				if (!yinyeCard.equals(serviceAuthInfo.YinyeCard)) {
					uploadPresenter.uploadCover(2, yinyeCard, 3);
					return;
				}
			}
			else if (position == 2) {
				yinyeCard = url;
			}
			submitAuth();
		}
	}

	private void setAuthInfo(ServiceAuthInfo info) {
		// This overwrites any values picked in the child screens with the stored ones. The stored
		// record also becomes the baseline for deciding which images get uploaded.
		serviceAuthInfo = info;
		idCardFront = serviceAuthInfo.IdCardFront;
		idCardBack = serviceAuthInfo.IdCardBack;
		yinyeCard = serviceAuthInfo.YinyeCard;
		charteredName = serviceAuthInfo.CharteredName;
		registNumber = serviceAuthInfo.RegistNumber;
		refreshStatus();
	}

	@Override
	public void onSystemMessage(JSONObject obj) {
		super.onSystemMessage(obj);
		// Acts only when the update is for the logged-in user, with target 8 and type 2. Status 1
		// reloads the stored request; status 2 closes the hosting activity if it is a
		// BaseActivity.
		if ("dataStateUpdate".equals(obj.getString("what"))) {
			JSONObject data = obj.getJSONObject("data");
			int target = data.getInteger("target");
			int id = data.getInteger("id");
			if (accountManager.isLoggedIn() && accountManager.getUserId() == id && 8 == target) {
				int status = data.getIntValue("status");
				int type = data.getIntValue("type");
				if (2 == type) {
					if (status == 1) {
						authPresenter.loadQiyeRequestDetail();
					}
					else if (status == 2 && getActivity() instanceof BaseActivity) {
						((BaseActivity)getActivity()).finishAndHideInputMethod();
					}
				}
			}
		}
	}
}
