/*
 * Form for creating a schedule entry with a title, an address, start and end dates picked from a
 * date picker, and an all-day switch. The chosen dates are kept in startTime and endTime as
 * seconds, with -1 meaning not chosen yet. The save text in the title bar checks that both dates
 * are set and that end is not before start. It then calls ServiceApi.addSchedule and shows a wait
 * dialog. The ADD_SCHEDULE reply in processResult hides the dialog, shows the server message and
 * closes the screen on success.
 */
package com.android.airayi.ui.mine;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.TitleLayout;
import com.android.airayi.util.TimeUtils;
import com.android.airayi.util.Utils;

public class EditScheduleActivity extends BaseActivity implements View.OnClickListener {

    private TitleLayout titleLayout;
    private EditText titleEdit, addressEdit;
    private View startTimeLayout, endTimeLayout;
    private TextView startTimeText, endTimeText;
    private ServiceApi scheduleRequest;
    private boolean allDay;
    /**
     * -1 marks a date that has not been picked; after picking, each holds parseTime's millisecond
     * value divided by 1000.
     */
    private long startTime = -1, endTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowBackgroundDefaultGray();
        scheduleRequest = new ServiceApi(mUiHandler);
        setContentView(R.layout.activity_edit_schedule);

        titleLayout = (TitleLayout) get(R.id.title_layout);
        titleLayout.setTitleText("新建档期");
        titleLayout.getOptionTextView().setText("保存");
        titleLayout.getOptionTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order start, end, then range, and only the first failure is shown.
                if (startTime == -1) {
                    showToast("请选择开始时间");
                    return;
                } else if (endTime == -1) {
                    showToast("请选择结束时间");
                    return;
                }
                // Equal values pass, so picking the same date for start and end is accepted.
                if (endTime < startTime) {
                    showToast("结束时间不能早于开始时间");
                    return;
                }
                // Title and address are trimmed but not checked, so either may be sent empty.
                String title = titleEdit.getText().toString().trim(),
                        address = addressEdit.getText().toString().trim();
                scheduleRequest.addSchedule(title, address, startTime, endTime, allDay);
                // The dialog stays up until processResult hides it on the ADD_SCHEDULE reply.
                showWaitProgressDialog();
            }
        });

        // These views are bound after the save listener is set; that works because the listener
        // reads them only on a click, after onCreate has finished.
        titleEdit = (EditText) get(R.id.edit_schedule_title);
        addressEdit = (EditText) get(R.id.edit_schedule_address);
        startTimeLayout = get(R.id.edit_schedule_start_time_layout);
        startTimeText = (TextView) get(R.id.edit_schedule_start_time_text);
        endTimeLayout = get(R.id.edit_schedule_end_time_layout);
        endTimeText = (TextView) get(R.id.edit_schedule_end_time_text);

        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);

        Switch switchBtn = (Switch) get(R.id.switch_btn);
        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // allDay starts false and follows the switch only from its first change.
                allDay = isChecked;
            }
        });
    }

    @Override
    public void processResult(Message msg) {
        ApiResult result = getModelResult(msg);
        if (msg.what == RequestCodeH.ADD_SCHEDULE) {
            hideProgressDialog();
            showToast(result.message);
            if (result.isSuccess()) {
                finishAndHideInputMethod();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_schedule_start_time_layout:
                hideInputMethod();
                Utils.showDatePicker(EditScheduleActivity.this, com.lvfq.pickerview.b_2.b_3.YEAR_MONTH_DAY,
                        "开始日期", "yyyy-MM-dd", false, new Utils.OnTimeSelectedListener() {
                            @Override
                            public void onTimeSelected(String time) {
                                // parseTime's milliseconds are cut to whole seconds by integer
                                // division, e.g. 1,500 ms becomes 1. An empty time shows "未设置" on
                                // the label, while startTime still takes whatever parseTime
                                // returns for it.
                                startTime = TimeUtils.parseTime(time, "yyyy-MM-dd") / 1000;
                                startTimeText.setText(TextUtils.isEmpty(time) ? "未设置" : time);
                            }
                        });
                break;
            case R.id.edit_schedule_end_time_layout:
                hideInputMethod();
                Utils.showDatePicker(EditScheduleActivity.this, com.lvfq.pickerview.b_2.b_3.YEAR_MONTH_DAY,
                        "结束日期", "yyyy-MM-dd", false, new Utils.OnTimeSelectedListener() {
                            @Override
                            public void onTimeSelected(String time) {
                                // Same conversion as the start date; the range check against
                                // startTime happens only on save.
                                endTime = TimeUtils.parseTime(time, "yyyy-MM-dd") / 1000;
                                endTimeText.setText(TextUtils.isEmpty(time) ? "未设置" : time);
                            }
                        });
                break;
        }
    }
}
