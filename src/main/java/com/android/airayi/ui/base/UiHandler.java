/*
 * Message dispatcher for a UiCallback that it holds only through a WeakReference, so a pending
 * message cannot keep a screen alive. The three request codes for progress and toasts are handled
 * first. processResult then runs for every message, including those three.
 */
package com.android.airayi.ui.base;

import android.os.Handler;
import android.os.Message;

import com.android.airayi.api.message.RequestCode;
import com.android.airayi.model.ApiResult;

import java.lang.ref.WeakReference;

public class UiHandler extends Handler {
    private WeakReference<UiCallback> callbackRef;

    public UiHandler(UiCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        UiCallback callback = callbackRef.get();
        // The screen has been collected, so the message is dropped.
        if (callback == null) {
            return;
        }
        if (msg.what == RequestCode.SHOW_PROGRESS) {
            // For SHOW_PROGRESS and SHOW_TOAST, msg.obj must be an ApiResult. Any other object
            // throws a ClassCastException, and null throws on .message.
            callback.showProgressDialog(((ApiResult) msg.obj).message);
        } else if (msg.what == RequestCode.HIDE_PROGRESS) {
            callback.hideProgressDialog();
        } else if (msg.what == RequestCode.SHOW_TOAST) {
            callback.showToast( ((ApiResult) msg.obj).message);
        }
        // Runs for every message, so subclasses also see the progress and toast codes and should
        // ignore the ones they don't handle.
        callback.processResult(msg);
    }
}
