package com.android.airayi.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.UserInfoRepository;
import com.android.airayi.model.ResultCallback;
import com.android.airayi.util.GlideUtils;
import com.im.beetle.bauhinia.Conversation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * List row for one conversation; it listens to the conversation so name, detail, avatar and unread
 * badge refresh when their properties change.
 */
public class ConversationView extends FrameLayout implements PropertyChangeListener {
	protected LayoutInflater inflater;
	protected Context context;
	private Conversation conversation = null;
	private AvatarView avatarView;

	public ConversationView(Context context) {
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.conversation_message, this);
		avatarView = (AvatarView) findViewById(R.id.avatar_view);
		avatarView.setClickable(false);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregister on detach so the conversation stops calling into a view that is off screen.
		if (conversation != null) {
			conversation.removePropertyChangeListener(this);
			conversation = null;
		}
	}

	public void setConversation(Conversation conv) {
		// When a row is rebound, the old listener must go first, or the previous conversation's
		// changes would overwrite this row. conv must not be null.
		if (conversation != null) {
			conversation.removePropertyChangeListener(this);
		}
		conversation = conv;
		conversation.addPropertyChangeListener(this);
		setName(conversation.getName());
		setDetail(conversation.getDetail());
		updateAvatar();
		updateUnreadCount();
	}

	private void setName(String name) {
		TextView nv = (TextView) findViewById(R.id.name);
		nv.setText(name);
	}

	private void setDetail(String detail) {
		TextView nv = (TextView) findViewById(R.id.content);
		nv.setText(detail);
	}

	private void updateAvatar(){
		if(this.conversation == null){
			return;
		}
		int placeholderId;
		// Type 1 uses the contact placeholder and looks up the VIP flag; any other type uses the
		// group placeholder.
		if (conversation.type == 1) {
			placeholderId = R.drawable.avatar_contact;
			UserInfoRepository.CachedUserInfo info = UserInfoRepository.getUserInfo(conversation.cid, new ResultCallback() {
				@Override
				public void success(Object object) {
					UserInfoRepository.CachedUserInfo info = (UserInfoRepository.CachedUserInfo) object;
					applyUserInfo(info);
				}

				public void applyUserInfo(UserInfoRepository.CachedUserInfo info) {
					// ignore results that arrive after the view was bound to another conversation
					if (info != null && conversation.cid == info.userId) {
						avatarView.setIsVip(info.IsVip);
					}
				}
			});
			// A non-null return is applied at once; results delivered later arrive through the
			// callback.
			if (info != null){
				avatarView.setIsVip(info.IsVip);
			}

		} else {
			placeholderId = R.drawable.avatar_group;
		}

		GlideUtils.loadImage(getContext(), conversation.getAvatar(), placeholderId, placeholderId, avatarView.getAvatarView());
	}
	private void updateUnreadCount(){
		UnReadCircleView unReadCircleView = (UnReadCircleView)findViewById(R.id.unReadMessageCount);
		// A count of zero or less hides the badge.
		if(conversation.getUnreadCount() > 0){
			unReadCircleView.setVisibility(VISIBLE);
			unReadCircleView.setText(String.valueOf(conversation.getUnreadCount()));
		}else{
			unReadCircleView.setVisibility(GONE);
		}
	}
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only these four property names are handled; other changes are ignored.
		if (event.getPropertyName().equals("detail")) {
			TextView nv = (TextView) findViewById(R.id.content);
			nv.setText(conversation.getDetail());
		} else if (event.getPropertyName().equals("name")) {
			TextView nv = (TextView) findViewById(R.id.name);
			nv.setText(conversation.getName());
		} else if (event.getPropertyName().equals("avatar")) {
			int placeholderId;
			if (conversation.type == 1) {
				placeholderId = R.drawable.avatar_contact;
			} else {
				placeholderId = R.drawable.avatar_group;
			}

			// An empty avatar string is passed on as null.
			final String avatarId = (!TextUtils.isEmpty(conversation.getAvatar())) ? conversation.getAvatar() : null;
			GlideUtils.loadImage(getContext(), avatarId, placeholderId, placeholderId, avatarView.getAvatarView());
		} else if (event.getPropertyName().equals("unreadCount")) {
			updateUnreadCount();
		}
	}
}
