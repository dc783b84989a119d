/*
 * Shows a website page in a WebView. The URL comes from the launching intent or, when none is
 * given, from the official website preview fetched through ServiceApi, which also reveals the edit
 * entry. Sharing asks ContentApi for a share URL and builds a ShareBean from the preview fields
 * once the reply reaches processResult. A JsBridge registered as "android" lets page script open
 * the dialer or a person's profile.
 */
package com.android.airayi.ui.mine.website;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.ShareBean;
import com.android.airayi.bean.json.ShareUrlBean;
import com.android.airayi.bean.json.WebsitePreviewBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.AYWebView;

public class WebsitePreviewActivity extends BaseActivity {
    private WebsitePreviewBean preview = new WebsitePreviewBean();
    private TextView shareButton;
    private ImageView returnImage;
    private LinearLayout editLayout;
    private AYWebView webView;
    private boolean hasUrl;
    private boolean sharing;
    private ContentApi actionPresenter;
    private ServiceApi websitePresenter;

    /**
     * Packs the preview fields into extras under the keys onCreate reads back. A null or empty url
     * makes the activity fetch the official preview instead.
     */
    public static Intent newIntent(Context context, long userId, String url, String name, String intro, String imageUrl ) {
        Intent intent = new Intent(context, WebsitePreviewActivity.class);
        intent.putExtra("INTENT_KEY_ID", userId);
        intent.putExtra("INTENT_KEY_URL", url);
        intent.putExtra("INTENT_KEY_TITLE", name);
        intent.putExtra("INTENT_KEY_DESC", intro);
        intent.putExtra("INTENT_KEY_IMAGE_URL", imageUrl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.website_preview);
        Intent intent = getIntent();
        // Id defaults to 0 when the extra is missing.
        preview.Id = intent.getLongExtra("INTENT_KEY_ID", 0L);
        preview.Url = intent.getStringExtra("INTENT_KEY_URL");
        preview.Name = intent.getStringExtra("INTENT_KEY_TITLE");
        preview.Introduction = intent.getStringExtra("INTENT_KEY_DESC");
        preview.Logo = intent.getStringExtra("INTENT_KEY_IMAGE_URL");
        hasUrl = !TextUtils.isEmpty(preview.Url);
        actionPresenter = new ContentApi(mUiHandler);
        websitePresenter = new ServiceApi(mUiHandler);

        returnImage = get(R.id.return_img);
        shareButton = get(R.id.website_share);
        webView = get(R.id.website_webview);
        editLayout = get(R.id.edit_website_layout);
        editLayout.setVisibility(View.GONE);
        returnImage.setOnClickListener(mExitListener);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sharing blocks repeat taps until the SHARE_URL reply clears it in processResult,
                // whether that reply succeeded or not.
                if(sharing) return;
                sharing = true;
                actionPresenter.requestShareUrl(preview.Id, 11, 0 ,0);
            }
        });
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WebsitePreviewActivity.this, MyWebsiteActivity.class);
                intent.putExtra("intent_key_recouse_type", "intent_type_preview");
                startActivity(intent);
            }
        });
        // Registered before any page loads, so script on the first page can already reach the
        // bridge as window.android.
        webView.addJavascriptInterface(new JsBridge(), "android");
        if (!hasUrl) {
            websitePresenter.loadOfficialWebsitePreview();
        } else {
            webView.loadUrl(preview.Url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate and the return from the
        // edit screen, so the shown page is fetched again.
        webView.reload();
    }

    @Override
    public void processResult(Message msg) {
        int requestCode = msg.what;
        ApiResult result = (ApiResult) msg.obj;
        if( requestCode == RequestCodeH.LOAD_OFFICIAL_WEBSITE_PREVIEW) {
            hideProgressDialog();
            if(result.isSuccess()) {
                if(result.hasData()) {
                    // The fetched bean replaces the one built from intent extras, so later shares
                    // use the server's id, name, introduction, logo and url.
                    preview = (WebsitePreviewBean) result.getFirstData();
                    webView.loadUrl(preview.Url);
                    editLayout.setVisibility(View.VISIBLE);
                }
            } else {
                showToast(result.message);
            }
        } else if( requestCode == RequestCodeG.SHARE_URL) {
            if(result.isSuccess()) {
                if(result.hasData()) {
                    ShareUrlBean shareUrlBean = (ShareUrlBean) result.getFirstData();
                    ShareBean shareBean = new ShareBean();
                    shareBean.contentId = preview.Id;
                    shareBean.title = preview.Name;
                    shareBean.description = preview.Introduction;
                    shareBean.url = shareUrlBean.getUrl();
                    // The share link comes from the server reply, while appShareUrl keeps the URL
                    // of the page being viewed.
                    shareBean.appShareUrl = preview.Url;
                    shareBean.imagePath = preview.Logo;
                    shareBean.wxShareType = 1;
                    shareBean.contentType = 6;
                    share(this, shareBean);
                }
            } else {
                showToast(result.message);
            }
            sharing = false;
        }
    }

    public class JsBridge {
        /**
         * 打电话
         */
        @JavascriptInterface
        public void tel(String phone) {
            String uriString = "tel:" + phone;
            // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uriString));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        @JavascriptInterface
        public void androidTeacherDetail( long userId) {
            // Opens the profile of the given user; the last argument is passed through to
            // UserSession unchanged.
            UserSession.getInstance().openPersonInfo(WebsitePreviewActivity.this, userId, 4);
        }
    }
}
