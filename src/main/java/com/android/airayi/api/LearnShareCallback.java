/*
 * Handles the reply to a learn-share request. A successful reply with data has its first item's QR
 * URL stored in prefs as learn.share.url and handed to the api for download. The result is then
 * posted under requestCode.
 */
package com.android.airayi.api;

import com.android.airayi.bean.json.BaseBean;
import com.android.airayi.bean.json.LearnShareBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.model.HttpClient;
import com.android.airayi.system.AppState;
import com.android.airayi.util.JsonParser;

class LearnShareCallback implements HttpClient.StringCallback {
	/**
	 * Both fields are set by whoever creates the callback, and both handlers report through them.
	 */
	int requestCode;
	ServiceApi api;
	@Override
	public void onFailure(String url) {
		api.postNetworkError(requestCode);
	}

	@Override
	public void onSuccess(String response) {
		
		BaseBean json = JsonParser.parseBean(response,LearnShareBean.class);
		if(json != null && json.isResultSuccess() && json.hasData()) {
			LearnShareBean share = (LearnShareBean)json.Message.Data.get(0);
			AppState.prefs.put("learn.share.url", share.QRUrl);
			api.downloadQrCode(share.QRUrl);
		}
		ApiResult result = ApiResult.fromBean(json);
		api.postResult(requestCode, result);
	}

}
