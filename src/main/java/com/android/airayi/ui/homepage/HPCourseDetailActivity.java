/*
 * Shows one course's details for the id passed in the launching intent, and lets the viewer play
 * its video, comment, like, share, pay, or open the VIP screen. onResume asks courseApi for the
 * detail, and the replies come back through processResult, sorted by request code. A detail reply
 * replaces the course field, refreshes every view through bindCourse, and restarts comment paging.
 * Click handlers check login first, then send requests through the same requester, and their
 * replies re-enter processResult; purchase screens report back through onActivityResult.
 * commentPage and loadType are shared by the load-more listener, loadComments and the COMMENTS
 * branch, and they decide whether a page of comments replaces commentList or extends it.
 */
package com.android.airayi.ui.homepage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.R;
import com.android.airayi.model.ApiResult;
import com.android.airayi.bean.json.CommentBean;
import com.android.airayi.bean.json.CourseBean;
import com.android.airayi.bean.json.ShareUrlBean;
import com.android.airayi.logic.ActivityRequester;
import com.android.airayi.logic.UserManager;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.system.App;
import com.android.airayi.ui.base.VideoBaseActivity;
import com.android.airayi.ui.homepage.adapter.CourseCommentAdapter;
import com.android.airayi.ui.mine.VipActivity;
import com.android.airayi.ui.view.AYCircleImageView;
import com.android.airayi.ui.view.AYNoScrollListView;
import com.android.airayi.ui.view.CustomJZView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情
 * 
 */
public class HPCourseDetailActivity extends VideoBaseActivity implements
		View.OnClickListener {
	/**
	 * Requester bound to mUiHandler; every request sent through it is answered in processResult,
	 * keyed by msg.what.
	 */
	private ActivityRequester courseApi;
	/**
	 * Starts as an empty bean so views and adapters have an object to read before the first detail
	 * reply arrives; the COURSE_DETAIL branch replaces it as a whole.
	 */
	private CourseBean course;
	private CourseRecommendAdapter recommendAdapter;
	private List<CommentBean> commentList;
	private CourseCommentAdapter commentAdapter;
	private UserManager userManager;
	/**
	 * Next comment page to request. It is reset to 1 whenever a detail arrives or a comment needs
	 * reloading, and it advances only when a non-empty page comes back.
	 */
	private int commentPage = 1;
	/**
	 * 1 means the next comment page replaces commentList; 2 means it is appended and the load-more
	 * footer must be finished.
	 */
	private int loadType = 1;
	/**
	 * shareUrl is filled from the SHARE_URL reply just before shareCourse reads it.
	 */
	private String shareImageUrl, shareUrl;
	/**
	 * Read from the intent and 0 when absent; every request except the comment list uses it.
	 */
	private int courseId;
	private CustomJZView videoPlayer;
	private RelativeLayout topView;
	private ImageView videoCover, backButton;
	private TextView emptyView, payText, payVipText;
	private LinearLayout bottomLayout;
	private TextView courseTitle, coursePrice, payCount, playCount,
			praiseText, shareText, createrName, createrRole,
			createrContentCount, courseIntroduction, commentCount;
	/**
	 * First data element of a COURSE_CONTENT reply whose status is "5".
	 */
	private String videoUrl;
	private AYCircleImageView createrAvatar;
	private Button chatButton;
	private ImageView commentImage, praiseImage;
	private ImageView startButton;
	private RecyclerView recyclerView;
	private AYNoScrollListView commentListView;
	private RefreshLayout refreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hp_course_detail);
		// Must be created before initViews, because the comment adapter is given this requester.
		courseApi = new ActivityRequester(mUiHandler);
		userManager = UserManager.getInstance();
		course = new CourseBean();
		initViews();
		// The detail request is sent from onResume, which runs after onCreate, so courseId is
		// already set by then.
		if (null != getIntent()) {
			courseId = getIntent().getIntExtra("intent_key_course_id", 0);
		}
	}

	private void initViews() {
		emptyView = (TextView) get(R.id.nullview);
		// Stays visible until the first COURSE_DETAIL reply hides it, whether that reply succeeds
		// or fails.
		emptyView.setVisibility(View.VISIBLE);
		videoPlayer = (CustomJZView) get(R.id.jz_video);
		topView = (RelativeLayout) get(R.id.rl_top_view);
		videoCover = (ImageView) get(R.id.iv_video_img);
		backButton = (ImageView) get(R.id.iv_back);
		startButton = (ImageView) get(R.id.iv_start);
		backButton.setOnClickListener(this);
		startButton.setOnClickListener(this);
		courseTitle = (TextView) get(R.id.hp_course_title);
		coursePrice = (TextView) get(R.id.hp_course_price);
		payCount = (TextView) get(R.id.hp_course_pay_count);
		playCount = (TextView) get(R.id.hp_course_play_count);
		praiseImage = (ImageView) get(R.id.praise_img);
		praiseText = (TextView) get(R.id.praise_text);
		shareText = (TextView) get(R.id.share_text);
		createrAvatar = (AYCircleImageView) get(R.id.hp_creater_avatar);
		createrName = (TextView) get(R.id.hp_creater_name);
		createrRole = (TextView) get(R.id.hp_creater_role);
		createrContentCount = (TextView) get(R.id.hp_creater_content_count);
		chatButton = (Button) get(R.id.hp_creater_chat_btn);
		courseIntroduction = (TextView) get(R.id.course_introduction);
		commentCount = (TextView) get(R.id.hp_course_comment_count);
		commentListView = (AYNoScrollListView) get(R.id.hp_course_list);
		payVipText = (TextView) get(R.id.hp_course_payvip);
		payText = (TextView) get(R.id.hp_course_pay);
		commentImage = (ImageView) get(R.id.course_comment_img);
		bottomLayout = (LinearLayout) get(R.id.course_bottom_layout);

		// 设置横向推荐列表
		recyclerView = (RecyclerView) this.get(R.id.id_recyclerview_horizontal);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		// The adapter reads the course field at bind time, so replacing course and notifying it
		// refreshes the row.
		recommendAdapter = new CourseRecommendAdapter();
		recyclerView.setAdapter(recommendAdapter);
		recommendAdapter.notifyDataSetChanged();
		commentList = new ArrayList<CommentBean>();
		// The adapter keeps this list instance; later code only clears it or adds to it, so
		// notifyDataSetChanged is enough to show changes.
		commentAdapter = new CourseCommentAdapter(this, commentList, courseApi);
		commentListView.setAdapter(commentAdapter);
		commentAdapter.notifyDataSetChanged();
		// 设置监听器
		shareText.setOnClickListener(this);
		chatButton.setOnClickListener(this);
		payVipText.setOnClickListener(this);
		payText.setOnClickListener(this);
		commentImage.setOnClickListener(this);
		praiseImage.setOnClickListener(this);
		praiseText.setOnClickListener(this);
		createrAvatar.setOnClickListener(this);
		refreshLayout = (RefreshLayout) get(R.id.refreshLayout);
		// 加载更多
		refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {

			@Override
			public void onLoadmore(RefreshLayout refreshlayout) {
				// Only switches to append mode; commentPage already points past the last non-empty
				// page received.
				loadType = 2;
				loadComments();
			}
		});
	}

	/**
	 * Copies every field of course into the views; it runs after a detail reply, after a local
	 * like, and after a purchase result. Price label: a cost of 0 shows free, otherwise VIP users
	 * see "VIP" and others see the cost, e.g. cost 30 shows "￥30".
	 */
	private void bindCourse() {
		setImage(course.getCover(), videoCover, R.drawable.course_default_ic);
		courseTitle.setText(course.getTitile());
		if (0 == course.getCost()) {
			coursePrice.setText("免费");
		} else {
			if (userManager.isVip()) {
				coursePrice.setText("VIP");
			} else {
				coursePrice.setText("￥" + course.getCost());
			}
		}

		playCount.setText(course.getPosCount() + "播放");
		createrName.setText(course.getCreateUser().getNickName());
		createrContentCount.setText(course.getCreateUser().getContentCount()
				+ "条内容");
		courseIntroduction.setText(course.getIntroduction());
		commentCount.setText(course.getInteractionCount() + "条评论");
		if (course.getCost() != 0f) {
			payCount.setText(course.getPayCount() + "人购买");
			payCount.setVisibility(View.VISIBLE);
		} else {
			payCount.setVisibility(View.GONE);
		}
		// 设置头像和角色
		StringBuffer sb = new StringBuffer();
		// Joins the creator's tags with single spaces and no trailing space, e.g. [a, b, c] gives
		// "a b c"; with no tags the role view is hidden.
		if (course.getCreateUser().getTags() != null
				&& course.getCreateUser().getTags().size() != 0) {
			for (int i = 0; i < course.getCreateUser().getTags().size(); i++) {
				if (i == course.getCreateUser().getTags().size() - 1) {
					sb.append(course.getCreateUser().getTags().get(i));
				} else {
					sb.append(course.getCreateUser().getTags().get(i)).append(
							" ");
				}
			}
			createrRole.setText(sb.toString());
			createrRole.setVisibility(View.VISIBLE);
		} else {
			createrRole.setVisibility(View.GONE);
		}
		setAvatar(course.getCreateUser().getAvatarUrl(), createrAvatar);
		// 如果是本人 - 不显示点赞和聊天按钮，也没有支付界面
		if (course.getCreateUser().getUserId() == userManager.getUserId()) {
			praiseImage.setVisibility(View.GONE);
			praiseText.setVisibility(View.GONE);
			chatButton.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		} else {
			praiseImage.setVisibility(View.VISIBLE);
			praiseText.setVisibility(View.VISIBLE);
			chatButton.setVisibility(View.VISIBLE);
			praiseText.setText(course.getLikesCount() + "");
			// After a like, both like views stop taking clicks, so a second like cannot be sent
			// from this screen.
			if (course.isIsLikes()) {
				praiseImage.setClickable(false);
				praiseText.setClickable(false);
				praiseImage.setImageResource(R.drawable.hp_praise_checked);
				praiseText.setTextColor(getResources().getColor(
						R.color.theme_color));
			} else {
				praiseImage.setClickable(true);
				praiseText.setClickable(true);
				praiseImage.setImageResource(R.drawable.hp_detail_praise_normal);
				praiseText.setTextColor(getResources().getColor(
						R.color.black_3));
			}
			// 已支付时隐藏支付栏
			if (3 == course.getBuyContentStatus()
					|| 1 == course.getBuyContentStatus()) {
				bottomLayout.setVisibility(View.GONE);
			} else {
				bottomLayout.setVisibility(View.VISIBLE);
			}
		}
		// 分享按钮
		if (course.getShare() == 2) {
			shareText.setVisibility(View.VISIBLE);
		} else {
			shareText.setVisibility(View.GONE);
		}

		// The recommend list is read from course, so it must be renotified after course changes.
		recommendAdapter.notifyDataSetChanged();
		commentAdapter.notifyDataSetChanged();
	}

	/**
	 * Uses the id from the loaded course rather than courseId, so it relies on a detail having
	 * been bound first.
	 */
	private void loadComments() {
		courseApi.requestComments(course.getId(), 1, commentPage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_start:
			// Play does not start the player directly: it asks for the video URL, and the
			// COURSE_CONTENT reply decides whether to play, show the not-VIP dialog, or toast.
			if (userManager.isLogin()) {
				showWaitProgressDialog();
				courseApi.requestVideoUrl(courseId);
			} else {
				userManager.startLogin(this);
			}
			break;
		case R.id.course_comment_img:
			if (userManager.isLogin()) {
				showCommentDialog();
			} else {
				userManager.startLogin(this);
			}
			break;
		case R.id.hp_course_payvip:
			if (userManager.isLogin()) {
				Intent i = new Intent(this, VipActivity.class);
				// Request code 1 is VIP purchase and 2 is content purchase, matching the cases in
				// onActivityResult.
				this.startActivityForResult(i, 1);
			} else {
				userManager.startLogin(this);
			}
			break;
		case R.id.hp_course_pay:
			if (userManager.isLogin()) {
				Intent i = new Intent(this, HPBuyActivity.class);
				i.putExtra("intent_content_id", courseId);
				i.putExtra("intent_buy_type", 1);
				i.putExtra("intent_cover", course.getCover());
				i.putExtra("intent_title", course.getTitile());
				// VIP users are charged getVipCost, others getCost.
				if (userManager.isVip()) {
					i.putExtra("intent_price", course.getVipCost());
				} else {
					i.putExtra("intent_price", course.getCost());
				}
				this.startActivityForResult(i, 2);
			} else {
				userManager.startLogin(this);
			}
			break;
		case R.id.hp_creater_avatar:
			if (userManager.isLogin()) {
				userManager.openUserProfile(this, course.getCreateUser()
						.getUserId(), course.getCreateUser().getRole());
			} else {
				userManager.startLogin(this);
			}
			break;
		case R.id.hp_creater_chat_btn:
			if (userManager.isLogin()) {
				userManager.openChat(this, course.getCreateUser().getNickName(),
						course.getCreateUser().getUserId());
			} else {
				userManager.startLogin(this);
			}
			break;
		case R.id.praise_img:
		case R.id.praise_text:
			if (userManager.isLogin()) {
				// Optimistic like: the flag and count change locally and the views are rebound
				// before the server is asked. A successful PRAISE reply refetches the detail and
				// overwrites these values; a failure only shows a toast and leaves the local
				// change.
				course.setIsLikes(true);
				course.setLikesCount(course.getLikesCount() + 1);
				bindCourse();
				courseApi.requestLike(courseId, 1);
			} else {
				userManager.startLogin(this);
			}
			break;
		case R.id.share_text:
			if (userManager.isLogin()) {
				// The reply is handled in the SHARE_URL branch, which calls shareCourse.
				courseApi.requestShareUrl(courseId, 1, 0, 0);
			} else {
				userManager.startLogin(this);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a full-screen popup with a text box and toggles the soft keyboard. Submit hides the
	 * keyboard, sends the trimmed text only if it is non-empty, and always dismisses, so blank
	 * input closes without sending.
	 */
	public void showCommentDialog() {
		final PopupWindow popupWindow = new PopupWindow(); // 创建弹出框
		View contentView = LayoutInflater.from(App.context).inflate(
				R.layout.hp_course_comment, null); // 这里自己通过代码加载
		final EditText commentInput = (EditText) contentView
				.findViewById(R.id.comment_text); // 点击按钮获取这里面的内容
		InputMethodManager imm = (InputMethodManager) commentInput
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		Button commentBtn = (Button) contentView.findViewById(R.id.comment_btn); // 点击按钮
		commentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(
						commentInput.getWindowToken(), 0);
				// 取得输入的评论，并提交
				String comment = commentInput.getText().toString().trim();
				if (!TextUtils.isEmpty(comment)) {
					showWaitProgressDialog();
					// This wait dialog is hidden by the COMMENTS reply after the reload, or by a
					// failed POST_COMMENT.
					courseApi.requestComment(courseId, 1, comment);
				}
				popupWindow.dismiss();
			}
		});
		contentView.setOnClickListener(new View.OnClickListener() { // 这个是点击背景的时候就洗掉这个弹出框
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
		popupWindow.setContentView(contentView); // 设置内容
		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setOutsideTouchable(true); // 设置外部可点击
		popupWindow.setFocusable(true); // 设置可获得焦点
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置弹出窗体背景
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Anchored to the first child of the content frame and centred; with MATCH_PARENT sizes it
		// covers the window.
		popupWindow.showAtLocation(
				((ViewGroup) this.findViewById(android.R.id.content))
						.getChildAt(0), Gravity.CENTER, 0, 0);
	}

	@Override
	protected JZVideoPlayer getVideoPlayer() {
		return videoPlayer;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including returns from login or purchase screens; each detail
		// reply resets comment paging to page 1.
		showWaitProgressDialog();
		courseApi.requestCourseDetail(courseId);
	}

	@Override
	public void onSystemMessage(JSONObject msg) {
		String what = msg.getString("what");
		if ("dataStateUpdate".equals(what)) {
			JSONObject data = msg.getJSONObject("data");
			int target = data.getInteger("target");
			int id = data.getInteger("id");
			if (courseId == id && 1 == target) {
				// 更新数据
				courseApi.requestCourseDetail(courseId);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results, or results without data, are ignored. Case 1 rebinds without changing
		// buy status, so the price label follows userManager.isVip() at that moment.
		if (resultCode == RESULT_OK && null != data) {
			switch (requestCode) {
			case 1: // 会员支付
				showBuySuccessDialog();
				bindCourse();
				break;
			case 2: // 支付
				showBuySuccessDialog();
				// 改变从buy界面接收的结果，付款状态
				course.setBuyContentStatus(3);
				bindCourse();
				break;
			default:
				break;
			}
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void processResult(Message msg) {
		// Dispatches each reply on msg.what; result.data holds the payload list and result.status
		// a server code.
		ApiResult result = (ApiResult) msg.obj;

		if (msg.what == RequestCodeG.COURSE_DETAIL) {
			hideProgressDialog();
			// Hidden even on failure, so a failed load shows the bare layout plus a toast.
			emptyView.setVisibility(View.GONE);
			if (!result.isSuccess()) {
				showToast(result.message);
				return;
			}

			List<CourseBean> list = result.data;
			if (list.size() == 0) {
				return;
			}
			course = list.get(0);
			if (course != null) {
				bindCourse();
				// Every fresh detail resets paging and loads page 1 in replace mode, dropping any
				// appended pages.
				commentPage = 1;
				loadType = 1;
				loadComments();
			}
		} else if (msg.what == RequestCodeG.POST_COMMENT) { // 评论
			if (!result.isSuccess()) {
				hideProgressDialog();
				showToast(result.message);
				return;
			}
			// The first extra holds a type; only when it is 5 are comments reloaded from page 1 in
			// replace mode.
			int type = (Integer) result.extras[0];
			if (5 == type) {
				loadType = 1;
				commentPage = 1;
				loadComments();
			}
		} else if (msg.what == RequestCodeG.COMMENTS) { // 获取评论
			if (result.isSuccess()) {
				// This also clears the wait dialog shown when a comment is submitted, since the
				// POST_COMMENT branch hides it only when the comment fails.
				hideProgressDialog();
				List<CommentBean> comments = (List<CommentBean>) result.data;
				// Example: page 1 returns 10 comments, so commentPage becomes 2; a later load-more
				// that returns none leaves it at 2, adds nothing, and finishes the footer.
				if (null != comments && comments.size() != 0) {
					commentPage++;
				}
				if (loadType == 1) {
					commentList.clear();
					commentList.addAll(comments);
				} else if (loadType == 2) {
					commentList.addAll(comments);
					refreshLayout.finishLoadmore();
				}
				commentAdapter.notifyDataSetChanged();
			} else {
				hideProgressDialog();
				showToast(result.message);
				// In append mode the footer is finished on failure as well as success, so the
				// load-more spinner stops in both cases.
				if (loadType == 2) {
					refreshLayout.finishLoadmore();
				}
			}
		} else if (msg.what == RequestCodeG.PRAISE) { // 点赞
			hideProgressDialog();
			if (!result.isSuccess()) {// 失败了
				showToast(result.message);
			} else {
				// 重新获取数据
				courseApi.requestCourseDetail(courseId);
			}
		} else if (msg.what == RequestCodeG.COURSE_CONTENT) { // 请求视频地址
			hideProgressDialog();
			if (!result.isSuccess()) {
				showToast(result.message);
				return;
			}
			String status = result.status;
			// Status "2" means the viewer may not watch and gets the not-VIP dialog; "5" carries
			// the URL as the first data item; any other status just shows the message.
			if (status.equals("2")) {
				showNotVipDialog();
			} else if (status.equals("5")) {
				if (result.data.size() == 0) {
					showToast(result.message);
					return;
				}
				videoUrl = result.data.get(0).toString();
				if (!TextUtils.isEmpty(videoUrl)) {
					// The player is set up and given the cover as its thumbnail, then shown in
					// place of the cover view before playback starts.
					videoPlayer.setUp(videoUrl, 0, "");
					setImage(course.getCover(),
							videoPlayer.thumbImageView,
							R.drawable.course_default_ic);
					videoPlayer.setVisibility(View.VISIBLE);
					topView.setVisibility(View.GONE);
					videoPlayer.startVideo();
				} else {
					showToast(result.message);
				}
			} else {
				showToast(result.message);
			}
		} else if (msg.what == RequestCodeG.SHARE_URL) { // 获取分享链接
			// Success and a non-empty list are checked before the first element is cast.
			if (!result.isSuccess() || result.data.size() == 0) {
				showToast(result.message);
				return;
			}
			ShareUrlBean bean = (ShareUrlBean) result.data.get(0);
			if (bean == null) {
				showToast(result.message);
				return;
			}
			shareUrl = bean.getUrl();
			shareCourse();
		}
	}

	/**
	 * Cancel only dismisses; share asks for the share URL, whose reply goes through the SHARE_URL
	 * branch just like the share button.
	 */
	private void showNotVipDialog() {
		View view = LayoutInflater.from(App.context).inflate(
				R.layout.hp_notvip_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
				.create();

		View notvipCancel = view.findViewById(R.id.notvip_cancel);
		notvipCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		View notvipShare = view.findViewById(R.id.notvip_share);
		notvipShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				courseApi.requestShareUrl(courseId, 1, 0, 0);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Does nothing until a non-empty share URL has arrived; it passes the course title and
	 * introduction with shareImageUrl.
	 */
	private void shareCourse() {
		if (!TextUtils.isEmpty(shareUrl)) {
			share(course.getTitile(), course.getIntroduction(), shareImageUrl,
					shareUrl, 1);
		}
	}

	/**
	 * 
	 * 推荐内容的横向列表适配器
	 * 
	 */
	public class CourseRecommendAdapter extends
			RecyclerView.Adapter<CourseRecommendAdapter.RecommendViewHolder> {

		private LayoutInflater inflater;

		public CourseRecommendAdapter() {
			// Inflates with the activity as its context, so item views use the activity theme.
			this.inflater = LayoutInflater.from(HPCourseDetailActivity.this);
		}

		@Override
		public RecommendViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View view = inflater.inflate(R.layout.hp_course_recommend_item,
					parent, false);
			RecommendViewHolder holder = new RecommendViewHolder(view);

			holder.coverImage = (ImageView) view
					.findViewById(R.id.id_index_gallery_item_image);
			holder.titleText = (TextView) view
					.findViewById(R.id.id_index_gallery_item_text);
			return holder;
		}

		@Override
		public void onBindViewHolder(RecommendViewHolder holder, int position) {
			// Reads the item from the current course at bind time. Type 1 opens another course
			// detail, type 2 opens a special detail, and other types ignore the tap.
			final CourseBean.CourseRecommendBean recommend = (CourseBean.CourseRecommendBean) course
					.getCourseRecommend().get(position);
			holder.titleText.setText(recommend.getTitle());
			setImage(((CourseBean.CourseRecommendBean) course.getCourseRecommend().get(position)).getCover(),
					holder.coverImage, R.drawable.activity_default_ic);
			holder.coverImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (recommend.getType() == 1) {
						Intent intent = new Intent(
								HPCourseDetailActivity.this,
								HPCourseDetailActivity.class);
						intent.putExtra("intent_key_course_id",
								recommend.getCouserId());
						startActivity(intent);
					} else if (recommend.getType() == 2) {
						Intent intent = new Intent(
								HPCourseDetailActivity.this,
								HPSpecialDetailActivity.class);
						intent.putExtra("intent_key_special_id",
								recommend.getCouserId());
						startActivity(intent);
					}

				}
			});

		}

		@Override
		public int getItemCount() {
			// The count is read from the current course each time, so replacing course and
			// notifying updates the list length.
			return course.getCourseRecommend().size();
		}

		/**
		 * Its fields are filled in onCreateViewHolder, not in the constructor.
		 */
		public class RecommendViewHolder extends RecyclerView.ViewHolder {
			ImageView coverImage;
			TextView titleText;

			public RecommendViewHolder(View view) {
				super(view);
			}
		}
	}
}
