package com.android.airayi.api;

import android.net.Uri;
import android.os.Handler;

import com.android.airayi.api.message.RequestCodeJ;
import com.android.airayi.bean.json.AppShareSearchBean;

public class SearchUserRequest extends ApiBase {

	private UserSession session = UserSession.getInstance();

	public SearchUserRequest(Handler handler) {
		super(handler);
	}

	/**
	 * 查找用户
	 */
	public void searchUser(String keyword) {
		// The keyword becomes the last path segment, percent-encoded, after the user id and token. The
		// reply is parsed as AppShareSearchBean.
		String url = "https://mdev.raltenex.com/searchuser/searchuser/" + session.getUserId() + "/" + session.getToken()
				+ "/" + Uri.encode(keyword);
		sendRequest(url, RequestCodeJ.SEARCH_USER, AppShareSearchBean.class);
	}

}
