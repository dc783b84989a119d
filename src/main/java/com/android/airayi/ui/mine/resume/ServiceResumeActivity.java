/*
 * Shows the service resume of the user whose id the base class read from the intent. After
 * building views and listeners it requests the resume, and the LOAD_RESUME reply replaces
 * resumeBean and fills the shared fields plus two service counters. Taps on the bottom bar open a
 * chat or the dialer, and a tap on the photo strip opens ServicePhotoActivity in preview mode with
 * every service image.
 */
package com.android.airayi.ui.mine.resume;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.android.airayi.R;
import com.android.airayi.model.ApiResult;
import com.android.airayi.bean.json.ResumeBean;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.api.UserSession;
import com.android.airayi.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ServiceResumeActivity extends ResumeBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_service_resume);
        initViews();
        bindListeners();
        showWaitProgressDialog();
        // The reply returns through processResult, which closes the dialog opened just above.
        presenter.loadResume(otherId);
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
    }

    @Override
    public void fillData() {
        super.fillData();
        // The first counter shows FdCount and the second shows TransactionCount, each with its own
        // label.
        orderCountView.setText(resumeBean.FdCount + "");
        orderCountTextView.setText("累计接单");
        serviceCountView.setText(resumeBean.TransactionCount + "");
        serviceCountTextView.setText("服务次数");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sendmms_layout) {
            // Falls back to an empty display name when the bean, its user info or its nickname is
            // missing.
            if (resumeBean == null || resumeBean.UserInfo == null || TextUtils.isEmpty(resumeBean.UserInfo.NickName)) {
                UserSession.getInstance().openPeerChat(this,"", otherId);
            } else {
                UserSession.getInstance().openPeerChat(this,resumeBean.UserInfo.NickName, otherId);
            }
        } else if (id == R.id.call_layout) {
            // Users without the phone flag get a centred toast and no dialer.
            if (!resumeBean.UserInfo.IsPowerPhone) {
                ToastUtils.showCenterToast(this, "抱歉，您没有权限拨打当前联系人电话。");
                return;
            }
            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + resumeBean.UserInfo.Phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == R.id.resume_photo_layout) {
            // Passes every service image, not just the three thumbnails, to the preview grid.
            ArrayList<String> urlArray = new ArrayList<>();
            urlArray.addAll(Arrays.asList(resumeBean.ServiceImg));
            Intent intent = new Intent(this, ServicePhotoActivity.class);
            intent.putExtra("intent_key_type", "intent_type_preview");
            intent.putStringArrayListExtra("intent_key_urllist", urlArray);
            startActivity(intent);
        }
    }

    @Override
    public void processResult(Message msg) {
        if (msg.what == RequestCodeH.LOAD_RESUME) {
            hideProgressDialog();
            ApiResult result = (ApiResult) msg.obj;
            if (result.isSuccess()) {
                if (result.hasData()) {
                    // The loaded bean replaces the default one, and fillData runs only when data
                    // came back; a failure just shows the server message.
                    resumeBean = (ResumeBean) result.getFirstData();
                    fillData();
                }
            } else {
                showToast(result.message);
            }
        }
    }
}
