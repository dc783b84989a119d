/*
 * Lets the user set a start time and an end time and returns both to the caller in seconds. Values
 * arrive in the KEY_START_DATE and KEY_END_DATE extras, where 0 means unset. Tapping either row
 * opens Utils.showDatePicker, whose callback parses the "yyyy-MM-dd HH:mm" text back into seconds
 * and calls refreshDates. Save returns RESULT_OK only when both times are set and the start is
 * strictly earlier than the end.
 */
package com.android.airayi.ui.release;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.util.TimeUtils;
import com.android.airayi.util.ToastUtils;
import com.android.airayi.util.Utils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lvfq.pickerview.b_2;

import java.text.ParseException;

/**
 * 修改时间
 */
public class ActivityTimeActivity extends BaseActivity implements View.OnClickListener {
    private TextView startDateText;
    private TextView endDateText;
    // Times in seconds
    private long startDate;
    /**
     * 0 means unset, both on entry and when validating the save.
     */
    private long endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_activity_time);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray_window_background)));
        initViews();
        // Runs after initViews because it needs the text views and the values read from the
        // intent.
        refreshDates();
    }

    private void initViews() {
        final ImageView returnView = (ImageView)get(R.id.txt_return);
        final TextView titleView = (TextView)get(R.id.text_title_content);
        final TextView confirmView = (TextView)get(R.id.title_ope);
        startDateText = (TextView)get(R.id.tv_startDate);
        endDateText = (TextView)get(R.id.tv_endDate);

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras default to 0 and are therefore shown and treated as unset.
            startDate = intent.getLongExtra("KEY_START_DATE", 0);
            endDate = intent.getLongExtra("KEY_END_DATE", 0);
        }

        returnView.setOnClickListener(mExitListener);
        titleView.setText("时间");
        confirmView.setText("保存");
        confirmView.setOnClickListener(this);

        LinearLayout startDateLayout = (LinearLayout)get(R.id.ll_start_date);
        LinearLayout endDateLayout = (LinearLayout)get(R.id.ll_end_date);
        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
    }

    private void refreshDates() {
        // Seconds are scaled to milliseconds for formatting, e.g. 90 becomes 90000; an unset time
        // keeps its layout text and only takes the empty-state colour.
        if (0 != startDate) {
            startDateText.setText(TimeUtils.formatTime((long)1000 * startDate, "yyyy-MM-dd HH:mm"));
            startDateText.setTextColor(getResources().getColor(R.color.black_3));
        } else {
            startDateText.setTextColor(getResources().getColor(R.color.order_create_null_textcolor));
        }
        if (0 != endDate) {
            endDateText.setText(TimeUtils.formatTime((long)1000 * endDate, "yyyy-MM-dd HH:mm"));
            endDateText.setTextColor(getResources().getColor(R.color.black_3));
        } else {
            endDateText.setTextColor(getResources().getColor(R.color.order_create_null_textcolor));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_start_date: {
                Utils.showDatePicker(this, b_2.b_3.ALL, "开始时间", "yyyy-MM-dd HH:mm", true,
                    new Utils.OnTimeSelectedListener() {
                        @Override
                        public void onTimeSelected(String classText) {
                            try {
                                // Milliseconds are divided by 1000, dropping any remainder. On a
                                // ParseException the old value is kept, but the display is still
                                // refreshed.
                                startDate = TimeUtils.parseTimeOrThrow(classText, "yyyy-MM-dd HH:mm") / 1000;
                            } catch (ParseException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                            refreshDates();
                        }
                    });
                break;
            }
            case R.id.ll_end_date: {
                Utils.showDatePicker(this, b_2.b_3.ALL, "结束时间", "yyyy-MM-dd HH:mm", true,
                    new Utils.OnTimeSelectedListener() {
                        @Override
                        public void onTimeSelected(String classText) {
                            try {
                                endDate = TimeUtils.parseTimeOrThrow(classText, "yyyy-MM-dd HH:mm") / 1000;
                            } catch (ParseException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                            refreshDates();
                        }
                    });
                break;
            }
            case R.id.title_ope: {
                // Checked before the ordering test so that an unset 0 never compares as an early
                // time.
                if ((0 == startDate) || (0 == endDate)) {
                    ToastUtils.showCenterToast(this, "有时间未设置，请设置完整时间");
                    return;
                }

                // Equal times are rejected as well as reversed ones.
                if (startDate >= endDate) {
                    ToastUtils.showCenterToast(this, "开始时间应小于结束时间");
                    return;
                }

                final Intent intent = new Intent();
                intent.putExtra("KEY_START_DATE", startDate);
                intent.putExtra("KEY_END_DATE", endDate);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            }
        }
    }

    @Override
    public void processResult(Message msg) {
    }
}
