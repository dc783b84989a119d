/*
 * Shows the user protocol on a titled screen whose back control uses the shared exit listener,
 * with a WebView loading the protocol page bundled in the app's assets.
 */
package com.android.airayi.ui;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.ui.base.BaseActivity;

public class UserProtocolActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_protocol);

        get(R.id.txt_return).setOnClickListener(mExitListener);

        ((TextView) get(R.id.text_title_content)).setText("用户协议");

        webView = (WebView) get(R.id.webview);
        // JavaScript is enabled for the bundled page; this screen loads no other content.
        webView.getSettings().setJavaScriptEnabled(true); // 允许执行 JS 脚本
        webView.loadUrl("file:///android_asset/protocal.html");// 加载本地协议页面
    }

    @Override
    public void processResult(Message msg) {

    }
}
