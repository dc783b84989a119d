/*
 * Collects name, phone and ID number and shows the credit answer on CreditInquiryResultActivity.
 * With all three filled, submit shows a wait dialog and calls queryCredit. The reply comes back to
 * processResult as QUERY_CREDIT, which closes the dialog. It then opens the result screen with the
 * returned bean, or shows the error message as a toast. Both ways to the result screen use the
 * same extra key, intent_key_credit_result.
 */
package com.android.airayi.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.airayi.R;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.CreditInquiryBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.TitleLayout;

/** 信用查询: name, phone and ID number, answered on CreditInquiryResultActivity */
public class CreditInquiryActivity extends BaseActivity {

    private TitleLayout titleLayout;
    private EditText nameEdit, phoneEdit, cardNumEdit;
    private ServiceApi api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_credit_inquiry);
        api = new ServiceApi(mUiHandler);
        titleLayout = (TitleLayout) get(R.id.title_layout);
        titleLayout.setTitleText("信用查询");
        nameEdit = (EditText) get(R.id.credit_name);
        phoneEdit = (EditText) get(R.id.credit_phone);
        cardNumEdit = (EditText) get(R.id.credit_card_num);
        get(R.id.credit_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field is trimmed, so a field of only spaces counts as empty.
                String name = nameEdit.getText().toString().trim();
                String phone = phoneEdit.getText().toString().trim();
                String cardNum = cardNumEdit.getText().toString().trim();
                // As in AyiExamineActivity: with a field missing no query is sent, and the result
                // screen opens with an empty bean.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(cardNum)) {
                    Intent intent = new Intent(CreditInquiryActivity.this, CreditInquiryResultActivity.class);
                    // The result screen gets a bean with no fields set, so it must cope with empty
                    // data.
                    intent.putExtra("intent_key_credit_result", new CreditInquiryBean());
                    startActivity(intent);
                } else {
                    // The dialog is only hidden again in processResult, when QUERY_CREDIT arrives.
                    showWaitProgressDialog();
                    api.queryCredit(name, phone, cardNum);
                }
            }
        });
    }

    @Override
    public void processResult(Message message) {
        if (message.what == RequestCodeH.QUERY_CREDIT) {
            // Hidden before the success check, so the dialog closes on success and on failure
            // alike.
            hideProgressDialog();
            ApiResult result = getModelResult(message);
            if (result.isSuccess()) {
                CreditInquiryBean resultBean = (CreditInquiryBean) result.getFirstData();
                Intent intent = new Intent(this, CreditInquiryResultActivity.class);
                intent.putExtra("intent_key_credit_result", resultBean);
                startActivity(intent);
            } else {
                // On failure the form stays open with its input, so the user can correct it and
                // submit again.
                showToast(result.message);
            }
        }
    }
}
