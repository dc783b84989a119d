/*
 * Base for dialogs that take part in UiHandler messaging. Its uiHandler, created at field
 * initialisation, holds the dialog weakly. Toasts are shown centered, progress requests are
 * ignored, and every dismiss hands the dialog to App.instance.watchLeak.
 */
package com.android.airayi.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;

import com.android.airayi.model.ApiResult;
import com.android.airayi.system.App;
import com.android.airayi.util.ToastUtils;

public abstract class BaseDialog extends Dialog implements UiCallback {
    protected DialogCallback listener;
    /**
     * Initialised before the constructor body runs, so it already exists when a subclass
     * constructor starts requests.
     */
    public UiHandler uiHandler = new UiHandler(this);

    @Override
    public void showToast(String text) {
        ToastUtils.showCenterToast(getContext(), text);
    }

    @Override
    public void showProgressDialog(String text) {

    }

    @Override
    public void hideProgressDialog() {

    }

    protected ApiResult getModelResult(Message msg) {
        if (msg.obj instanceof ApiResult) {
            return (ApiResult) msg.obj;
        }
        return null;
    }

    public BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the superclass dismiss on every call, including repeated dismisses.
        App.instance.watchLeak(this);
    }
    /**
     * Type of the protected listener field. Subclasses assign it and decide when to call it.
     */
    public interface DialogCallback {
        void onDismiss();
        void onShow();
    }

}
