/*
 * Holds an avatar URL string and a nickname string through plain getters and setters, both null
 * until set.
 */
package com.android.airayi.bean.json;

public class GetWxInfoBean {
    private String AvatarUrl;
    private String NickName;

    public String getAvatarUrl() {
        return AvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        AvatarUrl = avatarUrl;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }
}
