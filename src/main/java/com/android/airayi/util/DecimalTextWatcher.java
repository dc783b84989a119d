/*
 * Keeps an amount field within integerLimit whole digits and decimalLimit fraction digits, where
 * -1 turns a limit off. Each change made to the Editable fires the watcher again, so input that
 * overshoots, such as a paste, is cut back one character per pass.
 */
package com.android.airayi.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 金额输入的小数位数限制
 */
public class DecimalTextWatcher implements TextWatcher {

    private int decimalLimit;
    private int integerLimit;

    public DecimalTextWatcher(int integerLimit, int decimalLimit) {
        this.integerLimit = integerLimit;
        this.decimalLimit = decimalLimit;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        filterInput(editable);
    }

    private void filterInput(Editable s) {
        String text = s.toString();
        // 判断小数点后一位的数字的长度
        int point = text.indexOf(".");
        if (point == 0) {
            s.insert(0, "0");
            return;
        }

        if (text.equals("00")){
            s.delete(1,2);
            return;
        }

        // Drops a leading zero unless the point comes right after it, so "05" becomes "5" while
        // "0.5" is kept.
        if (text.startsWith("0") && text.length() > 1
                && (point == -1 || point > 1)) {
            s.delete(0, 1);
            return;
        }

        if (point < 0 && integerLimit == -1) {
            return;
        }
        if (point < 0 && integerLimit != -1) {
            if (text.length() > integerLimit) {
                s.delete(integerLimit, integerLimit + 1);
            }
            return;
        }

        // With decimalLimit 2, "12.345" has point 2 and three fraction digits, so index 5 is
        // deleted, giving "12.34".
        if (text.length() - point - 1 > decimalLimit && decimalLimit != -1) {
            s.delete(point + decimalLimit + 1, point + decimalLimit + 2);
        }
    }
}
