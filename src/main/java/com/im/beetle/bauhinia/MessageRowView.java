/*
 * Base chat row: it inflates a left, right or centered container, and subclasses add their own
 * content layout into the shared content view. setMessage binds a message and registers the row as
 * its property-change listener, after unregistering from any previous message. It then shows send
 * status for outgoing messages, the sender's name for incoming ones, and the sender's avatar when
 * the container has one. propertyChange keeps these in step as failure, ack, uploading, sender
 * name and avatar change. Detaching from the window drops both the listener and the message.
 * Subclasses call super.setMessage first so that message is set before they read it.
 */
package com.im.beetle.bauhinia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raltenex.R;
import com.android.airayi.api.UserInfoRepository;
import com.android.airayi.model.ResultCallback;
import com.android.airayi.ui.view.AvatarView;
import com.android.airayi.util.GlideUtils;
import com.im.beetle.bauhinia.db.IMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class MessageRowView extends FrameLayout implements PropertyChangeListener {
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * The message this row listens to; it is null before the first bind and after the row
     * detaches.
     */
    protected IMessage message;

    protected AvatarView avatarView;//头像
    protected ViewGroup contentView;

    /**
     * Set only by the three-argument constructor; it stays false for centered rows.
     */
    protected boolean inComming;


    /**
     * Found only in the incoming container, so it is null for outgoing and centered rows.
     */
    protected TextView nameView;

    public MessageRowView(Context context) {
        super(context);

        this.context = context;
        inflater = LayoutInflater.from(context);
        // The centered container has no avatar lookup, so avatarView stays null for these rows.
        inflater.inflate(R.layout.chat_container_center, this);
        contentView = (ViewGroup) findViewById(R.id.content);
    }

    public MessageRowView(Context context, boolean incomming, boolean isGroup) {
        super(context);

        this.context = context;
        inflater = LayoutInflater.from(context);
        inComming = incomming;

        if (!incomming) {//右侧
            inflater.inflate(R.layout.chat_container_right, this);
        } else {//左侧
            View childView = inflater.inflate(R.layout.chat_container_left, this);
            nameView = (TextView) childView.findViewById(R.id.name);
            // The sender's name is shown only in group chats.
            if (isGroup) {
                nameView.setVisibility(View.VISIBLE);
            } else {
                nameView.setVisibility(View.GONE);
            }
        }
        // Looked up in whichever container was inflated above.
        avatarView = (AvatarView) findViewById(R.id.header);
        contentView = (ViewGroup) findViewById(R.id.content);
    }

    public void setContentBackgroundVisible(boolean visible) {
        if (contentView != null) {
            Drawable drawable = contentView.getBackground();
            if (drawable != null) {
                // Hides the bubble through alpha rather than removing the drawable, so passing
                // true later restores it at 255.
                int aa = visible ? 255 : 0;
                drawable.setAlpha(aa);
            }
        }
    }

    public void setContentBackground(int backgroundResId) {
        if (contentView != null) {
            contentView.setBackgroundResource(backgroundResId);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregisters so the message no longer holds this view; the next setMessage then has no
        // previous message to unregister.
        if (message != null) {
            message.removePropertyChangeListener(this);
            message = null;
        }
    }

    public void setMessage(IMessage msg) {
        // Without this, a reused row would keep reacting to events from the message it showed
        // before.
        if (message != null) {
            message.removePropertyChangeListener(this);
        }

        message = msg;
        // msg must be non-null; a null message throws here.
        message.addPropertyChangeListener(this);
        // The content view's tag holds the bound message, and the avatar step below reads it back
        // from there.
        contentView.setTag(message);
        // Status priority for outgoing messages: failure shows the flag; otherwise ack hides both
        // indicators; otherwise uploading also hides both, leaving subclasses to show their own
        // progress; otherwise the sending spinner is shown.
        if (msg.isOutgoing) {
            if (msg.isFailure()) {
                findViewById(R.id.flag).setVisibility(View.VISIBLE);
                findViewById(R.id.sending_progress_bar).setVisibility(View.GONE);
            } else {
                //不再现实ＳＥＮＴ标志，以环形进度条代替
                if (msg.isAck()) {
                    findViewById(R.id.flag).setVisibility(View.GONE);
                    findViewById(R.id.sending_progress_bar).setVisibility(View.GONE);
                } else {
                    if (msg.getUploading()) {
                        findViewById(R.id.flag).setVisibility(View.GONE);
                        findViewById(R.id.sending_progress_bar).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.flag).setVisibility(View.GONE);
                        findViewById(R.id.sending_progress_bar).setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            if (nameView != null) {
                nameView.setText(msg.getSenderName());
            }
        }

        if (avatarView != null) {
            IMessage message = (IMessage) contentView.getTag();
            if (message != null) {
                // The tag stores the sender id so the callback can tell whether the row still
                // shows the same sender.
                avatarView.setTag(message.sender);
                // cached info is applied at once; the callback updates the avatar if it is still showing this sender
                UserInfoRepository.CachedUserInfo userInfo = UserInfoRepository.getUserInfo(message.sender, new ResultCallback<UserInfoRepository.CachedUserInfo>() {
                    @Override
                    public void success(UserInfoRepository.CachedUserInfo result) {
                        // A late reply is skipped if the row was rebound. For example, if the row
                        // switched from sender 7 to sender 9 before 7's reply arrived, the tag 9
                        // does not equal 7, so nothing changes.
                        if (result != null && ((long)avatarView.getTag()) == result.userId) {
                            avatarView.setUserInfo(result.userId, result.IsVip, result.Role, result.AvatarUrl);
                        }
                    }

                    // Failures are ignored, and the avatar keeps whatever the cached value set.
                    public void fail(String message) {

                    }
                });
                // A null return means nothing is cached yet; the avatar is then filled in only if
                // the callback succeeds.
                if (userInfo != null) {
                    avatarView.setUserInfo(userInfo.userId, userInfo.IsVip, userInfo.Role, userInfo.AvatarUrl);
                }
            }
        }
    }


    public View getContentView() {
        return contentView;
    }


    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // These three events use the same priority order as setMessage, so a failure always wins
        // over ack and uploading.
        if (evt.getPropertyName().equals("failure")
                || evt.getPropertyName().equals("ack")
                || evt.getPropertyName().equals("uploading")) {
            if (message.isFailure()) {
                findViewById(R.id.flag).setVisibility(View.VISIBLE);
                findViewById(R.id.sending_progress_bar).setVisibility(View.GONE);
            } else {
                //不再现实ＳＥＮＴ标志，以环形进度条代替
                if (message.isAck()) {
                    findViewById(R.id.flag).setVisibility(View.GONE);
                    findViewById(R.id.sending_progress_bar).setVisibility(View.GONE);
                } else {
                    if (message.getUploading()) {
                        findViewById(R.id.flag).setVisibility(View.GONE);
                        findViewById(R.id.sending_progress_bar).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.flag).setVisibility(View.GONE);
                        findViewById(R.id.sending_progress_bar).setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (evt.getPropertyName().equals("senderName")) {
            if (nameView != null) {
                nameView.setText(message.getSenderName());
            }
        } else if (evt.getPropertyName().equals("senderAvatar")) {
            final String avatarURL = message.getSenderAvatar();
            // A null or empty URL is ignored. A valid one is loaded straight into the AvatarView's
            // inner image rather than through setUserInfo.
            if (avatarView != null && !TextUtils.isEmpty(avatarURL)) {
                GlideUtils.loadImage(this.context, avatarURL, R.drawable.image_download_fail, R.drawable.image_download_fail, avatarView.getAvatarView());
            }
        }
    }
}
