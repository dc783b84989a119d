/*
 * Shows an update prompt that the back key cannot dismiss. Its single button reports the press
 * through the callback's onShow and then closes the dialog. The constructor builds the content
 * view at once, so the dialog is ready as soon as it is created.
 */
package com.android.airayi.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.android.airayi.R;
import com.android.airayi.ui.base.BaseDialog;

//更新软件提示窗
public class ApkUpdateDialog extends Dialog {
	BaseDialog.DialogCallback listener;
	public ApkUpdateDialog(Context context, BaseDialog.DialogCallback listener) {
		super(context, R.style.CustomDialogNoBackground);
		this.listener = listener;
		onShow();

		setCancelable(false);  //不允许用户点击返回键取消
	}
	
	private void onShow() {
		View layout = LayoutInflater.from(getContext()).inflate(R.layout.apk_update_dialog_view,null);
		Button updateBtn = (Button) layout.findViewById(R.id.apk_update_btn);
		updateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( listener !=null) {
					listener.onShow();
				}
				// The dialog closes only after the callback has run, so the callback still sees it
				// open.
				ApkUpdateDialog.this.cancel();
			}
		});
		super.setContentView(layout);
	}
}
