/*
 * Shows a gift explanation with two controls. The main button reports through the callback's
 * onShow and then closes the dialog. The close image only closes it and does not notify the
 * callback.
 */
package com.android.airayi.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.airayi.R;
import com.android.airayi.ui.base.BaseDialog;

/**
 * 领礼包说明弹窗
 */
public class RegisterGiftDialog extends Dialog {

    BaseDialog.DialogCallback listener;

    public RegisterGiftDialog(Context context, BaseDialog.DialogCallback listener) {
        super(context, R.style.CustomDialogNoBackground);
        this.listener = listener;
        initView();
    }

    private void initView() {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.register_gift_dialog_view, null);
        Button close = (Button) layout.findViewById(R.id.click_get_btn);
        // The button reuses the click_get_btn id, and here it counts as the accepting action.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShow();
                }
                cancel();
            }
        });
        ImageView closeBtn=(ImageView) layout.findViewById(R.id.register_gift_close_btn);
        // Dismissing through this image skips the callback entirely.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        super.setContentView(layout);
    }
}
