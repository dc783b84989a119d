/*
 * Shows an insurance purchase page in a WebView whose address comes from the server. onCreate
 * sends the insurance request through ServiceApi with the activity's UI handler, and processResult
 * loads the returned URL when the LOAD_INSURANCE reply arrives. The WebView client keeps links
 * inside the view and shows a loading dialog from page start until the page finishes or reports an
 * error. The back action walks the WebView history before leaving the screen.
 */
package com.android.airayi.ui.mine;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.bean.json.InsuranceBean;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;

/**
 * Insurance purchase page shown in a WebView. The page URL comes from the server through
 * loadInsurance, so the WebView stays blank until the INSURANCE result arrives in
 * processResult.
 */
public class ActivityMyInsurence extends BaseActivity {
	private ServiceApi requestManager;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_insurence);

		get(R.id.txt_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		((TextView) get(R.id.text_title_content)).setText("购买保险");
		
		requestManager = new ServiceApi(mUiHandler);
		requestManager.loadInsurance();
		
		webView = (WebView) get(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL in this same view keeps navigation inside
				// the WebView instead of passing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Paired with hideProgressDialog in onPageFinished and in both error callbacks, so
				// the dialog is closed whether the page loads or fails.
				showProgressDialog("正在加载");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideProgressDialog();
			}

			@Override
			public void onReceivedError(WebView view,
					WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				hideProgressDialog();
			}

			@Override
			public void onReceivedHttpError(WebView view,
					WebResourceRequest request,
					WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
				hideProgressDialog();
			}

		});
		
	}

	@Override
	public void onBackPressed() {
		// Back first steps through pages visited inside the WebView; the activity closes only when
		// that history is empty.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void processResult(Message msg) {
		ApiResult result = getModelResult(msg);
		if (msg.what == RequestCodeH.LOAD_INSURANCE) {
			if (!result.isSuccess()) {
				showToast(result.message);
			} else {
				InsuranceBean bean = (InsuranceBean) result.getFirstData();
				String url = bean.getInsuranceUrl();
				// A null or empty URL leaves the WebView blank and shows no message.
				if (!TextUtils.isEmpty(url)) {
					webView.loadUrl(url);
				} 
			}
			
		}
	}
	
	

}
