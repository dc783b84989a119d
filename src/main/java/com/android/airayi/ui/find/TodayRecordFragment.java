/*
 * Collects a text record plus a reminder offset in days and saves both through the hosting
 * CalendarInfoActivity's calendarApi, optionally adding a system calendar reminder first. The
 * views are bound in onActivityCreated, so onClick, updateDaySelection and saveRecord all depend
 * on that having run. selectedDays is the shared state: onClick sets it, updateDaySelection shows
 * it on the option chips and the custom field, and saveRecord reads it. If calendar permission is
 * missing, saveRecord asks for it and stops, and onRequestPermissionsResult calls saveRecord again
 * once every permission is granted. A successful CALENDAR_MAINTAIN result resets the form to its
 * initial state.
 */
package com.android.airayi.ui.find;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.message.RequestCodeD;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseFragment;
import com.android.airayi.util.CalendarReminder;
import com.android.airayi.util.PermissionUtils;
import com.android.airayi.util.TimeUtils;
import com.android.airayi.util.ToastUtils;

public class TodayRecordFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private CalendarInfoActivity calendarActivity;
    private EditText recordEdit;

    private TextView noAlarmText;
    private TextView tomorrowText;
    private TextView threeDaysText;
    private TextView sevenDaysText;
    private TextView fifteenDaysText;
    private View customDaysLayout;
    private TextView customDaysText;
    private EditText customDaysEdit;

    /**
     * 0 means no reminder, 1/3/7/15 are the preset chips, and -1 means the custom field, whose
     * number is parsed only in saveRecord; starting at 1 preselects the tomorrow chip.
     */
    private int selectedDays = 1;
    private LinearLayout selectTimeLayout;

    private Switch alarmSwitch;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_today_record, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The cast needs the host to be CalendarInfoActivity, otherwise it throws
        // ClassCastException; saveRecord later reads its calendarApi and savedTicklerId.
        calendarActivity = (CalendarInfoActivity)getActivity();

        recordEdit = (EditText)rootView.findViewById(R.id.et_record_content);

        noAlarmText = (TextView)rootView.findViewById(R.id.tv_no_alarm);
        tomorrowText = (TextView)rootView.findViewById(R.id.tv_tomorrow);
        threeDaysText = (TextView)rootView.findViewById(R.id.tv_three_days);
        sevenDaysText = (TextView)rootView.findViewById(R.id.tv_seven_days);
        fifteenDaysText = (TextView)rootView.findViewById(R.id.tv_fifteen_days);
        customDaysLayout = rootView.findViewById(R.id.tv_custom_days_layout);
        customDaysText = (TextView)rootView.findViewById(R.id.tv_custom_days_text);
        customDaysEdit = (EditText) rootView.findViewById(R.id.tv_custom_days_edit);
        selectTimeLayout=findView(R.id.selecttime_layout_1);
        alarmSwitch=findView(R.id.switch_btn);

        noAlarmText.setOnClickListener(this);
        tomorrowText.setOnClickListener(this);
        threeDaysText.setOnClickListener(this);
        sevenDaysText.setOnClickListener(this);
        fifteenDaysText.setOnClickListener(this);
        customDaysLayout.setOnClickListener(this);


        // Applies the initial value of 1, which highlights tomorrow and hides the still-empty
        // custom field.
        updateDaySelection();
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
    }

    @Override
    public void processResult(Message msg) {
        if (msg.what == RequestCodeD.CALENDAR_MAINTAIN) {
            hideProgressDialog();
            ApiResult result = (ApiResult) msg.obj;
            showToast(result.message);         
            if (result.isSuccess()) {
                // updateDaySelection runs while the custom field may still hold text, so it would
                // leave that field visible; the next three lines clear and hide it explicitly.
                selectedDays = 1;
                updateDaySelection();
                recordEdit.setText("");
                customDaysEdit.setText("");
                customDaysEdit.setVisibility(View.GONE);
                customDaysText.setText("自定义");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_custom_days_layout:
                // Only switches to custom mode; the typed number is validated when saving.
                selectedDays = -1;
                updateDaySelection();
                break;
            case R.id.tv_fifteen_days:
                selectedDays = 15;
                updateDaySelection();
                break;
            case R.id.tv_no_alarm:
                selectedDays = 0;
                updateDaySelection();
                break;
            case R.id.tv_seven_days:
                selectedDays = 7;
                updateDaySelection();
                break;
            case R.id.tv_three_days:
                selectedDays = 3;
                updateDaySelection();
                break;
            case R.id.tv_tomorrow:
                selectedDays = 1;
                updateDaySelection();
                break;
        }
    }

    /**
     * Each chip compares against a different value, so at most one option looks selected. Leaving
     * custom mode hides the field only when it is empty, so a typed number stays on screen but
     * unselected until the user picks custom again.
     */
    private void updateDaySelection() {
        noAlarmText.setSelected(selectedDays == 0);
        tomorrowText.setSelected(selectedDays == 1);
        threeDaysText.setSelected(selectedDays == 3);
        sevenDaysText.setSelected(selectedDays == 7);
        fifteenDaysText.setSelected(selectedDays == 15);
        customDaysLayout.setSelected(selectedDays == -1);
        customDaysEdit.setSelected(selectedDays == -1);
        customDaysText.setSelected(selectedDays == -1);

        if (selectedDays == -1) {
            customDaysEdit.setVisibility(View.VISIBLE);
            customDaysText.setText("天后");
            customDaysEdit.requestFocus();
            showInputMethod();
        } else {
            if (TextUtils.isEmpty(customDaysEdit.getText().toString().trim())) {
                customDaysEdit.setVisibility(View.GONE);
                customDaysText.setText("自定义");
            }
            hideInputMethod();
        }
    }

    public void saveRecord() {
        // A blank or whitespace-only record stops the save before any reminder or request.
        String content = recordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showCenterToast(getContext(), "请输入记录与计划");
            return;
        }
        
        // Presets are used as they are. For custom input, "10" gives 10, while "abc" or a number
        // too large for an int makes parseInt throw, which shows the error toast.
        int days = selectedDays;
        if (selectedDays == -1) {
            String dayStr = customDaysEdit.getText().toString().trim();
            if (TextUtils.isEmpty(dayStr)) {
                showToast("请输入几天后提醒");
                return;
            }
            try {
                days = Integer.parseInt(dayStr);
            } catch (Exception e) {
                showToast("输入天数错误");
                return;
            }
        }
        
        // Catches a negative custom value such as "-3", which parseInt accepts.
        if (days < 0) {
            showToast("天数错误");
            return;
        }

        // A calendar reminder is added only for a future day with the switch on; 0 days still
        // saves the record, just without a reminder.
        if (days > 0 && alarmSwitch.isChecked()) {
            boolean isCalendarRight = PermissionUtils.hasPermission(getContext(), Manifest.permission.READ_CALENDAR) && PermissionUtils.hasPermission(getContext(), Manifest.permission.WRITE_CALENDAR);
            if (!isCalendarRight) {
                // Returns without saving; 0x1008 must match the check in
                // onRequestPermissionsResult, which repeats the whole save after a grant.
                PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 0x1008);
                return;
            }
            // The reminder spans from the time TimeUtils gives for that many days ahead to the end
            // of that same day.
            long start = TimeUtils.getTimeDaysFromNow(days);
            long end = TimeUtils.endOfDay(start);
            CalendarReminder.addReminder(getContext(), getString(R.string.system_calendar_title), content, start, end, 5,
                    new CalendarReminder.ReminderCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(ReminderError error) {

                        }
                    });
        }

        // 保存数据
        calendarActivity.calendarApi.updateTickler(calendarActivity.savedTicklerId, content, days);



    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0x1008) {
            boolean grant = true;
            // Any denied permission cancels the retry. An empty grantResults array leaves grant
            // true, and saveRecord then checks the permissions again itself.
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    grant = false;
                    break;
                }
            }
            if (grant) {
                saveRecord();
            }
        }
    }
}
