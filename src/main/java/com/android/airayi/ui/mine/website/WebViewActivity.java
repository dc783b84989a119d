/*
 * Shows a web page in AYWebView and lets the page call back into the app. start packs the url and
 * a url type into the intent. onCreate loads the url, and for type 1 it restyles the title bar and
 * adds a share button that requests a share link through ContentApi. The reply reaches
 * processResult through mUiHandler, and the sharing flag blocks repeat requests until that reply
 * is handled.
 */
package com.android.airayi.ui.mine.website;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.android.airayi.R;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.bean.json.ShareUrlBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.AYWebView;
import com.android.airayi.ui.view.TitleLayout;

/**
 * 网页页面
 */
public class WebViewActivity extends BaseActivity {
    private TitleLayout titleLayout;
    private AYWebView webView;
    private int urlType;
    private String url;
    private ContentApi shareManager;
    private boolean sharing;

    /**
     * urlType selects the title bar styling. onCreate reads 0 when the extra is missing.
     */
    public static void start(Context context, String url,int urlType) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("intent_key_url", url);
        intent.putExtra("intent_key_url_type", urlType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weibsite_micro);

        shareManager = new ContentApi(mUiHandler);

        titleLayout = get(R.id.title_layout);
        url = getIntent().getStringExtra("intent_key_url");
        urlType = getIntent().getIntExtra("intent_key_url_type",0);
        webView = get(R.id.webview);
        webView.loadUrl(url);

        JsBridge jsBridge = new JsBridge();
        // OR-ing LIGHT_STATUS_BAR into the current flags keeps the existing system UI flags and
        // switches the status bar icons to dark.
        if(urlType==1){
            View decorView = getWindow().getDecorView();
            int vis = decorView.getSystemUiVisibility();
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(vis | option);

            titleLayout.setTitleText("微官网");
            titleLayout.setBackgroundColor(getResources().getColor(R.color.app_micro_website_title_bg_color));
            titleLayout.getReturnImageView().setImageResource(R.drawable.return_black_ic);
            titleLayout.getOptionTextView().setText("分享");

            titleLayout.getTitleTextView().setTextColor(getResources().getColor(R.color.black));
            titleLayout.getOptionTextView().setTextColor(getResources().getColor(R.color.black));
            titleLayout.getOptionTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored while a request is pending. processResult clears the flag
                    // on every path of the reply.
                    if(sharing){
                        return;
                    }
                    sharing=true;
                    shareManager.requestShareUrl(0L,5,0,0);
                }
            });
        }

        if (jsBridge != null) {
            // Page scripts reach the bridge as window.android; for example, android.tel("123")
            // opens the dialer with 123 filled in.
            webView.addJavascriptInterface(jsBridge, "android");
        }
    }



    @Override
    public void processResult(Message msg) {
        ApiResult result = getModelResult(msg);
        if (msg.what == RequestCodeG.SHARE_URL){
            // A failure or empty data shows the server message and lets the user share again.
            if(!result.isSuccess()||result.data.size()==0){
                showToast(result.message);
                sharing=false;
                return;
            }

            ShareUrlBean shareUrlBean = (ShareUrlBean) result.data.get(0);
            if(shareUrlBean==null){
                showToast(result.message);
                sharing=false;
                return;
            }

            // The share is performed only for type 1, the only type that shows a share button.
            if(urlType==1){
                share(this, getLearnShareBean(shareUrlBean.getUrl(),shareUrlBean.getAppUrl()));
            }

            sharing=false;

        }
    }

    public class JsBridge {
        @JavascriptInterface
        public void back() {
            finish();
        }

        @JavascriptInterface
        public void tel(String phoneNumber) {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            // NEW_TASK is set on the intent before it starts.
            Uri uri = Uri.parse("tel:"+phoneNumber);
            Intent intent = new Intent(Intent.ACTION_DIAL,uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        @JavascriptInterface
        public void share() {
        }
    }


}
