// Stand-in for the pickerview library (com.lvfq.pickerview, under the obfuscated names the app
// calls), not served by a registry: the option picker. One wheel per level (the second follows
// the first when linked, and is hidden without a second level); each item shows as its
// toString(). Confirm reports the selected indexes through a_3.
package com.lvfq.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class a_2<T> extends PickerBase {
    /** Told the selected index of each level (0 for a level the picker does not have). */
    public interface a_3 {
        void a(int options1, int option2, int options3);
    }

    private final NumberPicker wheel1, wheel2;
    private ArrayList<T> items1 = new ArrayList<>();
    private ArrayList<ArrayList<T>> items2;
    private boolean linkage;
    private boolean cyclic1, cyclic2;
    private a_3 listener;

    public a_2(Context context) {
        super(context);
        wheel1 = addWheel();
        wheel2 = addWheel();
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillSecond(0);
            }
        });
        fillFirst(0);
        fillSecond(0);
    }

    /** Wheel text size, in sp. */
    public void a(float size) {
        setWheelTextSize(size);
    }

    /** One level of items. */
    public void a(ArrayList<T> options1) {
        a(options1, null, false);
    }

    /** The items of each level; options2.get(i) holds the second level under item i. */
    public void a(ArrayList<T> options1, ArrayList<ArrayList<T>> options2, boolean linkage) {
        items1 = options1 != null ? options1 : new ArrayList<T>();
        items2 = options2;
        this.linkage = linkage;
        fillFirst(0);
        fillSecond(0);
    }

    /** Whether each wheel wraps around. */
    public void a(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        this.cyclic1 = cyclic1;
        this.cyclic2 = cyclic2;
        fillFirst(wheel1.getValue());
        fillSecond(wheel2.getValue());
    }

    /** Selects these indexes. */
    public void a(int option1, int option2) {
        fillFirst(option1);
        fillSecond(option2);
    }

    public void a(a_3 listener) {
        this.listener = listener;
    }

    @Override
    void onConfirm() {
        if (listener != null) {
            listener.a(wheel1.getValue(), wheel2.getVisibility() == View.VISIBLE ? wheel2.getValue() : 0, 0);
        }
    }

    private void fillFirst(int index) {
        fill(wheel1, 0, Math.max(0, items1.size() - 1), names(items1), index, cyclic1);
    }

    private void fillSecond(int index) {
        int first = linkage ? wheel1.getValue() : 0;
        List<T> items = items2 != null && first < items2.size() ? items2.get(first) : null;
        wheel2.setVisibility(items2 != null ? View.VISIBLE : View.GONE);
        if (items == null) {
            items = new ArrayList<>();
        }
        fill(wheel2, 0, Math.max(0, items.size() - 1), names(items), index, cyclic2);
    }

    private static String[] names(List<?> items) {
        String[] names = new String[Math.max(1, items.size())];
        names[0] = "";
        for (int i = 0; i < items.size(); i++) {
            names[i] = String.valueOf(items.get(i));
        }
        return names;
    }
}
