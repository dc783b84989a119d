/*
 * Shows a list of comments, each with an avatar, nickname, formatted creation time, text and like
 * count, and lets a logged-in user like a comment. Views are looked up with findViewById on every
 * getView call instead of through a holder. A like updates the CommentBean in place, redraws the
 * list and then reports the like through the ContentApi passed in. Without a login, UserSession
 * sends the user to log in instead.
 */
package com.android.airayi.ui.homepage.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.UserSession;
import com.android.airayi.bean.json.CommentBean;
import com.android.airayi.util.GlideUtils;
import com.android.airayi.util.TimeUtils;
import com.android.airayi.ui.view.AYCircleImageView;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<CommentBean> comments;
	private UserSession loginManager;
	private ContentApi listener;

	public CommentAdapter(Activity activity, List<CommentBean> comments, ContentApi listener) {
		this.activity = activity;
		this.comments = comments;
		// The inflater comes from the activity's system service and is reused for every row.
		this.inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.loginManager = UserSession.getInstance();
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they follow the row order rather than the comment.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hp_course_comment_item, null);
		}
		AYCircleImageView avatarView = (AYCircleImageView) convertView.findViewById(R.id.course_comment_avatar);
		TextView nameView = (TextView) convertView.findViewById(R.id.course_comment_name);
		TextView timeView = (TextView) convertView.findViewById(R.id.course_comment_time);
		TextView contentView = (TextView) convertView.findViewById(R.id.course_comment_content);
		TextView praiseCountView = (TextView) convertView.findViewById(R.id.course_comment_praisecount);
		ImageView praiseView = (ImageView) convertView.findViewById(R.id.course_comment_ispraise);
		final CommentBean comment = comments.get(position);

		GlideUtils.loadImage(activity, comment.getAvatarUrl(), avatarView);
		nameView.setText(comment.getNickName());
		// createTime is in seconds, and multiplying by 1000L converts it to milliseconds in long
		// arithmetic.
		timeView.setText(TimeUtils.formatTime(comment.getCreateTime() * 1000L, "yyyy-MM-dd HH:mm:ss"));
		contentView.setText(comment.getContent());
		praiseCountView.setText("" + comment.getLikesCount());
		// An already-liked comment gets the checked icon and is made non-clickable, so it cannot
		// be liked again from this row.
		if (comment.isIsLikes()) {
			praiseView.setClickable(false);
			praiseView.setImageResource(R.drawable.hp_praise_checked);
		} else {
			praiseView.setClickable(true);
			praiseView.setImageResource(R.drawable.hp_praise_normal);
			praiseView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loginManager.isLoggedIn()) {
						// The flag is set and the list redrawn before the request, so the next
						// getView takes the liked branch and shows the checked icon right away.
						// The second argument to sendPraise is passed as 5.
						comment.setIsLikes(true);
						notifyDataSetChanged();
						listener.sendPraise(comment.getId(), 5);
					} else {
						loginManager.goLogin(activity);
					}
				}
			});
		}
		return convertView;
	}
}
