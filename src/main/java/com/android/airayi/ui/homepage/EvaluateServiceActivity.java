/*
 * Shows the rating form for one order and sends the rating. onCreate reads the order id from the
 * intent, builds an OrderRequest tied to mUiHandler, wires the views and then asks for the
 * evaluation info. Replies come back through processResult, keyed by request code. EVALUATE_INFO
 * replaces evaluateInfo, refills both tag lists and calls fillData to draw the profile and tags.
 * The submit button sends the two rating levels and the chosen requirement-tag ids, and a
 * successful SUBMIT_EVALUATION closes the screen. The rating listeners, the tag select listener
 * and submitEvaluate share the level fields and selectedTagIdList.
 */
package com.android.airayi.ui.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.OrderRequest;
import com.android.airayi.api.UserInfoRepository;
import com.android.airayi.api.message.RequestCodeI;
import com.android.airayi.bean.json.EvaluateInfoBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.model.ResultCallback;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.tagview.FlowLayout;
import com.android.airayi.ui.tagview.TagAdapter;
import com.android.airayi.ui.tagview.TagFlowLayout;
import com.android.airayi.ui.view.AYTagView;
import com.android.airayi.ui.view.AvatarView;
import com.android.airayi.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class EvaluateServiceActivity extends BaseActivity {

	private ImageView backButton;
	private TextView titleText;

	//评价
	private AvatarView avatarView;//用户头像
	private TextView nameText;
	private TextView receiptCountText;
	private TextView successCountText;
	private TextView organizationText;
	private RatingBar serviceRating;
	private TagFlowLayout serviceTagLayout;
	private RatingBar attitudeRating;
	private RatingBar continueRating;
	private TagFlowLayout otherTagLayout;
	private EditText contentEdit;
	private TextView submitButton;
	private AYTagView roleTagView;

	/**
	 * A value of 0 means not rated yet, and submitEvaluate refuses to send while either level is
	 * 0. The listeners store the rating cast to int, so a rating of 3.5 is stored as 3.
	 */
	private int attitudeLevel = 0;
	private int continueLevel = 0;

	/**
	 * processResult fills this list with clear and addAll instead of assigning a new one, so it
	 * stays the same object that initViews passed to requireTagAdapter.
	 */
	private List<EvaluateInfoBean.ReqEvaluateBean> requireList = new ArrayList<>();
	private List<String> evaluateTagList = new ArrayList<>();
	private TagAdapter<EvaluateInfoBean.ReqEvaluateBean> requireTagAdapter;
	private TagAdapter<String> evaluateTagAdapter;

	private OrderRequest evaluateRequest;
	private int orderId;

	private EvaluateInfoBean evaluateInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_evaluate_service);
		// If the extra is missing this is 0, and the fetch below is still sent with 0.
		orderId = getIntent().getIntExtra("intent_key_id", 0);
		evaluateRequest = new OrderRequest(mUiHandler);
		// An empty bean keeps evaluateInfo non-null until the fetched bean replaces it, because
		// the adapters and fillData read this field.
		evaluateInfo = new EvaluateInfoBean();
		initViews();
		// The fetch runs after initViews so that the adapters and listeners exist when
		// processResult handles the reply.
		evaluateRequest.fetchEvaluateInfo(orderId);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews(){
		backButton = (ImageView) findViewById(R.id.txt_return);
		backButton.setOnClickListener(mExitListener);
		titleText = (TextView)findViewById(R.id.text_title_content);
		titleText.setText("服务评价");

		//评价
		avatarView = get(R.id.evaluate_avatar);
		roleTagView = get(R.id.role_tag);
		nameText = get(R.id.evaluate_name);
		receiptCountText = get(R.id.evaluate_receipt_count);
		successCountText = get(R.id.evaluate_success_count);
		organizationText = get(R.id.evaluate_organization);
		serviceRating = get(R.id.service_ratingbar);
		serviceTagLayout = get(R.id.service_evaluate);
		attitudeRating = get(R.id.attitude_ratingbar);
		continueRating = get(R.id.continue_ratingbar);
		otherTagLayout = get(R.id.service_other_evaluate);
		contentEdit = get(R.id.evaluate_et);
		submitButton = get(R.id.evaluate_submit);

		ScrollView scrollView = (ScrollView)get(R.id.evaluate_service_scrollview);
		// The scroll view can take focus before its children, and the touch listener asks for
		// focus on each touch. This pulls focus off the EditText when the user touches elsewhere.
		// The listener returns false so that scrolling still gets the event.
		scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		scrollView.setFocusable(true);
		scrollView.setFocusableInTouchMode(true);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				view.requestFocusFromTouch();
				return false;
			}
		});
		// Created here rather than where it is declared; it must exist before the select listener
		// or submitEvaluate touch it.
		selectedTagIdList = new ArrayList<>();

		// evaluateTagList is refilled in place on fetch, like requireList. Tag text is read by
		// position from whatever bean evaluateInfo holds at draw time.
		evaluateTagAdapter = new TagAdapter<String>(evaluateTagList) {
			@Override
			public View getView(FlowLayout parent, int position, String s) {
				TextView tv = (TextView)LayoutInflater.from(EvaluateServiceActivity.this).inflate(R.layout.order_evaluate_item, otherTagLayout, false);
				tv.setText(evaluateInfo.getEvaluateTag().get(position));
				return tv;
			}
		};
		serviceTagLayout.setAdapter(evaluateTagAdapter);


		// Tags show the bean's text. fillData's select listener turns the chosen positions back
		// into tag ids.
		requireTagAdapter = new TagAdapter<EvaluateInfoBean.ReqEvaluateBean>(requireList) {
			@Override
			public View getView(FlowLayout parent, int position, EvaluateInfoBean.ReqEvaluateBean bean) {
				TextView tv = (TextView)LayoutInflater.from(EvaluateServiceActivity.this).inflate(R.layout.release_order_require_item, otherTagLayout, false);
				tv.setText(bean.getReqEvaluateTag());
				return tv;
			}
		};

		otherTagLayout.setAdapter(requireTagAdapter);

		attitudeRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				attitudeLevel = (int)rating;
			}
		});
		continueRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				continueLevel = (int)rating;
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitEvaluate();
			}
		});
	}

	private void fillData(){
		// 用户头像同统一用户信息获取方式;
		UserInfoRepository.CachedUserInfo info = UserInfoRepository.getUserInfo(evaluateInfo.getUserId(), new ResultCallback() {
			@Override
			public void success(Object result) {
				applyUserInfo((UserInfoRepository.CachedUserInfo) result);
			}

			public void applyUserInfo(UserInfoRepository.CachedUserInfo info) {
				if (info != null) {
					avatarView.setUserInfo(info.userId, info.IsVip, info.Role, info.AvatarUrl);
					roleTagView.setRoleTag(info.Role, info.IsAuth, info.IsBoss);
				}
			}
		});
		if (info != null) {
			avatarView.setUserInfo(info.userId, info.IsVip, info.Role, info.AvatarUrl);
			roleTagView.setRoleTag(info.Role, info.IsAuth, info.IsBoss);
		}
		nameText.setText(evaluateInfo.getNickName());
		receiptCountText.setText("发单 " + evaluateInfo.getCreateOrder());
		successCountText.setText("成功 " + evaluateInfo.getSuccessOrder());
		organizationText.setText(evaluateInfo.getOrganization());
		serviceRating.setRating(evaluateInfo.getScore());

		// processResult has already refilled both backing lists in place, so these calls redraw
		// the tag layouts from the new data.
		evaluateTagAdapter.notifyDataChanged();
		requireTagAdapter.notifyDataChanged();

		// The listener is registered again on each fetch. Selected positions index
		// evaluateInfo.getReqEvaluate(), which lists items in the same order as requireList
		// because both come from it. For example, selecting positions 0 and 2 stores the ids of
		// the first and third requirement beans. Each selection change rebuilds the id list from
		// scratch.
		otherTagLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener (){
			@Override
			public void onSelect(Set<Integer> selectedPosSet) {
				selectedTagIdList.clear();
				for (Integer id : selectedPosSet) {
					selectedTagIdList.add(evaluateInfo.getReqEvaluate().get(id).getReqEvaluateTagId());
				}
			}
		});
	}
	private List<Integer> selectedTagIdList;
	private Integer[] selectedTagIds;

	private void submitEvaluate(){
		if (attitudeLevel == 0 || continueLevel == 0){
			ToastUtils.showCenterToast(EvaluateServiceActivity.this, "请选择等级");
			return;
		}
		// With no selection an empty array is sent, never null.
		if (selectedTagIdList == null || selectedTagIdList.size() == 0){
			selectedTagIds = new Integer[0];
		} else {
			selectedTagIds = selectedTagIdList.toArray(new Integer[selectedTagIdList.size()]);
		}

		showWaitProgressDialog();
		// The comment text is trimmed before sending. The reply arrives in processResult as
		// SUBMIT_EVALUATION.
		evaluateRequest.submitEvaluation(orderId, attitudeLevel, continueLevel, selectedTagIds, contentEdit.getText().toString().trim());
	}

	@Override
	public void processResult(Message msg) {
		// msg.what carries the request code and msg.obj carries the ApiResult for both requests.
		ApiResult apiResult = (ApiResult)msg.obj;
		int code = msg.what;
		//获取评价内容
		if (code == RequestCodeI.EVALUATE_INFO){
			if (!apiResult.isSuccess()){
				showToast(apiResult.message);
				return ;
			}
			evaluateInfo = (EvaluateInfoBean)apiResult.getFirstData();
			requireList.clear();
			requireList.addAll(evaluateInfo.getReqEvaluate());
			evaluateTagList.clear();
			evaluateTagList.addAll(evaluateInfo.getEvaluateTag());
			fillData();

		} else if ( code == RequestCodeI.SUBMIT_EVALUATION) {
			// The dialog is hidden before the success check, so it also closes when submission
			// fails.
			hideProgressDialog();
			if (!apiResult.isSuccess()){
				showToast(apiResult.message);
				return ;
			}
			finish();
			// finish() does not tear the window down at once, so contentEdit's window token can
			// still be used to close the keyboard.
			InputMethodManager imm = (InputMethodManager)getSystemService(Activity
				.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		}
	}
}
