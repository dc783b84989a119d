/*
 * Turns a ShareBean into the Bundle the Tencent SDK takes and hands it to App.tencent for a QQ or
 * Qzone share. When a Qzone share has no image, the app logo is first written to external storage
 * and that path is used instead.
 */
package com.android.airayi.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.android.airayi.R;
import com.android.airayi.bean.json.ShareBean;
import com.android.airayi.system.App;
import com.android.airayi.system.AppState;
import com.tencent.tauth.IUiListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 辅助QQ空间，QQ分享
 */
public class ShareHelper {
	private static ShareHelper instance;

	private ShareHelper() {

	}

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static ShareHelper getInstance() {
		if (instance == null) {
			instance = new ShareHelper();
		}
		return instance;
	}

	public void shareToQQ(Activity activity, ShareBean shareBean, IUiListener listener) {
		final Bundle params = new Bundle();
		params.putString("targetUrl", shareBean.url);
		params.putString("title", shareBean.title);
		params.putString("summary", shareBean.description);
		params.putString("imageUrl", shareBean.imagePath);
		// The QQ entry is the app name with TENCENT_APP_ID appended directly, with no separator.
		params.putString("QQ", AppState.appContext.getResources().getString(R.string.app_name)
				+ App.TENCENT_APP_ID);
		App.tencent.shareToQQ(activity, params, listener);
	}

	public void shareToQzone(Activity activity, ShareBean shareBean, IUiListener listener) {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareBean.title);
		params.putString("summary", shareBean.description);
		params.putString("targetUrl", shareBean.url);
		ArrayList<String> urls = new ArrayList<String>();
		// Qzone takes a list of images. TextUtils.isEmpty treats null and "" alike, and either one
		// makes the logo get saved as logo.png and its path used.
		if (TextUtils.isEmpty(shareBean.imagePath)) {
			urls.add(saveDrawableToFile(R.mipmap.logo, "logo.png", Bitmap.CompressFormat.PNG));
		} else {
			urls.add(shareBean.imagePath);
		}
		params.putStringArrayList("imageUrl", urls);
		params.putString("QQ", AppState.appContext.getResources().getString(R.string.app_name)
				+ App.TENCENT_APP_ID);
		App.tencent.shareToQzone(activity, params, listener);
	}

	public String saveDrawableToFile(int drawableId, String fileName, Bitmap.CompressFormat format) {
		// The cast requires the resource to be a BitmapDrawable; any other drawable type throws
		// ClassCastException.
		Bitmap bitmap = ((BitmapDrawable) AppState.appContext.getResources().getDrawable(drawableId)).getBitmap();
		return saveBitmapToFile(bitmap, fileName, format);
	}

	public String saveBitmapToFile(Bitmap bitmap, String fileName, Bitmap.CompressFormat format) {
		// Writes to the root of external storage and replaces any file of the same name; PNG
		// ignores the quality of 100. On IOException the trace is printed and the path is still
		// returned, whether or not the file was written.
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		try {
			FileOutputStream fOut = new FileOutputStream(file);
			bitmap.compress(format, 100, fOut);
			fOut.close();
		} catch (IOException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		return file.getAbsolutePath();
	}
}
