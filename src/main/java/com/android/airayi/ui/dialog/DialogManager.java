/*
 * Process-wide singleton that shows queued dialogs one at a time and shows the app's forced-logout
 * alert. enqueue attaches a dismiss listener that removes the finished dialog and shows the new
 * head of the queue. setEnabled pauses or resumes that chain. The forced-logout alert lives apart
 * from the queue: it is built on the current activity and returns to MainActivity when dismissed.
 * createDialog is a stateless factory for dialogs built from a view.
 */
package com.android.airayi.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.airayi.R;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.MainActivity;
import com.android.airayi.util.UiUtils;

import java.util.LinkedList;

/**
 * 用来集中管理App的弹出提示框
 */
public class DialogManager {
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DialogManager instance;
    /**
     * The head is the dialog being shown, or the next one to show. A dialog stays queued until it
     * is dismissed or passed to dismissDialog.
     */
    public LinkedList<Dialog> queue = new LinkedList<>();
    /**
     * While false, nothing new is shown; dialogs already on screen stay visible.
     */
    private boolean enabled = true;
    private AlertDialog alertDialog;

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Turning the flag back on shows the head right away. Turning it off hides nothing.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        showNext();
    }

    public void enqueue(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        // This replaces any dismiss listener the caller set earlier on the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // A dialog already taken out by dismissDialog is not found here, and showNext then
                // just shows whatever is now at the head.
                if (queue.contains(dialogInterface)) {
                    queue.remove(dialogInterface);
                }
                showNext();
            }
        });
        // The dialog shows at once only if the queue is empty and showing is enabled. For example,
        // enqueue A then B: A shows and B waits until A's dismissal removes A and shows B.
        if (queue.size() == 0 && this.enabled) {
            dialog.show();
        }
        queue.add(dialog);
    }

    private void showNext() {
        if (!enabled) {
            return;
        }
        if (queue.size() > 0) {
            queue.getFirst().show();
        }
    }

    /**
     * Ignores dialogs that were never queued. The remove also drops a queued dialog that was
     * waiting and not yet showing.
     */
    public void dismissDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        if (queue.contains(dialog)) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
            queue.remove(dialog);
        }
    }

    /**
     * At most one alert is open at a time. Reason 1 picks the restricted message; 2 and every
     * other value use the default message. Nothing is shown if no current activity is recorded.
     */
    public void showForceLogout(int reason) {
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }

        final Activity activity = AppState.currentActivity.get();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("提示");
            String message = activity.getString(R.string.force_logout_message_default);
            switch (reason) {
                case 1:
                    message = activity.getString(R.string.force_logout_message_restrict);
                    break;
                case 2:
                    message = activity.getString(R.string.force_logout_message_default);
                    break;
                default:
                    break;
            }
            builder.setMessage(message);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clears the reference so a later call can build a new alert. The navigation
                    // itself happens in the dismiss listener below.
                    alertDialog = null;
                }
            });
            alertDialog = builder.create();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs on every dismissal of the alert, whether from the button or otherwise,
                    // and returns to MainActivity on the activity that showed it.
                    Intent intent = new Intent(activity, MainActivity.class);
                    activity.startActivity(intent);
                    UiUtils.hideKeyboard(activity.getCurrentFocus());
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Builds a titleless dialog whose view fills the width and wraps its height. It applies the
     * window animation and gravity, and widens the window when widthMatchParent is true.
     * dismissOnClick controls whether a touch outside closes the dialog.
     */
    public static Dialog createDialog(View view, int theme, int animStyle, int gravity, boolean widthMatchParent, boolean dismissOnClick) {
        Dialog dialog = new Dialog(view.getContext(), theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(animStyle);
            WindowManager.LayoutParams wl = dialogWindow.getAttributes();
            wl.x = 0;
            wl.gravity = gravity;
            dialog.onWindowAttributesChanged(wl);
            if (widthMatchParent) {
                wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
        dialog.setCanceledOnTouchOutside(dismissOnClick);
        return dialog;
    }


}
