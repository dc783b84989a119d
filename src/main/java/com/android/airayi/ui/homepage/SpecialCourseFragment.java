/*
 * Shows the course tab of a special: a header with title, price, subscriber count and like/share
 * controls, above an expandable list of course groups. onActivityCreated first calls initList,
 * which builds the adapter and the header through initHeader, and then calls bindData, which fills
 * the header from activity.special and the user session. bindData expands every group and, once
 * the list has laid out, selects the child at the activity's current group and course indices. A
 * like tap updates the special in memory, rebinds, asks the host activity to refresh its fragments
 * and then sends the request. processResult handles no replies here.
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.system.AppState;
import com.android.airayi.api.UserSession;
import com.android.airayi.ui.base.BaseFragment;
import com.android.airayi.ui.homepage.adapter.CourseListAdapter;
import com.android.airayi.util.ToastUtils;

/**
 * Acts as the click listener for the header's share and like views; onClick also has a branch for
 * the comment image id.
 */
public class SpecialCourseFragment extends BaseFragment implements View.OnClickListener {

    private ExpandableListView courseList;
    private SpecialDetailActivity activity;

    private TextView titleView;
    private TextView priceView;
    private TextView payCountView;

    private TextView shareText;
    private TextView praiseText;
    private ImageView praiseImage;

    /**
     * Line above the course list, shown only when the special has at least one course.
     */
    private TextView toplineView;

    /**
     * 内容列表
     */
    private CourseListAdapter courseAdapter;

    /**
     * 列表头部
     */
    private View headerView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hp_special_fragment_detail1, container, false);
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

        // The order matters: initList creates headerView and the header fields that bindData
        // writes to.
        initList();
        bindData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initList() {
        courseList = (ExpandableListView) findView(R.id.course_section_list);

        // The adapter gets the special's course list as returned by getCourseList.
        courseAdapter = new CourseListAdapter(getActivity(), activity.special.getCourseList());
        courseList.setAdapter(courseAdapter);
        courseAdapter.notifyDataSetChanged();

        initHeader();

        courseList.addHeaderView(headerView);
        courseList.setHeaderDividersEnabled(false);

        courseList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps the adapter's groupExpanded map, keyed by group position, in step with the
                // list's own expand and collapse state.
                courseAdapter.groupExpanded.put(groupPosition, true);
            }
        });
        courseList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                courseAdapter.groupExpanded.put(groupPosition, false);
            }
        });

    }

    public void bindData() {

        // bindData is public and is also called from onClick; before onActivityCreated the
        // activity field is null and nothing is bound.
        if (activity == null) {
            return;
        }

        titleView.setText(RichTextUtils.getInstance(activity.getApplicationContext()).parse(activity.special.getTitle()));
        // Exact float comparison, so only a cost of exactly 0 shows the free label. Otherwise VIP
        // users see "VIP" and everyone else sees the yuan sign followed by the float, e.g. 9.9f
        // shows as ￥9.9.
        if (0.0f == activity.special.getCost()) {
            priceView.setText("免费");
        } else {
            if (activity.userSession.isVip()) {
                priceView.setText("VIP");
            } else {
                priceView.setText("￥" + activity.special.getCost());
            }
        }

        // The subscriber label is shown only when the count is non-zero; INVISIBLE keeps its space
        // in the header.
        if (activity.special.getCostCount() != 0) {
            payCountView.setText(activity.special.getCostCount() + "人订阅");
            payCountView.setVisibility(View.VISIBLE);
        } else {
            payCountView.setVisibility(View.INVISIBLE);
        }

        if (activity.special.getCourseList() == null || activity.special.getCourseList().size() == 0) {
            toplineView.setVisibility(View.GONE);
        } else {
            toplineView.setVisibility(View.VISIBLE);
        }

        // When the creator's id equals the session user's id, both like controls are hidden, so
        // the creator cannot like their own special.
        if (activity.special.getCreateUser().getUserId() == UserSession.getInstance().getUserId()) {
            praiseImage.setVisibility(View.GONE);
            praiseText.setVisibility(View.GONE);
        } else {
            praiseImage.setVisibility(View.VISIBLE);
            praiseText.setVisibility(View.VISIBLE);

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

        refreshAdapter();



        // 展开一级目录
        for (int i = 0; i < courseAdapter.getGroupCount(); i++) {
            courseList.expandGroup(i);
        }
        refreshAdapter();

        if (activity.special.getShare() == 2) {
            shareText.setVisibility(View.VISIBLE);
        } else {
            shareText.setVisibility(View.GONE);
        }
        // Posted to the list's queue so the selection runs after the expanded groups have been
        // laid out.
        courseList.post(new Runnable() {
            @Override
            public void run() {
                // Uses the host's current group and course indices; true asks the list to expand
                // that group if it is collapsed.
                courseList.setSelectedChild(
                        activity.currentGroupIndex,
                        activity.currentCourseIndex, true);
            }
        });

    }

    public void initHeader() {
        // Inflated with no parent, so the root's layout params from XML are not applied.
        headerView = LayoutInflater.from(AppState.appContext).inflate(R.layout.hp_special_fragment_detail1_header, null);

        titleView = (TextView) headerView.findViewById(R.id.hp_course_special_title);
        priceView = (TextView) headerView.findViewById(R.id.hp_course_special_price);
        payCountView = (TextView) headerView.findViewById(R.id.hp_course_special_pay_count);

        praiseImage = (ImageView) headerView.findViewById(R.id.praise_img);
        praiseText = (TextView) headerView.findViewById(R.id.praise_text);
        shareText = (TextView) headerView.findViewById(R.id.share_text);

        toplineView = (TextView) headerView.findViewById(R.id.expandable_topline);

        // The fragment itself handles clicks on these three header views through onClick.
        shareText.setOnClickListener(this);
        praiseImage.setOnClickListener(this);
        praiseText.setOnClickListener(this);
    }

    public void refreshAdapter() {
        courseAdapter.notifyDataSetChanged();
    }


    /**
     * 评论对话框
     */
    public void showCommentDialog() {
        // Same comment popup as in the comment tab, but without the keyboard toggle, the
        // tap-to-dismiss on the root view and the resize input mode.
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
            case R.id.share_text:
                if (activity.userSession.isLoggedIn()) {
                    // Sharing needs a course: a null or empty course list, or no current course on
                    // the host, shows a toast and sends no request.
                    if (activity.special.getCourseList() == null || activity.special.getCourseList().size() == 0) {
                        ToastUtils.showCenterToast(getActivity(), "当前专栏没有课程，无法分享");
                    } else {
                        if (activity.currentCourse != null) {
                            // Shares the host's current course by its content id, not the special
                            // itself.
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
                    // Optimistic update: the like flag and count change locally before the request
                    // is sent, e.g. 5 likes shows 6 and the controls lock at once. No reply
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
                    // Opens the popup only for a logged-in user; otherwise the session's login
                    // flow is started.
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
