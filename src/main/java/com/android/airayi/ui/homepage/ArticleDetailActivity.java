/*
 * Shows one article in a web view and lets the page's script ask to share it or open another page.
 * onCreate reads the article id, requests the detail and registers ArticleJsBridge; on the
 * ARTICLE_DETAIL reply processResult stores the first ArticleDetailBean, sets the title bar to its
 * tag name and loads its url. A share tap requests a share url, and the SHARE_URL reply combines
 * that url with the stored article fields into a ShareBean. The sharing flag keeps at most one
 * share request outstanding.
 */
package com.android.airayi.ui.homepage;

import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.android.airayi.R;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.bean.json.ArticleDetailBean;
import com.android.airayi.bean.json.ShareBean;
import com.android.airayi.bean.json.ShareUrlBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.mine.website.WebViewActivity;
import com.android.airayi.ui.view.AYWebView;
import com.android.airayi.ui.view.TitleLayout;

public class ArticleDetailActivity extends BaseActivity {


    private TitleLayout titleLayout ;

    private AYWebView webView;

    private int articleId;
    private ArticleDetailBean article;
    private ContentApi presenter;

    private boolean sharing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hp_article_detail);

        // A missing extra gives 0, which is still sent to loadArticleDetail.
        articleId=getIntent().getIntExtra("intent_key_article_id",0);

        presenter =new ContentApi(mUiHandler);
        titleLayout=(TitleLayout) get(R.id.title_layout);
        webView=(AYWebView) get(R.id.article_webview);
        presenter.loadArticleDetail(articleId);

        // Registered before showArticle loads the url, so the page loaded there can call the
        // bridge.
        webView.addJavascriptInterface(new ArticleJsBridge(),"android");

    }

    private void showArticle(){
        titleLayout.setTitleText(article.getTagName());
        webView.loadUrl(article.getUrl());
    }


    @Override
    public void processResult(Message message) {
        ApiResult result=(ApiResult)message.obj;
        if(message.what== RequestCodeG.ARTICLE_DETAIL){
            // A failed or empty reply is ignored silently, leaving article unset and the page
            // blank.
            if(result.isSuccess()&&result.hasData()){
                article=(ArticleDetailBean)result.getFirstData();
                showArticle();
            }
        }else if(message.what==RequestCodeG.SHARE_URL){
            if (result.isSuccess()) {
                if (result.hasData()) {

                    ShareUrlBean urlBean=(ShareUrlBean)result.getFirstData();

                    ShareBean shareBean=new ShareBean();
                    shareBean.contentId=articleId;
                    shareBean.title=article.getTitle();
                    shareBean.description=article.getDescription();
                    // url is the server-issued share link, while appShareUrl carries the article's
                    // own page url.
                    shareBean.url=urlBean.getUrl();
                    shareBean.appShareUrl=article.getUrl();
                    shareBean.imagePath=article.getCover();
                    shareBean.wxShareType=1;
                    shareBean.contentType=5;

                    share(this,shareBean);
                }

            }else{
                showToast(result.message);
            }

            // Cleared after every SHARE_URL reply, success or failure, so a later tap can request
            // again.
            sharing=false;
        }

    }


    // ========================================================
    // js调用函数
    // ========================================================


    public class ArticleJsBridge{

        /**
         * Returns at once while an earlier share request is still waiting for its reply; there is
         * no login check here.
         */
        @JavascriptInterface
        public void androidShare(){
            //分享

            if(sharing){
                return;
            }
            sharing=true;
            presenter.requestShareUrl(articleId,10,0,0);
        }

        @JavascriptInterface
        public void word(String desc){

            // Opens WebViewActivity with the string passed in from the page script.
            WebViewActivity.start(ArticleDetailActivity.this,desc,1);

        }
    }

}
