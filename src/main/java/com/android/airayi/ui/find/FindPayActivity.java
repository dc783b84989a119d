/*
 * Takes an amount and a remark, sends them with setPaymentValue, and shares the returned link to
 * WeChat as a payment request. The pay button is enabled only while the amount is non-empty and
 * not zero. When the PAYMENT_VALUE reply carries data, its Url goes into a ShareBean along with
 * the amount and remark. On each resume a stored share flag is read; if it is set, it is reset and
 * the screen closes.
 */
package com.android.airayi.ui.find;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.TaskApi;
import com.android.airayi.api.WeChatShare;
import com.android.airayi.api.message.RequestCodeE;
import com.android.airayi.bean.json.ShareBean;
import com.android.airayi.bean.json.UpdatePayMoneyBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.util.DecimalTextWatcher;

public class FindPayActivity extends BaseActivity implements OnClickListener {

    private Button payButton;
    private EditText moneyEdit;
    private EditText markEdit;
    /**
     * The remark and amount are kept from the click so processResult can put the same values into
     * the share.
     */
    private String markText;
    private float payMoney;
    private TextView titleView;
    private TaskApi payRequest;
    private String payUrl;
    private ImageView backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_pay);
        initViews();
    }

    private void initViews() {
        backView = get(R.id.txt_return);
        backView.setOnClickListener(mExitListener);
        titleView = get(R.id.text_title_content);
        titleView.setText("\u4ed8\u6b3e\u901a\u9053");
        moneyEdit = get(R.id.pay_text);
        payButton = get(R.id.find_pay_btn);
        markEdit = get(R.id.mark_text);
        payButton.setOnClickListener(this);
        // After the base watcher handles the edit, the pay button is enabled only for a non-empty
        // amount other than zero. For example, 0.00 disables it and 0.5 enables it.
        moneyEdit.addTextChangedListener(new DecimalTextWatcher(-1, 2) {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                if (TextUtils.isEmpty(editable)
                        || Float.parseFloat(editable.toString()) == 0) {
                    payButton.setEnabled(false);
                    payButton.setClickable(false);
                } else {
                    payButton.setEnabled(true);
                    payButton.setClickable(true);
                }
            }
        });
        payRequest = new TaskApi(mUiHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset to false before finishing, so the screen closes once each time the
        // flag has been set.
        boolean isShareSuccess = AppState.prefs.getBoolean(
                "is.sharewx.success", false);
        if (isShareSuccess) {
            AppState.prefs.putBoolean("is.sharewx.success", false);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_pay_btn:
                showWaitProgressDialog();
                // The button is clickable only for a non-empty, non-zero amount, so the text
                // reaching here parses as a number.
                payMoney = Float.parseFloat(moneyEdit.getText().toString()
                        .trim());
                markText = markEdit.getText().toString().trim();
                showWaitProgressDialog();
                payRequest.setPaymentValue(payMoney, markText);
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(moneyEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void processResult(Message msg) {
        if (msg.what == RequestCodeE.PAYMENT_VALUE) {
            hideProgressDialog();
            ApiResult result = (ApiResult) msg.obj;
            if (result.isSuccess()) {
                // A success without data shows nothing and shares nothing.
                if (result.hasData()) {
                    UpdatePayMoneyBean upmBean = (UpdatePayMoneyBean) result
                            .getFirstData();
                    payUrl = upmBean.Url;
                    ShareBean tshareBean = new ShareBean();
                    tshareBean.title = "\u8bf7\u652f\u4ed8" + payMoney + "\u5143";
                    tshareBean.description = markText;
                    tshareBean.url = payUrl;
                    tshareBean.wxShareType = 1;
                    WeChatShare.getInstance().share(tshareBean,0);
                }
            } else {
                showToast(result.message);
            }
        }
    }
}
