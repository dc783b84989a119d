/*
 * Avatar frame that inflates a circular image and a VIP badge, and opens the person-info page for
 * its user id when tapped. setUserInfo applies a known role, VIP flag and image URL directly.
 * setUser instead looks them up through UserInfoRepository, applying a cached entry at once and
 * the callback result later. The uid field is shared by both paths and by the click handler, so
 * the most recently set id decides which user is shown and which is opened.
 */
package com.android.airayi.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.airayi.R;
import com.android.airayi.api.UserInfoRepository;
import com.android.airayi.api.UserSession;
import com.android.airayi.model.ResultCallback;
import com.android.airayi.system.AppState;
import com.android.airayi.util.GlideUtils;
import com.android.airayi.util.ToastUtils;

public class AvatarView extends FrameLayout {
    private AYCircleImageView avatarImage;
    private ImageView vipBadge;
    /**
     * Passed to openPersonInfo on tap; setUser resets it to 0 until the lookup supplies a value.
     */
    private int role;
    private long uid;

    public AvatarView(@NonNull Context context) {
        this(context, null);
    }

    public AvatarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.user_avatar_view, this);
        avatarImage = findViewById(R.id.user_avatar);
        vipBadge = findViewById(R.id.user_avatar_vip);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = null;
                // An id of zero or less counts as a non-platform user: a toast appears and nothing
                // opens.
                if (uid <= 0) {
                    ToastUtils.showCenterToast(getContext(), "该用户不是平台用户");
                    return;
                } else if (v.getContext() instanceof Activity) {
                    activity = (Activity) v.getContext();
                } else {
                    // For a non-Activity context, the current activity comes from AppState. If
                    // that is null, the tap does nothing.
                    activity = AppState.currentActivity.get();
                }
                if (activity != null) {
                    UserSession.getInstance().openPersonInfo(activity, uid, role);
                }
            }
        });
    }

    /**
     * Changes only the id used on tap; the image, badge and role stay as they were.
     */
    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return this.uid;
    }

    public AYCircleImageView getAvatarView() {
        return avatarImage;
    }

    public void setUser(long userId) {
        this.uid = userId;
        this.role = 0;
        loadAvatar();
    }

    public void setUserInfo(long userId, boolean isVip, int role, String userAvatar) {
        this.uid = userId;
        applyAvatarInfo(role, isVip, userAvatar);
    }

    private void loadAvatar() {
        // For an id of zero or less nothing is loaded, so the previous image and badge remain.
        if (uid > 0) {
            UserInfoRepository.CachedUserInfo cachedUserInfo = UserInfoRepository.getUserInfo(uid, new ResultCallback() {
                @Override
                public void success(Object data) {
                    UserInfoRepository.CachedUserInfo tmpUserInfo = (UserInfoRepository.CachedUserInfo) data;
                    handleUserInfo(tmpUserInfo);
                }

                public void handleUserInfo(UserInfoRepository.CachedUserInfo data) {
                    // The callback can arrive after the view has been rebound to another user.
                    // Results whose userId no longer matches uid are dropped so they cannot
                    // overwrite the newer avatar.
                    if (data != null && data.userId == uid) {
                        applyAvatarInfo(data.Role, data.IsVip, data.AvatarUrl);
                    }
                }
            });
            // Applies a non-null returned entry immediately, so the avatar appears without waiting
            // for the callback.
            if (cachedUserInfo != null) {
                applyAvatarInfo(cachedUserInfo.Role, cachedUserInfo.IsVip, cachedUserInfo.AvatarUrl);
            }
        }
    }

    private void applyAvatarInfo(int role, boolean isVip, String userAvatar) {
        // Stored so that a later tap opens the profile with this role.
        this.role = role;
        setIsVip(isVip);
        GlideUtils.loadImage(getContext(), userAvatar, avatarImage);
    }

    public void setIsVip(boolean isVip) {
        vipBadge.setVisibility(isVip ? VISIBLE : GONE);
    }

    public void setBorderWidth(int borderWidth) {
        avatarImage.setBorderWidth(borderWidth);
    }

    public void setBorderColorRes(int borderColorId) {
        avatarImage.setBorderColor(getResources().getColor(borderColorId));
    }

    public void setBorderColorValue(int border) {
        avatarImage.setBorderColor(border);
    }


}
