/*
 * Shows a paged comment list for the special held by the host SpecialDetailActivity, and lets a
 * logged-in user post a comment from a full-screen popup. onActivityCreated sets up the views and
 * asks activity.requester for page 1. The refresh layout's load-more gesture asks for the next
 * page. processResult handles replies tagged COMMENTS, POST_COMMENT or PRAISE: a comment page
 * either replaces or extends the shared comments list that the adapter draws, and a successful
 * post or praise restarts from page 1. The page and loadMode fields link each request to the way
 * its reply is merged.
 */
package com.android.airayi.ui.homepage;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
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
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.airayi.R;
import com.android.airayi.bean.json.CommentBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.BaseFragment;
import com.android.airayi.ui.homepage.adapter.CommentAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class SpecialCommentFragment extends BaseFragment {

    /**
     * Host activity, cast in onActivityCreated; it supplies requester, userSession and special to
     * every method here.
     */
    private SpecialDetailActivity activity;
    private ImageView commentImage;

    private View noCommentView;

    private ListView commentList;

    private CommentAdapter commentAdapter;
    /**
     * Backing list shared with the adapter; it is changed in place and never reassigned, so the
     * adapter always sees the current contents.
     */
    private List<CommentBean> comments;
    private RefreshLayout refreshLayout;

    /**
     * Next page to request. It starts at 1 and rises only when a non-empty page arrives, so after
     * an empty reply the next load-more asks for the same page again.
     */
    private int page = 1;
    /**
     * 1 means the next COMMENTS reply replaces the list; 2 means it is appended and the load-more
     * spinner must be stopped.
     */
    private int loadMode = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hp_special_fragment_detail3, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast assumes the host is always SpecialDetailActivity; any other host throws
        // ClassCastException here.
        activity = (SpecialDetailActivity) getActivity();

        initViews();
        // Reset before the first request so that its reply is handled as a fresh load.
        page = 1;
        loadMode = 1;
        loadComments();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        refreshLayout = (RefreshLayout) findView(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Set before the request so that its reply is appended below what is already
                // shown.
                loadMode = 2;
                loadComments();
            }
        });
        comments = new ArrayList<>();
        commentImage = (ImageView) findView(R.id.special_comment_img);
        commentList = (ListView) findView(R.id.special_comment_list);

        // The adapter is given the same list instance as comments, so notifyDataSetChanged in
        // processResult is enough to redraw it.
        commentAdapter = new CommentAdapter(getActivity(), comments, activity.requester);
        commentList.setAdapter(commentAdapter);

        commentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.userSession.isLoggedIn()) {
                    showCommentDialog();
                } else {
                    activity.userSession.goLogin(getActivity());
                }
            }
        });
        // Inflated without a parent and added as a footer once, whatever the number of comments.
        noCommentView = LayoutInflater.from(AppState.appContext).inflate(R.layout.hp_no_comment_layout, null);
        commentList.addFooterView(noCommentView);
    }

    /**
     * 评论对话框
     */
    public void showCommentDialog() {
        // A new popup is built on every call and no reference to it is kept, so each tap opens a
        // fresh one.
        PopupWindow commentDialog = new PopupWindow();
        View view = LayoutInflater.from(AppState.appContext).inflate(R.layout.hp_course_comment, null);
        final EditText commentText = (EditText) view.findViewById(R.id.comment_text);

        // 弹出软键盘
        InputMethodManager imm = (InputMethodManager) commentText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles the keyboard rather than forcing it open, so a keyboard that is already
        // showing gets hidden.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        Button commentBtn = (Button) view.findViewById(R.id.comment_btn);
        // Final copy so the anonymous click listeners below can dismiss this popup.
        final PopupWindow finalCommentDialog = commentDialog;
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View commentButton) {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                String comment = commentText.getText().toString().trim();
                // Empty or whitespace-only text sends no request, but the popup is still dismissed
                // below.
                if (!TextUtils.isEmpty(comment)) {
                    activity.requester.postComment(activity.special.getId(), 2, comment);
                }
                finalCommentDialog.dismiss();
            }
        });

        // A tap on the popup's root view that no child consumes closes the popup without posting.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalCommentDialog.dismiss();
            }
        });

        commentDialog.setContentView(view);
        commentDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        commentDialog.setOutsideTouchable(true);
        commentDialog.setFocusable(true);
        // PopupWindow needs a non-null background for outside touches to dismiss it.
        commentDialog.setBackgroundDrawable(new BitmapDrawable());
        commentDialog.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        commentDialog.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Anchored to the first child of the activity's content frame and centred; for
        // showAtLocation the parent supplies only the window token.
        commentDialog.showAtLocation(((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);

    }

    private void loadComments() {
        // Asks for the current page; the matching reply is handled in processResult, where
        // loadMode decides how it is merged.
        activity.requester.loadComments(activity.special.getId(), 2, page);
    }

    @Override
    public void processResult(Message msg) {
        // The cast runs before msg.what is checked, so every message routed here must carry an
        // ApiResult, or null, in obj.
        ApiResult result = (ApiResult) msg.obj;
        if (msg.what == RequestCodeG.COMMENTS) {
            if (result.isSuccess()) {
                if (comments != null) {
                    // Unchecked cast of result.data to a list of CommentBean. Example: page 1
                    // returns 10 items, so page becomes 2 and mode 1 clears the list and adds 10;
                    // a later load-more that returns 0 items leaves page at 2 and appends nothing.
                    List<CommentBean> comment = (List<CommentBean>) result.data;
                    if (comment.size() != 0) {
                        page++;
                    } else {
                        comment = new ArrayList<>();
                    }
                    if (loadMode == 1) {
                        comments.clear();
                        comments.addAll(comment);
                    } else if (loadMode == 2) {
                        comments.addAll(comment);
                        refreshLayout.finishLoadMore();
                    }
                    commentAdapter.notifyDataSetChanged();
                }

            } else if (loadMode == 2) {
                refreshLayout.finishLoadMore();
                showToast(result.message);
            }

        } else if (msg.what == RequestCodeG.POST_COMMENT) {
            if (!result.isSuccess()) {
                showToast(result.message);
                return;
            }
            // After a successful post, the list is rebuilt from the first page in replace mode.
            page = 1;
            loadMode = 1;
            loadComments();
        } else if (msg.what == RequestCodeG.PRAISE) {
            if (!result.isSuccess()) {
                showToast(result.message);
                return;
            }
            // A successful praise also reloads the first page in replace mode, which drops any
            // pages appended by load-more.
            page = 1;
            loadMode = 1;
            loadComments();
        }
    }
}
