/*
 * Shows one activity's detail page in a web view and lets the page's script call back into the
 * app. onCreate reads the activity id from the intent, registers the ActivityJsBridge under the
 * name "android", shows a wait dialog and asks ContentApi for the detail. Replies for detail,
 * apply and share requests all return through processResult, keyed by request code. The bridge
 * methods read the stored ActivityBean, so a call made before the detail reply arrives works with
 * the empty default bean.
 */
package com.android.airayi.ui.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.android.airayi.R;
import com.android.airayi.api.AuthManager;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.bean.ReleaseActivityBean;
import com.android.airayi.bean.json.ActivityBean;
import com.android.airayi.bean.json.ShareBean;
import com.android.airayi.bean.json.ShareUrlBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.release.CreateActivityActivity;
import com.android.airayi.ui.view.AYWebView;
import com.im.beetle.bauhinia.GroupMessageActivity;

import java.util.List;

public class ActivityDetailWebviewActivity extends BaseActivity {

    private ContentApi presenter;

    private int activityId;

    /**
     * Starts as an empty bean so bridge calls made before the detail reply do not hit null;
     * processResult replaces it with the loaded one.
     */
    private ActivityBean activity = new ActivityBean();

    private AYWebView webView;

    private UserSession userSession= UserSession.getInstance();

    /**
     * Blocks duplicate share requests: set just before requestShareUrl and cleared on each
     * SHARE_URL reply path in processResult.
     */
    private boolean sharing;

    private String shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        assignViews();
        presenter=new ContentApi(mUiHandler);
        initWebView();


        if(getIntent()!=null){
            // A missing extra gives 0, which is still sent to loadActivityDetailV2.
            activityId=getIntent().getIntExtra("intent_activity_id_key",0);

        }

        ActivityJsBridge jsBridge=new ActivityJsBridge();
        if(jsBridge!=null){
            // Page script reaches the bridge methods through a global object named android, for
            // example android.share().
            webView.addJavascriptInterface(jsBridge,"android");
        }

        // Hidden again in processResult as soon as the ACTIVITY_DETAIL reply arrives, whether it
        // succeeded or failed.
        showWaitProgressDialog();

        presenter.loadActivityDetailV2(activityId);


    }



    private void assignViews(){
        setContentView(R.layout.hp_activity_detail_webview);

    }






    private void initWebView(){
        webView=(AYWebView) get(R.id.activity_detail_webview);

    }

    private void loadDetailPage(){
        // With no url nothing is loaded and the web view stays blank.
        if(TextUtils.isEmpty(activity.getUrl())){
            return;
        }
        webView.loadUrl(activity.getUrl());
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }


    // ====================================================
    // js调用函数
    // ====================================================

    public class ActivityJsBridge{

        /**
         * When logged out, opens login instead of asking for a share url; otherwise the reply
         * comes back as SHARE_URL and processResult calls shareActivity.
         */
        @JavascriptInterface
        public void share(){
            //分享

            if(userSession.isLoggedIn()){

                if(sharing){
                    return;
                }
                sharing=true;
                presenter.requestShareUrl(activityId,3,0,0);
            }else{
                userSession.goLogin(ActivityDetailWebviewActivity.this);
            }

        }

        @JavascriptInterface
        public void back(){
            finish();

        }

        @JavascriptInterface
        public void chat(){
            //跳转到我聊天界面

            if(userSession.isLoggedIn()){

                // Opens a chat with the activity's publisher, using the nickname and user id from
                // the loaded bean.
                userSession.openPeerChat(ActivityDetailWebviewActivity.this,activity.getNickName(),activity.getUserId());


            }else{

                userSession.goLogin(ActivityDetailWebviewActivity.this);

            }


        }

        /**
         * Unlike the other user actions, this one does not check login first.
         */
        @JavascriptInterface
        public void personInfo(){
            //点击个人
            UserSession.getInstance().openPersonInfo(ActivityDetailWebviewActivity.this,activity.getUserId(),activity.getRole());
        }

        @JavascriptInterface
        public void palyVideo(){
            Intent intent=new Intent(ActivityDetailWebviewActivity.this,ActivityVideoActivity.class);
            // ActivityVideoActivity reads the video address from this same key.
            intent.putExtra("intent_key_video_path",activity.getVideoResource());
            startActivity(intent);

              //播放视频,传递的参数，视频的地址
        }

        @JavascriptInterface
        public void broadcast(){
            //发起直播
            if(userSession.isLoggedIn()){

                // Copies the loaded activity's fields into a release bean so
                // CreateActivityActivity opens pre-filled from this activity.
                ReleaseActivityBean releaseBean=new ReleaseActivityBean();
                releaseBean.courseId=activity.getBroadcastId();
                releaseBean.tagId=activity.getTagId();
                releaseBean.activityTitle=activity.getTitle();
                releaseBean.costType=activity.getCostType();
                releaseBean.startTime=activity.getStartTime();
                releaseBean.endTime=activity.getEndTime();
                releaseBean.cityCode=activity.getCityCode();
                releaseBean.activityCity=activity.getCity();
                releaseBean.activityAddress=activity.getAddress();

                if(activity.getCover()!=null&&!activity.getCover().isEmpty()){
                    // Only the first cover image is carried over; with no covers photoUrl is left
                    // unset.
                    releaseBean.photoUrl=(String) activity.getCover().get(0);
                }
                releaseBean.videoUrl=activity.getVideoResource();
                releaseBean.audioUrl=activity.getVoiceResource();
                releaseBean.activityDigest=activity.getDetail();
                releaseBean.canvas=activity.getPainting();
                // The boolean isOpen becomes 1 for true and 0 for false.
                releaseBean.isOpen=activity.isIsOpen() ? 1 : 0;
                CreateActivityActivity.startReleaseBroadcast(ActivityDetailWebviewActivity.this,releaseBean);
            }else{
                userSession.goLogin(ActivityDetailWebviewActivity.this);
            }
        }

        @JavascriptInterface
        public void enterGroup(){
            //进入群组
            if(userSession.isLoggedIn()){


                GroupMessageActivity.goGroupMessageActivity(ActivityDetailWebviewActivity.this,activity.getGoupId(),activity.getGoupName());

            }else{
                userSession.goLogin(ActivityDetailWebviewActivity.this);

            }

        }
        /**
         * Sends the apply request without a login check; the result comes back as APPLY_ACTIVITY.
         */
        @JavascriptInterface
        public void opeBtn(){
            //申请活动
            presenter.applyActivity(activityId);

        }

    }



    @Override
    public void processResult(Message message) {
        // Every reply handled here carries an ApiResult in obj.
        ApiResult result = (ApiResult) message.obj;
        if(message.what== RequestCodeG.ACTIVITY_DETAIL){

            hideProgressDialog();

            if(!result.isSuccess()){
                showToast(result.message);
                return;
            }
            // Only the first item is used; an empty list leaves the current bean in place and
            // loads nothing.
            List list=result.data;
            if(list.size()==0){
                return;
            }
            activity=(ActivityBean) list.get(0);
            if(activity==null){
                return;
            }

            loadDetailPage();



        }else if(message.what==RequestCodeG.APPLY_ACTIVITY){
                if (!result.isSuccess()) {
                    showToast(result.message);
                    return;
                }

                // The applied flag is set only on the local bean; the web page is then reloaded
                // and its url loaded again.
                activity.setIsApply(true);
                webView.reload();
                loadDetailPage();

                // Fallback summary text ("this group has no summary information") used when the
                // activity has no detail text, so the group summary is never set to empty.
                String summary=activity.getDetail();
                if(TextUtils.isEmpty(summary)){
                    summary="该群没有摘要信息";
                }

                AuthManager.getInstance().updateGroupSummary(activity.getGoupId(),summary);




        }else if(message.what==RequestCodeG.SHARE_URL){
            // On failure or empty data the server message is shown and sharing is cleared so the
            // next tap can retry.
            if(!result.isSuccess()||result.data.size()==0){
                showToast(result.message);
                sharing=false;
                return;
            }
            ShareUrlBean bean=(ShareUrlBean)result.data.get(0);
            if(bean==null){
                showToast(result.message);
                sharing=false;
                return;
            }
            shareUrl=bean.getUrl();
            shareActivity();
            sharing=false;
        }

    }


    /**
     * Builds the share content from the stored activity and the server-issued shareUrl; an empty
     * url shares nothing.
     */
    private void shareActivity() {
        if (!TextUtils.isEmpty(shareUrl)) {
            ShareBean shareBean=new ShareBean();
            shareBean.contentId=activityId;
            shareBean.title=activity.getTitle();
            shareBean.description=activity.getDetail();
            shareBean.url=shareUrl;
            if(activity.getCover()!=null&&!activity.getCover().isEmpty()){
                // The first cover image, if any, becomes the share thumbnail.
                shareBean.imagePath=(String) activity.getCover().get(0);
            }
            shareBean.wxShareType=1;
            shareBean.contentType=4;
            share(this,shareBean);

        }
    }
}
