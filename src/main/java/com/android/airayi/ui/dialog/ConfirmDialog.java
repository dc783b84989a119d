/*
 * Two-button confirmation dialog. The confirm button reports through the callback's onShow and the
 * cancel button through onDismiss, and each then closes the dialog. initView runs in the
 * constructor, so the title and confirm text setters can be chained right after construction.
 */
package com.android.airayi.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.ui.base.BaseDialog;

/**
 * 二次确认弹窗
 */
public class ConfirmDialog extends Dialog {

    /**
     * May be null, in which case both buttons only close the dialog.
     */
    BaseDialog.DialogCallback listener;
    private TextView titleView, sureView, cancelView;

    public ConfirmDialog(Context context, BaseDialog.DialogCallback listener) {
        super(context, R.style.ConfirmDialog);
        this.listener = listener;
        initView();
    }

    private void initView() {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm, null);
        sureView = (TextView) layout.findViewById(R.id.dialog_confirm_sure);
        cancelView = (TextView) layout.findViewById(R.id.dialog_confirm_cancle);
        titleView = (TextView) layout.findViewById(R.id.dialog_confirm_title);
        // The confirm button maps to the callback's onShow, the same method the other prompts in
        // this package use for their main action.
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShow();
                }
                cancel();
            }
        });
        // The cancel button is the only path that calls onDismiss. Closing the dialog any other
        // way does not notify the callback.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDismiss();
                }
                cancel();
            }
        });
        super.setContentView(layout);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public ConfirmDialog setTitleText(String msg) {
        titleView.setText(msg);
        return this;
    }

    public ConfirmDialog setSureText(String msg) {
        sureView.setText(msg);
        return this;
    }
}
