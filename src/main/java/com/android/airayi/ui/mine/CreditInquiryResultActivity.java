/*
 * Shows the result of a credit inquiry passed in through the launching Intent, as three checks: ID
 * card against name, credit standing, and mobile number. onCreate reads the CreditInquiryBean
 * extra and binds three groups of icon, ring image and text. It then hands each group, its pass
 * and fail messages and its boolean flag to showStatus. No request is sent, so nothing arrives in
 * processResult.
 */
package com.android.airayi.ui.mine;

import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.bean.json.CreditInquiryBean;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.TitleLayout;

/** 征信查询结果 */
public class CreditInquiryResultActivity extends BaseActivity {

    private TitleLayout titleLayout;
    private ImageView cardAuthImg, cardAuthCircle, creditImg, creditCircle,
            mobileImg, mobileCircle;
    private TextView cardAuthText, creditText, mobileText;
    private CreditInquiryBean creditResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_inquiry_result);
        titleLayout = (TitleLayout) get(R.id.title_layout);
        titleLayout.setTitleText("查询结果");
        // The extra under "intent_key_credit_result" is required: its fields are read below
        // without a null check, so a launch without it throws a NullPointerException in onCreate.
        creditResult = (CreditInquiryBean) getIntent().getSerializableExtra("intent_key_credit_result");

        cardAuthImg = (ImageView) get(R.id.credit_cardauth_img);
        cardAuthCircle = (ImageView) get(R.id.credit_cardauth_circle);
        cardAuthText = (TextView) get(R.id.credit_cardauth_text);

        creditImg = (ImageView) get(R.id.credit_img);
        creditCircle = (ImageView) get(R.id.credit_circle);
        creditText = (TextView) get(R.id.credit_text);

        mobileImg = (ImageView) get(R.id.credit_mobile_img);
        mobileCircle = (ImageView) get(R.id.credit_mobile_circle);
        mobileText = (TextView) get(R.id.credit_mobile_text);

        showStatus(cardAuthImg, cardAuthCircle, cardAuthText, "身份证审核正常",
                "抱歉！经审核身份证号码与姓名不一致", creditResult.CardAuth);

        showStatus(creditImg, creditCircle, creditText, "信用正常", "信用异常",
                creditResult.CreditValue);

        showStatus(mobileImg, mobileCircle, mobileText, "手机号码正常", "手机号码异常",
                creditResult.PhoneStatue);

    }

    /**
     * Picks one of two fixed looks from isPass. When true it uses the pass drawables,
     * passStatusText and the pass color; when false it uses the unpass drawables, unPassStatusText
     * and the unpass color. Both branches set all three views, so the result depends only on
     * isPass.
     */
    private void showStatus(ImageView statusImage, ImageView circleImage,
                            TextView statusText, String passStatusText, String unPassStatusText,
                            boolean isPass) {
        if (isPass) {
            statusImage.setImageResource(R.drawable.credit_requiry_pass);
            circleImage.setImageResource(R.drawable.credit_requiry_pass_circle);
            statusText.setText(passStatusText);
            statusText.setTextColor(getResources().getColor(
                    R.color.credit_pass_textcolor));
        } else {
            statusImage.setImageResource(R.drawable.credit_requiry_unpass);
            circleImage.setImageResource(R.drawable.credit_requiry_unpass_circle);
            statusText.setText(unPassStatusText);
            statusText.setTextColor(getResources().getColor(
                    R.color.credit_unpass_textcolor));
        }
    }

    /**
     * Empty because this screen issues no requests whose replies come back through the UI handler.
     */
    @Override
    public void processResult(Message msg) {

    }

}
