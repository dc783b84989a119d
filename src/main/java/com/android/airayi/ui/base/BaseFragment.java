/*
 * Fragment counterpart of BaseActivity. onCreate builds a UiHandler and registers with
 * LoginNotifier, onStart registers with AuthManager, and onDestroy removes both and passes the
 * fragment to App.instance.watchLeak. The progress dialog is made only in onActivityCreated, so
 * showProgressDialog must not run before that, while hideProgressDialog tolerates null.
 * viewCreated is true from onActivityCreated until onDestroyView, so subclasses can check it
 * before touching views. Keyboard helpers act on whichever view has focus in the host activity and
 * do nothing while detached.
 */
package com.android.airayi.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.R;
import com.android.airayi.api.AuthManager;
import com.android.airayi.api.LoginNotifier;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.App;
import com.android.airayi.system.AppState;
import com.android.airayi.util.ToastUtils;

public abstract class BaseFragment extends Fragment implements LoginNotifier.LoginListener, AuthManager.SystemMessageListener, UiCallback {

    /**
     * Replaced with a new dialog each time onActivityCreated runs.
     */
    private ProgressDialog progressDialog;
    public UiHandler uiHandler;

    /**
     * Lets asynchronous results skip view updates once the view has been torn down.
     */
    protected boolean viewCreated = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHandler = new UiHandler(this);
        LoginNotifier.getInstance().addListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        AuthManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginNotifier.getInstance().removeListener(this);
        AuthManager.getInstance().removeListener(this);
        App.instance.watchLeak(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        // Swallow clicks so they do not reach views underneath the fragment
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Built from getContext, so it is tied to the host activity current at this call.
        this.progressDialog = new ProgressDialog(getContext(), ProgressDialog.THEME_HOLO_LIGHT);
    }

    /**
     * Empty hook for subclasses. Nothing in this class calls it.
     */
    public void onFragmentShow() {
    }

    /**
     * Empty hook for subclasses. Nothing in this class calls it.
     */
    public void onFragmentHide() {
    }

    @Override
    public void showToast(String text) {
        // When detached there is no activity, so the toast is dropped.
        if (getActivity() != null) {
            ToastUtils.showCenterToast(getActivity(), text);
        }
    }

    public void showProgressDialog(String text) {
        // A null text keeps the previous message. A null progressDialog, before onActivityCreated,
        // throws here.
        if (text != null) {
            progressDialog.setMessage(text);
        }
        progressDialog.show();
    }

    public void showWaitProgressDialog() {
        showProgressDialog(getString(R.string.str_wait));
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public final void runOnUiThread(Runnable runnable) {
        // getActivity is null while detached, so callers must only use this while attached.
        getActivity().runOnUiThread(runnable);
    }

    @Override
    public void onLogin(int oemCode) {
    }

    @Override
    public void onLogout(int oemCode) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared here, so viewCreated is false whenever getView may be gone.
        viewCreated = false;
    }

    public <T extends View> T findView(int viewId) {
        // getView is null before the view exists and after onDestroyView. Calling then throws, and
        // a wrong T throws at the caller's assignment.
        return (T) getView().findViewById(viewId);
    }

    protected ApiResult getModelResult(Message msg) {
        // A null or non-ApiResult msg.obj yields null.
        if (msg.obj instanceof ApiResult) {
            return (ApiResult) msg.obj;
        }
        return null;
    }

    public void showBuySuccessDialog() {
        View contentView = LayoutInflater.from(AppState.appContext).inflate(R.layout.hp_buysuccess_dialog, null);
        // Uses getActivity as the dialog context, so this must be called while attached.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(contentView)
                .create();
        // Only the close button or the back key dismisses the dialog.
        dialog.setCanceledOnTouchOutside(false);
        contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onSystemMessage(JSONObject message) {

    }

    protected void showInputMethod() {
        Activity activity = getActivity();
        // Returns quietly while detached.
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            imm.showSoftInput(activity.getCurrentFocus(), 0);
        }
    }

    protected void hideInputMethod() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs a focused view for its window token. Without one, nothing happens.
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
