/*
 * Shows and edits an authentication request made of an identity card (front and back) and nine
 * certificate images. onActivityCreated requests the request detail, and processResult passes the
 * loaded AyiAuthInfo to showAuthInfo, which sets up the buttons and fills the path arrays. Picker
 * activities return new local paths through onActivityResult. On submit, each changed image is
 * uploaded one at a time, with each UPLOAD_COVER result starting the next upload. After the last
 * upload, submitAuth posts the request, and the POST result triggers a reload. The path fields and
 * authInfo are shared state between the click handler and the message handler.
 */
package com.android.airayi.ui.mine.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.R;
import com.android.airayi.api.ActivityApi;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeE;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.AyiAuthInfo;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.BaseFragment;
import com.android.airayi.util.ToastUtils;

public class AyiAuthFragment extends BaseFragment implements View.OnClickListener{
    private ActivityApi uploadPresenter;
    private ServiceApi authPresenter;
    private UserSession userManager;
    private TextView submitButton;
    private TextView quickAuthButton;
    private TextView lineView;
    private AyiAuthInfo authInfo;
    private long userId;
    private LinearLayout identityCardLayout;
    private TextView identityCardText;
    private String idCardFrontPath;
    private String idCardBackPath;
    /**
     * The index of the certificate row whose picker was opened last; onActivityResult for request
     * code 1 writes into this slot.
     */
    private int selectedIndex;
    /**
     * Holds one entry per certificate slot: a local path after picking, or the key returned by a
     * finished upload. showAuthInfo replaces the whole array.
     */
    private String[] certificatePaths = new String[layoutIds.length];
    // 上传在当前页进入时已经上传过的
    private String originalPaths[] = new String[layoutIds.length];
    /**
     * layoutIds, textIds and certificateKeys are parallel: index i names the same certificate in
     * each. Upload tags 0 to 8 are these indices, which is why the identity card uses the tags 10
     * and 11.
     */
    private static final int[] layoutIds=new int[]{R.id.health_layout,R.id.mumcare_layout,R.id.babycare_layout,R.id.galact_layout,R.id.dietician_layout,R.id.postrepair_layout,R.id.infantile_layout,R.id.degree_layout,R.id.completion_layout};
    private static final int[] textIds = new int[]{R.id.health_text,R.id.mumcare_text,R.id.babycare_text,R.id.galact_text,R.id.dietician_text,R.id.postrepair_text,R.id.infantile_text,R.id.degree_text,R.id.completion_text};
    private static final String[] certificateKeys = new String[]{"healthCard", "muyinghuliCard", "yuyingshiCard", "cuiruCard", "yingyangshiCard", "chxfCard", "xiaoertuinaCard", "xueweiCard", "jieyeCard"};
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mine_auth_ayi, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both presenters are given uiHandler, so their results come back as messages whose what
        // codes processResult checks.
        authPresenter = new ServiceApi(uiHandler);
        userManager = UserSession.getInstance();
        uploadPresenter = new ActivityApi(uiHandler);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog is hidden when the LOAD_NANNY_REQUEST_DETAIL result reaches processResult.
        showWaitProgressDialog();
        authPresenter.loadNannyRequestDetail(getUserId());
    }

    /**
     * Runs each time showAuthInfo receives detail, so the listeners are set again on every reload.
     * The button labels depend on authInfo.AuthStatus unless another user's id was set.
     */
    private void initViews(){
        submitButton = (TextView) findView(R.id.ayi_submit);
        quickAuthButton = (TextView)findView(R.id.ayi_auth_quick);
        lineView = (TextView)findView(R.id.line);
        initCertificateViews();
        // When a user id was set, the quick-auth button and its divider are hidden whatever the
        // status is.
        if(hasUserId()){
            submitButton.setText("提交");
            lineView.setVisibility(View.GONE);
            quickAuthButton.setVisibility(View.GONE);
        }else {
            switch (authInfo.AuthStatus){
                case 0:
                    submitButton.setText("提交");
                    lineView.setVisibility(View.VISIBLE);
                    quickAuthButton.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    submitButton.setText("已申请，继续修改");
                    lineView.setVisibility(View.VISIBLE);
                    quickAuthButton.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    submitButton.setText("未通过，继续修改");
                    lineView.setVisibility(View.VISIBLE);
                    quickAuthButton.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // For status 3 the labels keep their layout defaults, and showAuthInfo returns
                    // before loading any paths.
                    AppState.prefs.put("aunt.uppercosts",authInfo.Costs);
                    break;
            }
        }

        submitButton.setOnClickListener(this);
        quickAuthButton.setOnClickListener(this);
    }

    /**
     * Each certificate row opens CertificateActivity with request code 1, passing its slot index
     * and current path. The identity row opens IdentitycardActivity with request code 0.
     */
    private void initCertificateViews(){
        identityCardLayout = (LinearLayout) findView(R.id.identitycard_layout);
        identityCardText = (TextView)findView(R.id.identitycard_text);
        for (int i = 0; i < layoutIds.length; i++) {
            findView(layoutIds[i]);
            findView(textIds[i]);
            // A final copy of i is needed so that each anonymous listener captures its own slot.
            final int position=i;
            findView(layoutIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = position;
                    Intent intent = new Intent(getActivity(),CertificateActivity.class);
                    intent.putExtra("intent_type_position",selectedIndex);
                    intent.putExtra("path",certificatePaths[selectedIndex]);
                    startActivityForResult(intent,1);
                }
            });
        }
        identityCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),IdentitycardActivity.class);
                intent.putExtra("front",idCardFrontPath);
                intent.putExtra("back", idCardBackPath);
                startActivityForResult(intent,0);
            }
        });
    }

    /**
     * The identity card counts as uploaded only when both the front and back paths are non-empty.
     */
    private void refreshUploadStatus(){
        if(TextUtils.isEmpty(idCardFrontPath)||TextUtils.isEmpty(idCardBackPath)){
            identityCardText.setText("未上传");
            identityCardText.setTextColor(getResources().getColor(R.color.black_9));
        }else{
            identityCardText.setText("已上传");
            identityCardText.setTextColor(getResources().getColor(R.color.theme_color));
        }
        for (int i = 0; i < layoutIds.length; i++) {
            TextView textView =(TextView) findView(textIds[i]);
            if (TextUtils.isEmpty(certificatePaths[i])){
                textView.setText("未上传");
                textView.setTextColor(getResources().getColor(R.color.black_9));
            }else {
                textView.setText("已上传");
                textView.setTextColor(getResources().getColor(R.color.theme_color));
            }
        }
    }

    /**
     * reqUserId is the subject of the request (the set user, or the session user), while userId
     * and token come from the session. When this is reached through the upload chain, the paths
     * hold server keys. Empty slots are sent as stored.
     */
    private void submitAuth() {
        JSONObject param = new JSONObject();
        param.put("reqUserId", getUserId());
        param.put("userId", UserSession.getInstance().getUserId());
        param.put("token", UserSession.getInstance().getToken());
        param.put("idCardFront", idCardFrontPath);
        param.put("idCardBack", idCardBackPath);
        for (int i = 0; i < certificateKeys.length; i++) {
            param.put(certificateKeys[i], certificatePaths[i]);
        }
        authPresenter.postNannyRequest(param);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ayi_submit:
                // Required items are both identity sides, slot 0, and at least one of slots 1 and
                // 2. For example, slots 0 and 2 filled with slot 1 empty passes.
                if (TextUtils.isEmpty(idCardFrontPath)
                        || TextUtils.isEmpty(idCardBackPath)
                        || TextUtils.isEmpty(certificatePaths[0])
                        || (TextUtils.isEmpty(certificatePaths[1]) && TextUtils.isEmpty(certificatePaths[2]))) {
                    ToastUtils.showCenterToast(getActivity(), "必须上传的证件未上传完");
                    return;
                }
                showWaitProgressDialog();
                // Only the first changed image is uploaded here, in the order front, back, then
                // certificates 0 to 8. processResult continues the chain, so submitAuth runs
                // directly only when nothing has changed.
                if(!idCardFrontPath.equals(authInfo.IdCardFront)) {
                    //upload
                    uploadPresenter.uploadCover(10, idCardFrontPath, 2);
                    return;
                }
                if(!idCardBackPath.equals(authInfo.IdCardBack)) {
                    uploadPresenter.uploadCover(11, idCardBackPath, 2);
                    return;
                }
                for(int i=0;i<certificatePaths.length;i++){
                    if(!TextUtils.isEmpty(certificatePaths[i]) && !certificatePaths[i].equals(originalPaths[i])){
                        uploadPresenter.uploadCover(i, certificatePaths[i], 2);
                        return;
                    }
                }
                submitAuth();
                break;
            case R.id.ayi_auth_quick:
                // Opens a chat with the id stored under "service.teacher.id", falling back to 0
                // when it is absent.
                userManager.openPeerChat(getActivity(),"", AppState.prefs.getInt("service.teacher.id", 0));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one without data, leaves every path unchanged.
        if (Activity.RESULT_OK != resultCode || null == data) {
            return;
        }
        switch (requestCode){
            case 0:
                idCardFrontPath = data.getStringExtra("front");
                idCardBackPath = data.getStringExtra("back");
                refreshUploadStatus();
                break;
            case 1:
                // This relies on selectedIndex still naming the row whose picker produced this
                // result.
                certificatePaths[selectedIndex] = data.getStringExtra("path");
                refreshUploadStatus();
                break;
        }
    }

    @Override
    public void processResult(Message msg) {
        ApiResult modelResult = getModelResult(msg);
        // The toast shows the server message whether or not the post succeeded. The reload then
        // refreshes the status and the labels. The progress dialog stays up from submit until this
        // point.
        if(msg.what == RequestCodeH.POST_NANNY_REQUEST){
            hideProgressDialog();
            showToast(modelResult.message);
            authPresenter.loadNannyRequestDetail(getUserId());
        }
        if(msg.what == RequestCodeH.LOAD_NANNY_REQUEST_DETAIL){
            hideProgressDialog();
            if(modelResult.isSuccess()){
                if(modelResult.hasData()){
                    // Only the first element of the result data is used.
                    AyiAuthInfo authInfo = (AyiAuthInfo)modelResult.data.get(0);
                    showAuthInfo(authInfo);
                } else {
                    // No request stored yet: the form starts empty.
                    showAuthInfo(new AyiAuthInfo());
                }
            }else{
                showToast(modelResult.message);
            }
        }

        // extras[0] is the slot tag (10 front, 11 back, 0–8 certificate index), and
        // extras[1] is the owner marker set when the upload started.
        if(msg.what == RequestCodeE.UPLOAD_COVER && (Integer)modelResult.extras[1] == 2) {
            // A failed upload stops the chain without submitting. Finished slots already hold
            // keys, so the next submit resumes at the failed image.
            if(!modelResult.isSuccess()){
                showToast(modelResult.message);
                hideProgressDialog();
                return;
            }
            String key = (String)modelResult.getFirstData();
            int index = (Integer)modelResult.extras[0];
            if(index == 10){
                idCardFrontPath = key;
                // Storing the key in authInfo makes onClick treat the front as unchanged on a
                // later submit.
                authInfo.IdCardFront = key;
                if (!idCardBackPath.equals(authInfo.IdCardBack)) {
                    uploadPresenter.uploadCover(11, idCardBackPath, 2);
                    return;
                }
                // After the front, the back is checked first, then the certificates from slot 0.
                for(int i = 0;i<certificatePaths.length;i++){
                    if(!TextUtils.isEmpty(certificatePaths[i]) && !certificatePaths[i].equals(originalPaths[i])){
                        uploadPresenter.uploadCover(i, certificatePaths[i], 2);
                        return;
                    }
                }
            } else if (index == 11) {
                idCardBackPath = key;
                authInfo.IdCardBack = key;
                for (int i = 0; i < certificatePaths.length; i++) {
                    if(!TextUtils.isEmpty(certificatePaths[i]) && !certificatePaths[i].equals(originalPaths[i])){
                        uploadPresenter.uploadCover(i, certificatePaths[i], 2);
                        return;
                    }
                }
            } else {
                certificatePaths[index] = key;
                // The scan resumes after this slot. For example, with slots 0 and 4 changed: 0 is
                // uploaded, its result scans from 1 and finds 4, then 4's result scans from 5 and
                // finds none, so submitAuth runs.
                originalPaths[index] = key;
                for (int i = index+1; i < certificatePaths.length; i++) {
                    if (!TextUtils.isEmpty(certificatePaths[i]) && !certificatePaths[i].equals(originalPaths[i])) {
                        uploadPresenter.uploadCover(i, certificatePaths[i], 2);
                        return;
                    }
                }
            }
            // This is reached only when no further image needs uploading, because every branch
            // that started another upload has already returned.
            submitAuth();
        }
    }

    /**
     * Ignores null. Both arrays are filled from the same fields, so right after a load no slot
     * counts as changed.
     */
    private void showAuthInfo(AyiAuthInfo authInfo){
        if(authInfo == null){
            return;
        }
        this.authInfo = authInfo;
        initViews();

        if(this.authInfo.AuthStatus == 3){
            return;
        }
        idCardFrontPath = this.authInfo.IdCardFront;
        idCardBackPath = this.authInfo.IdCardBack;
        // The order must match certificateKeys and layoutIds.
        certificatePaths = new String[]{this.authInfo.HealthCard, this.authInfo.MuyinghuliCard, this.authInfo.YuyingshiCard, this.authInfo.CuiruCard, this.authInfo.YingyangshiCard, this.authInfo.chxfCard, this.authInfo.XiaoertuinaCard, this.authInfo.XueweiCard, this.authInfo.JieyeCard};
        originalPaths = new String[]{this.authInfo.HealthCard, this.authInfo.MuyinghuliCard, this.authInfo.YuyingshiCard, this.authInfo.CuiruCard, this.authInfo.YingyangshiCard, this.authInfo.chxfCard, this.authInfo.XiaoertuinaCard, this.authInfo.XueweiCard, this.authInfo.JieyeCard};
        refreshUploadStatus();
    }

    @Override
    public void onSystemMessage(JSONObject msg) {
        super.onSystemMessage(msg);
        // Reloads the detail only for a dataStateUpdate with target 8 and type 1 whose id is the
        // logged-in user.
        if ("dataStateUpdate".equals(msg.getString("what"))) {
            JSONObject data = msg.getJSONObject("data");
            int target = data.getInteger("target");
            int id = data.getInteger("id");
            if (userManager.isLoggedIn() && userManager.getUserId()==id && 8 == target) {
                int status = data.getIntValue("status");
                int type = data.getIntValue("type");
                if (type == 1) {
                    authPresenter.loadNannyRequestDetail(getUserId());
                }
            }
        }
    }

    /**
     * Should be set before onActivityCreated so the first load uses it. A value of 0 or below
     * means the session user.
     */
    public void setUserId(long id) {
        userId = id;
    }
    public boolean hasUserId() {
        return userId > 0;
    }
    /**
     * Returns the set id when it is positive, otherwise the session user's id.
     */
    protected long getUserId() {
        return hasUserId() ? userId : userManager.getUserId();
    }
}
