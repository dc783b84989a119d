/*
 * Invitation screen with two hint lines, a close button, a button that opens
 * LearnMyInviteListActivity and a quick-invite button that asks ContentApi for a share URL. When
 * the SHARE_URL reply arrives, processResult takes the first ShareUrlBean. It builds a share bean
 * from that bean's url and app url and passes it to share.
 */
package com.android.airayi.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.bean.json.ShareUrlBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;

/** 邀请学习 */

public class LearnActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeButton;
    private TextView inviteHint;
    private TextView vipHint;
    private TextView myInviteButton;
    private TextView quickInviteButton;
    private ContentApi shareRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_learn);
        shareRequest = new ContentApi(mUiHandler);
        initViews();
    }

    private void initViews() {
        inviteHint = (TextView) get(R.id.textone);
        vipHint = (TextView) get(R.id.textThree);

        // Span ranges are char indexes into this exact 15-char string: [0,9) gets black_3, index 9
        // keeps the default color, and [10,15) colors the "3天VIP" tail. Changing the text means
        // recomputing both ranges, because setSpan throws if an end is past the text length.
        SpannableStringBuilder style=new SpannableStringBuilder("邀请姐妹加入，可获得3天VIP");
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_3)),0,9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color)),10,15,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        inviteHint.setText(style);

        // The same scheme on a 17-char string: [0,13) is black_3, index 13 stays default, and
        // [14,17) colors "80元".
        SpannableStringBuilder stylevip=new SpannableStringBuilder("徒弟购买VIP，教练可以获得80元");
        stylevip.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_3)),0,13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stylevip.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color)),14,17,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        vipHint.setText(stylevip);
        myInviteButton = (TextView) get(R.id.myinvite_btn);
        quickInviteButton = (TextView) get(R.id.quick_invite_btn);
        closeButton = (ImageView) get(R.id.close);
        closeButton.setOnClickListener(this);
        myInviteButton.setOnClickListener(this);
        quickInviteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.quick_invite_btn:
                // The reply comes back in processResult under SHARE_URL.
                shareRequest.requestShareUrl(0L, 5, 0, 0);
                break;
            case R.id.myinvite_btn:
                // Opens the invite list; nothing is expected back from it.
                startActivity(new Intent(this, LearnMyInviteListActivity.class));
                break;
            default:
                break;
        }

    }

    @Override
    public void processResult(Message msg) {
        ApiResult result = getModelResult(msg);
        if (msg.what == RequestCodeG.SHARE_URL) {
            // A failed reply and an empty data list both show the server message and stop; the
            // size check comes before get(0), so an empty list is never indexed.
            if (!result.isSuccess() || result.data.size() == 0) {
                showToast(result.message);
                return;
            }
            // Only the first element is used; any further entries are ignored.
            ShareUrlBean bean = (ShareUrlBean) result.data.get(0);
            if (bean == null) {
                showToast(result.message);
                return;
            }
            // getUrl and getAppUrl both go into the share bean, which share then uses with this
            // activity as context.
            share(this, getLearnShareBean(bean.getUrl(), bean.getAppUrl()));
        }

    }

}
