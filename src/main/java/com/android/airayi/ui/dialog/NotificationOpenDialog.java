/*
 * Prompt that takes the user to the system notification settings through CameraHelper when its
 * confirm text is tapped, and then closes. The content comes from a layout resource, so
 * findViewById works once setContentView has run.
 */
package com.android.airayi.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.util.CameraHelper;

/**
 * 通知开启提示
 */
public class NotificationOpenDialog extends Dialog {

    public NotificationOpenDialog(@NonNull final Context context) {
        super(context, R.style.CustomDialogNoBackground);
        setContentView(R.layout.notification_open_dialog_layout);
        TextView tipOk = (TextView) findViewById(R.id.notification_open_tip_ok);
        tipOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context captured in the constructor is the one passed to the settings call.
                CameraHelper.openNotificationSettings(context);
                cancel();
            }
        });
    }
}
