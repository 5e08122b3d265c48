/*
 * Base for the app's dialog fragments: a subclass supplies its view through createContentView, and
 * onCreateDialog wraps it in an AlertDialog that is shown first and only then given its key
 * listener, transparent background, content view and cancelable setting. Two hooks, onDialogShown
 * and onDialogCreated, let subclasses act at those two points. The toast and dismiss helpers all
 * go through runOnUiThreadSafe, which drops the work when the fragment has no live activity, and
 * they log failures instead of throwing. On state save the fragment manager is told by reflection
 * that state is not saved.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.util.LogDispatcher;
import com.yf.gattlib.util.LogUtils;

import java.lang.reflect.Method;

/**
 * Base DialogFragment
 */
public abstract class BaseDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener {

    protected final String className = getClass().getSimpleName(); // the class name
    /**
     * Set in onAttach and used as the toast context; the dialog field stays null until
     * onCreateDialog runs.
     */
    Activity activity; //上下文
    AlertDialog dialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * set transparent background
     */
    protected void setTransparentBackground(Window window){
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * dialog created
     */
    protected void onDialogCreated(Dialog dialog){

    }

    protected void setFullScreen(Window window){
        android.view.WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps everything but width and height as they were.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;//设置为全屏

        window.setAttributes(layoutParams);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Clears the host activity's title as a side effect of building the dialog.
        getActivity().setTitle("");
        final View view = createContentView(); // method to be implemented in sub class
        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setCanceledOnTouchOutside(false);
        try {
            // The dialog is shown before its window content is set, so the AlertDialog's own
            // layout, installed on first show, does not replace the view set below. onDialogShown
            // therefore runs before the content view is in place.
            dialog.show();
            onDialogShown(dialog);
        } catch (Throwable t) {
            LogUtils.logInfo(className, Log.getStackTraceString(t));
            // On a failed show the dialog is returned bare: no key listener, background, content
            // view or onDialogCreated call.
            return dialog;
        }

        dialog.setOnKeyListener(this);

        final Window window = dialog.getWindow();

        setTransparentBackground(window); //设置透明背景显示圆角

        window.setContentView(view);

        final Bundle args = this.getArguments();
        // With no arguments the cancelable state is left unchanged; with arguments but no
        // "cancelable" key it becomes true.
        if (args != null) {
            // pass in arguments to set cancelable, otherwise will be set to
            // default value true
            setCancelable(args.getBoolean("cancelable", true));
        }

        onDialogCreated(dialog);
        return dialog;
    }

    /**
     * 设置cancel outside touch
     */
    protected void setCancelOnOutsideTouch(boolean cancel) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Called after the superclass saves state, so later fragment transactions are not rejected
        // as happening after save.
        noteStateNotSaved();
    }

    private void noteStateNotSaved() {
        final FragmentManager fragmentManager = getFragmentManager();

        // A fragment that is not attached has no manager, so nothing is done.
        if (fragmentManager == null)
            return;

        try {
            // getMethod only finds public methods; if the manager lacks a public
            // noteStateNotSaved, the exception is logged and ignored.
            final Method noteStateNotSavedMethod
                    = fragmentManager.getClass().getMethod("noteStateNotSaved");
            noteStateNotSavedMethod.invoke(fragmentManager);
        } catch (Throwable th) {
            LogUtils.logThrowable(className, th);
        }
    }

    /**
     * 显示toast提示信息
     */
    protected void showToastMessage(final String message) {
        try {
            runOnUiThreadSafe(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                        // Assumes the toast view is a LinearLayout whose first child is the
                        // TextView; if not, the cast throws, the catch logs it, and no toast is
                        // shown.
                        final LinearLayout layout = (LinearLayout) toast.getView();
                        TextView view = (TextView) layout.getChildAt(0);
                        view.setTextSize(17);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } catch (Throwable th) {
                        LogDispatcher.logIfEnabled(Log.getStackTraceString(th));
                    }
                }
            });
        } catch (Throwable th) {
        }
    }

    /**
     * 显示toast提示信息
     */
    protected void showToastResource(final int messageResourceId) {
        runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                try {
                    final Toast toast
                            = Toast.makeText(activity, getString(messageResourceId), Toast.LENGTH_SHORT);
                    final LinearLayout layout = (LinearLayout) toast.getView();
                    TextView view = (TextView) layout.getChildAt(0);
                    view.setTextSize(17);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } catch (Throwable th) {
                    LogDispatcher.logIfEnabled(Log.getStackTraceString(th));
                }
            }
        });
    }

    /**
     * 安全地关闭对话框
     */
    protected void dismissSafely() {
        runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                try {
                    // Allowing state loss lets this dismiss also succeed after the host has saved
                    // its state.
                    dismissAllowingStateLoss();
                } catch (Throwable th) {
                    LogDispatcher.logIfEnabled(Log.getStackTraceString(th));
                }
            }
        });
    }

    /**
     * 显示提示消息并且取消对话框
     */
    protected void showToastAndDismiss(final String message) {
        runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                try {
                    final Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    dismissAllowingStateLoss();
                } catch (Throwable th) {
                    LogDispatcher.logIfEnabled(Log.getStackTraceString(th));
                }
            }
        });
    }

    protected void runOnUiThreadSafe(Runnable r) {
        final Activity activity = getActivity();

        // When the fragment is detached or its activity destroyed, the runnable is dropped, so
        // every helper built on this silently does nothing.
        if (activity != null && !activity.isDestroyed()) {
            activity.runOnUiThread(r);
        }
    }

    /**
     * 获取父级界面或Activity
     */
    protected <T> T getParentOrActivity() {
        T parent = null;
        try {
            // The parent fragment wins; the activity is used only when there is no parent. T is
            // erased, so the type check actually happens where the caller assigns the result.
            parent = (T) getParentFragment();
        } catch (ClassCastException e) {
        }

        if (parent == null) {
            try {
                parent = (T) getActivity();
            } catch (ClassCastException e) {
            }
        }

        return parent;
    }

    /**
     * 获取资源字符串
     */
    protected final String getStringSafe(int stringId) {
        // Any failure of getString, such as when the fragment is detached, yields the empty string
        // instead of an exception.
        String str = "";
        try {
            str = getString(stringId);
        } catch (Throwable th) {
        }

        return str;
    }

    /**
     * 检测是否有网络连接
     */
    public boolean isNetworkAvailable() {
        Context context = GattApp.getInstance().getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isAvailable();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves every key, including back, to the dialog's default handling;
        // subclasses override to consume keys.
        return false;
    }

    /**
     * set the content View
     */
    protected abstract View createContentView();

    /**
     * dialog is shown
     */
    protected void onDialogShown(Dialog dialog){

    }
}
