/*
 * Shows a fixed explanation panel inflated from a layout, with one close control that cancels the
 * dialog. It keeps no state and reports nothing back to the caller.
 */
package com.android.airayi.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.android.airayi.R;

/**
 * 老板端统计说明弹窗
 */
public class BossStatisticsExplainDialog extends Dialog {

    public BossStatisticsExplainDialog(Context context) {
        super(context, R.style.CustomDialogNoBackground);
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_boss_statistics_explain, null);
        layout.findViewById(R.id.statistics_explain_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        setContentView(layout);
    }
}
