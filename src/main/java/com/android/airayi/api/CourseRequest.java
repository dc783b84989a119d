/*
 * Builds the course API calls on ApiBase, reading the user id and token from the shared
 * UserSession: one fetches a catalog's content by GET with the ids as path segments, the other
 * posts a playback position as JSON.
 */
package com.android.airayi.api;

import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.api.message.RequestCodeG;

public class CourseRequest extends ApiBase {

	private UserSession session = UserSession.getInstance();

	public CourseRequest(Handler handler) {
		super(handler);
	}

	/**
	 * 课程内容
	 * 
	 * @param catalogId
	 *            章节ID
	 */
	public void fetchCourseContent(int catalogId) {
		String url = "https://mdev.raltenex.com/content/coursecontent" + "/" + session.getUserId() + "/"
				+ session.getToken() + "/" + catalogId;
		// The reply comes back as a plain String under COURSE_CONTENT.
		sendRequest(url, RequestCodeG.COURSE_CONTENT, String.class);
	}

	/**
	 * 设置课程播放时间
	 * 
	 * @param sectionId
	 *            章节ID
	 * @param posLocation
	 *            播放位置
	 * @param posLength
	 *            视频长度
	 */
	public void setCoursePlayTime(int sectionId, long posLocation, long posLength) {
		JSONObject params = new JSONObject();
		params.put("UserId", session.getUserId());
		params.put("Token", session.getToken());
		params.put("CourseId", sectionId);
		params.put("PosLocation", posLocation);
		params.put("VideoLength", posLength);

		String url = "https://mdev.raltenex.com/content/setcourseplaytime";

		// Unlike fetchCourseContent, this passes -1 as the request code and no reply class.
		sendRequestWithParam(url, params.toString(), -1, null);
	}
}
