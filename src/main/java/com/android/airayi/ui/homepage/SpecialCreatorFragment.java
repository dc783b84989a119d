/*
 * Shows the creator tab of a special: title, price, subscriber count and introduction, plus the
 * creator's avatar, name, content count and up to two tags, with like, share and chat actions.
 * onActivityCreated only looks up the views and never calls bindData, so the fields stay empty
 * until bindData runs, either from the like handler or from a caller outside this class. bindData
 * does nothing until the activity field is set. A like updates activity.special optimistically and
 * rebinds before the request is sent. Sharing is gated by shareInProgress, which this class sets
 * and which is cleared only through setShareInProgress.
 */
package com.android.airayi.ui.homepage;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.BaseFragment;
import com.android.airayi.ui.view.AvatarView;
import com.android.airayi.util.ToastUtils;

public class SpecialCreatorFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity, cast in onActivityCreated; bindData and onClick read special, userSession,
     * requester and the current course from it.
     */
    private SpecialDetailActivity activity;
    private TextView titleView;
    private TextView priceView;
    private TextView payCountView;

    private TextView shareText;
    private TextView praiseText;
    private ImageView praiseImage;

    /**
     * Blocks repeated share requests: set to true when a request is sent and reset only through
     * the setter below.
     */
    private boolean shareInProgress;

    /**
     * Setting this to false lets the next share tap send a request again; while it is true, share
     * taps do nothing.
     */
    public void setShareInProgress(boolean shareInProgress) {
        this.shareInProgress = shareInProgress;
    }

    private AvatarView avatarView;
    private TextView nameView;
    private TextView roleView1;
    private TextView roleView2;
    private TextView contentCountView;
    private TextView chatButton;

    private TextView introView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hp_special_fragment_detail2, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast assumes the host is always SpecialDetailActivity.
        activity = (SpecialDetailActivity) getActivity();

        // Only looks up views and registers click listeners; nothing is bound here.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        titleView = (TextView) findView(R.id.special_title);
        priceView = (TextView) findView(R.id.special_price);
        payCountView = (TextView) findView(R.id.special_pay_count);

        praiseImage = (ImageView) findView(R.id.praise_img);
        praiseText = (TextView) findView(R.id.praise_text);

        shareText = (TextView) findView(R.id.share_text);

        avatarView = (AvatarView) findView(R.id.hp_creater_avatar);
        nameView = (TextView) findView(R.id.hp_creater_name);
        roleView1 = (TextView) findView(R.id.hp_creater_role1);
        roleView2 = (TextView) findView(R.id.hp_creater_role2);

        contentCountView = (TextView) findView(R.id.hp_creater_content_count);
        chatButton = (TextView) findView(R.id.hp_creater_chat_btn);

        introView = (TextView) findView(R.id.special_introduction);

        // The fragment itself handles clicks on the like, share and chat views through onClick.
        praiseText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        praiseImage.setOnClickListener(this);

    }

    public void bindData() {
        // Guard for calls made before onActivityCreated has set the activity field.
        if (activity == null) {
            return;
        }

        titleView.setText(RichTextUtils.getInstance(activity.getApplicationContext()).parse(activity.special.getTitle()));
        // Exact float comparison: only a cost of exactly 0 shows the free label. Otherwise VIP
        // users see "VIP" and others see the yuan sign followed by the float, e.g. 19.0f shows as
        // ￥19.0.
        if (0.0f == activity.special.getCost()) {
            priceView.setText("免费");
        } else {
            if (activity.userSession.isVip()) {
                priceView.setText("VIP");
            } else {
                priceView.setText("￥" + activity.special.getCost());
            }
        }

        // The nickname, content count, tags, id and avatar all come from activity.special's
        // creator object.
        nameView.setText(activity.special.getCreateUser().getNickName());
        contentCountView.setText(activity.special.getCreateUser().getContentCount() + "条内容");

        // The introduction goes through the same RichTextUtils parser as the title, but with the
        // activity as its context.
        introView.setText(RichTextUtils.getInstance(getActivity()).parse(activity.special.getIntroduction()));

        // Here the subscriber label is shown whenever the special is not free, even when the count
        // is 0; a free special keeps the label's space but hides it.
        if (activity.special.getCost() != 0.0f) {
            payCountView.setText(activity.special.getCostCount() + "人订阅");
            payCountView.setVisibility(View.VISIBLE);
        } else {
            payCountView.setVisibility(View.INVISIBLE);
        }

        // Tag labels: with no tags the first is hidden; with one tag the first shows and the
        // second is hidden; with two or more the first two show, e.g. ["a","b","c"] fills both and
        // leaves out "c".
        if (activity.special.getCreateUser().getTags() == null || activity.special.getCreateUser().getTags().size() == 0) {
            roleView1.setVisibility(View.GONE);
        } else {
            roleView1.setText(activity.special.getCreateUser().getTags().get(0));
            roleView1.setVisibility(View.VISIBLE);
            if (activity.special.getCreateUser().getTags().size() >= 2) {
                roleView2.setText(activity.special.getCreateUser().getTags().get(1));
                roleView2.setVisibility(View.VISIBLE);
            } else {
                roleView2.setVisibility(View.GONE);
            }
        }

        // When the creator's id equals the session user's id, the like and chat controls are
        // hidden, so the creator cannot like or chat with themselves.
        if (activity.special.getCreateUser().getUserId() == activity.userSession.getUserId()) {
            praiseImage.setVisibility(View.GONE);
            praiseText.setVisibility(View.GONE);
            chatButton.setVisibility(View.GONE);
        } else {
            praiseImage.setVisibility(View.VISIBLE);
            praiseText.setVisibility(View.VISIBLE);
            chatButton.setVisibility(View.VISIBLE);

            praiseText.setText(activity.special.getLikesCount() + "");
            // Once the special is liked, the controls stop being clickable, so this view cannot
            // send a second like.
            if (activity.special.isIsLikes()) {
                praiseImage.setClickable(false);
                praiseText.setClickable(false);
                praiseImage.setImageResource(R.drawable.hp_detail_praise_checked);
                praiseText.setTextColor(getResources().getColor(R.color.theme_color));
            } else {
                praiseImage.setClickable(true);
                praiseText.setClickable(true);
                praiseImage.setImageResource(R.drawable.hp_detail_praise_normal);
                praiseText.setTextColor(getResources().getColor(R.color.black_3));

            }
        }

        // Share visibility depends only on the special's share value being 2.
        if (activity.special.getShare() == 2) {
            shareText.setVisibility(View.VISIBLE);
        } else {
            shareText.setVisibility(View.GONE);
        }

        // Passes the creator's id, VIP flag, role and avatar URL to the avatar view.
        avatarView.setUserInfo(activity.special.getCreateUser().getUserId(), activity.special.getCreateUser().isIsVip(), activity.special.getCreateUser().getRole(), activity.special.getCreateUser().getAvatarUrl());
    }

    /**
     * 评论对话框
     */
    public void showCommentDialog() {
        // A new popup is built on every call; the posted comment targets activity.special with the
        // same arguments used in the other tabs.
        PopupWindow commentDialog = new PopupWindow();
        View view = LayoutInflater.from(AppState.appContext).inflate(R.layout.hp_course_comment, null);
        final EditText commentText = (EditText) view.findViewById(R.id.comment_text);

        Button commentBtn = (Button) view.findViewById(R.id.comment_btn);
        final PopupWindow finalCommentDialog = commentDialog;
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View commentButton) {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                String comment = commentText.getText().toString().trim();
                // Empty text after trimming sends nothing; the popup closes either way.
                if (!TextUtils.isEmpty(comment)) {
                    activity.requester.postComment(activity.special.getId(), 2, comment);
                }

                finalCommentDialog.dismiss();
            }
        });

        commentDialog.setContentView(view);
        commentDialog.setOutsideTouchable(true);
        commentDialog.setFocusable(true);
        // PopupWindow needs a non-null background for outside touches to dismiss it.
        commentDialog.setBackgroundDrawable(new BitmapDrawable());
        commentDialog.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        commentDialog.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        commentDialog.showAtLocation(((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hp_creater_chat_btn:
                if (activity.userSession.isLoggedIn()) {
                    // Opens a peer chat with the creator, passing the nickname and user id; a
                    // guest is sent to login instead.
                    activity.userSession.openPeerChat(getActivity(), activity.special.getCreateUser().getNickName(), activity.special.getCreateUser().getUserId());
                } else {
                    activity.userSession.goLogin(getActivity());
                }
                break;
            case R.id.share_text:
                if (activity.userSession.isLoggedIn()) {
                    // Sharing needs a course: a null or empty course list, or no current course on
                    // the host, shows a toast and sends no request.
                    if (activity.special.getCourseList() == null || activity.special.getCourseList().size() == 0) {
                        ToastUtils.showCenterToast(getActivity(), "当前专栏没有课程，无法分享");
                    } else {
                        if (activity.currentCourse != null) {
                            // A tap while a share request is pending returns at once, with no
                            // request and no toast.
                            if (shareInProgress) {
                                return;
                            }
                            shareInProgress = true;
                            // Shares the host's current course by its content id; the flag stays
                            // true until setShareInProgress(false) is called.
                            activity.requester.requestShareUrl(activity.currentCourse.getContentId(), 2, 0, 0);
                        } else {
                            ToastUtils.showCenterToast(getActivity(), "没有选中的课程，无法分享");
                            return;
                        }
                    }

                } else {
                    activity.userSession.goLogin(getActivity());
                }
                break;
            case R.id.praise_img:
            case R.id.praise_text:
                if (activity.userSession.isLoggedIn()) {
                    // Optimistic update: the like flag and count change locally and the view is
                    // rebound before the request is sent, e.g. 12 likes shows 13 at once. No reply
                    // handler here reverts the change if the request fails.
                    activity.special.setIsLikes(true);
                    activity.special.setLikesCount(activity.special.getLikesCount() + 1);
                    bindData();
                    // Called after the local state changes, so the host's fragments are refreshed
                    // with the updated special.
                    activity.refreshFragments();
                    activity.requester.sendPraise(activity.special.getId(), 2);
                } else {
                    activity.userSession.goLogin(getActivity());
                }
                break;
            case R.id.special_comment_img:
                if (activity.userSession.isLoggedIn()) {
                    // Opens the comment popup only for a logged-in user; otherwise the session's
                    // login flow is started.
                    showCommentDialog();
                } else {
                    activity.userSession.goLogin(getActivity());
                }
                break;
        }
    }

    @Override
    public void processResult(Message msg) {
    }
}
