/*
 * WebView from the Tencent smtt SDK, set up with shared settings, JavaScript on, and a client that
 * keeps navigation inside the view. The client sends Alipay and WeChat pay links to the installed
 * app through an ACTION_VIEW intent. When no app takes the intent, it offers a download page in a
 * confirm dialog. When hosted in a BaseActivity, it shows a loading dialog as each page starts and
 * hides it on finish or on a load or HTTP error.
 */
package com.android.airayi.ui.view;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.base.BaseDialog;
import com.android.airayi.ui.dialog.ConfirmDialog;
import com.android.airayi.util.UiUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class AYWebView extends WebView {
    public AYWebView(Context context) {
        super(context);
        initSettings();
    }

    public AYWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public AYWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings();
    }

    private void initSettings() {
        WebSettings settings = this.getSettings();
        UiUtils.configureWebSettings(settings);
        // Enabled after the shared configuration, so JavaScript is on whatever that helper sets.
        settings.setJavaScriptEnabled(true);
        setWebViewClient(new PayLinkWebViewClient());
        this.getView().setClickable(true);
    }

    public static class PayLinkWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A pay link returns here before any load. Every other URL is loaded in this same
            // view, and returning true stops the SDK from handling it elsewhere.
            if (handlePayLink(view.getContext(), url)) {
                return true;
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The dialog is shown only for a BaseActivity context; in any other context, pages
            // load without it.
            if (view.getContext() instanceof BaseActivity) {
                ((BaseActivity) view.getContext()).showProgressDialog("正在加载");
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (view.getContext() instanceof BaseActivity) {
                ((BaseActivity) view.getContext()).hideProgressDialog();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Both error callbacks also hide the dialog, so a failed load does not leave it on
            // screen.
            if (view.getContext() instanceof BaseActivity) {
                ((BaseActivity) view.getContext()).hideProgressDialog();
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (view.getContext() instanceof BaseActivity) {
                ((BaseActivity) view.getContext()).hideProgressDialog();
            }
        }

        /**
         * 处理支付宝/微信链接
         */
        private boolean handlePayLink(final Context context, String url) {
            final boolean isAliPay = isAlipayLink(url), isWechatPay = isWeixinLink(url);
            if (isAliPay || isWechatPay) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // An Application context has no task of its own, so starting an activity from it
                // needs this flag; an activity context starts the app in its current task.
                if (context instanceof Application) {
                    //ensures a new activity stack
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    //assume app installed.
                    context.startActivity(intent);
                } catch (Exception e) {
                    // startActivity throws when no installed app handles the scheme. The catch
                    // turns that into an install prompt built on the same intent.
                    new ConfirmDialog(context, new BaseDialog.DialogCallback() {
                        @Override
                        public void onShow() {
                            // Reuses the intent with its flags, pointing it at the Alipay download
                            // page for Alipay links and at the WeChat page otherwise.
                            Uri uri;
                            if (isAliPay) {
                                uri = Uri.parse("https://d.alipay.com");
                            } else {
                                uri = Uri.parse("https://weixin.qq.com/d");
                            }
                            intent.setData(uri);
                            context.startActivity(intent);
                        }

                        @Override
                        public void onDismiss() {

                        }
                    }).setTitleText("未检测到" + (isAliPay ? "支付宝" : "微信") + "客户端，请安装后重试。")
                            .setSureText("立即安装")
                            .show();
                }
                // A pay link is consumed whether the app opened or the prompt appeared, so the
                // WebView never tries to load the custom scheme itself.
                return true;
            }
            return false;
        }

        private boolean isAlipayLink(String url) {
            // The "alipay" prefix also covers "alipays:". A null or empty URL fails both checks.
            return !TextUtils.isEmpty(url) && (url.startsWith("alipays:") || url.startsWith("alipay"));
        }

        private boolean isWeixinLink(String url) {
            return !TextUtils.isEmpty(url) && url.startsWith("weixin://wap/pay?");
        }
    }
}
