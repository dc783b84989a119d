/*
 * Contract that UiHandler drives: toast, progress show and hide, and a processResult call for
 * every message.
 */
package com.android.airayi.ui.base;

import android.os.Message;

public interface UiCallback {
    void showToast(String text);
    void showProgressDialog(String text);
    void hideProgressDialog();
    void processResult(Message msg);
}
