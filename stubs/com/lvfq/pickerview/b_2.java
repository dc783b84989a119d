// Stand-in for the pickerview library (com.lvfq.pickerview, under the obfuscated names the app
// calls), not served by a registry: the time picker. Wheels for year (1900-2100), month and day,
// plus hour and minute for b_3.ALL; it opens on the current time (or the one set), and confirm reports the chosen
// time (seconds 0) through a_3.
package com.lvfq.pickerview;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class b_2 extends PickerBase {
    /** Which wheels the picker has. */
    public enum b_3 {
        ALL, YEAR_MONTH_DAY
    }

    /** Told the chosen time. */
    public interface a_3 {
        void a(Date date);
    }

    private final NumberPicker year, month, day, hour, minute;
    private boolean cyclic;
    private a_3 listener;

    public b_2(Context context, b_3 type) {
        super(context);
        Calendar now = Calendar.getInstance();
        year = addWheel();
        month = addWheel();
        day = addWheel();
        hour = type == b_3.ALL ? addWheel() : null;
        minute = type == b_3.ALL ? addWheel() : null;
        fill(year, 1900, 2100, null, now.get(Calendar.YEAR), false);
        fill(month, 1, 12, null, now.get(Calendar.MONTH) + 1, false);
        fillDays(now.get(Calendar.DAY_OF_MONTH));
        if (hour != null) {
            fill(hour, 0, 23, null, now.get(Calendar.HOUR_OF_DAY), false);
            fill(minute, 0, 59, null, now.get(Calendar.MINUTE), false);
        }
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillDays(day.getValue());
            }
        };
        year.setOnValueChangedListener(dayRange);
        month.setOnValueChangedListener(dayRange);
    }

    /** Whether the month, day, hour and minute wheels wrap around. */
    public void a(boolean cyclic) {
        this.cyclic = cyclic;
        month.setWrapSelectorWheel(cyclic);
        day.setWrapSelectorWheel(cyclic);
        if (hour != null) {
            hour.setWrapSelectorWheel(cyclic);
            minute.setWrapSelectorWheel(cyclic);
        }
    }

    /** Turns the wheels to this time. */
    public void a(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        year.setValue(c.get(Calendar.YEAR));
        month.setValue(c.get(Calendar.MONTH) + 1);
        fillDays(c.get(Calendar.DAY_OF_MONTH));
        if (hour != null) {
            hour.setValue(c.get(Calendar.HOUR_OF_DAY));
            minute.setValue(c.get(Calendar.MINUTE));
        }
    }

    public void a(a_3 listener) {
        this.listener = listener;
    }

    @Override
    void onConfirm() {
        if (listener != null) {
            listener.a(selected().getTime());
        }
    }

    private Calendar selected() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1, hour != null ? hour.getValue() : 0,
                minute != null ? minute.getValue() : 0, 0);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c;
    }

    private void fillDays(int value) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        fill(day, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), null, value, cyclic);
    }
}
