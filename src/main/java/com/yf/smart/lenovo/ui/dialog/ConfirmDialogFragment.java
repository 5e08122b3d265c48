/*
 * Shows a reusable confirmation dialog whose text, layout, buttons, back-key behaviour and
 * optional checkbox are all passed in the fragment's argument Bundle by one of the static show
 * helpers. createContentView reads those arguments back, inflates the chosen layout and wires the
 * buttons. The buttons report through a ConfirmListener resolved from the parent fragment or
 * activity. Each button sets confirmed before dismissing, so onDetach reports a fallback
 * onConfirm(tag, false) only when the dialog closed some other way. An optional checkbox forwards
 * its changes to an OnCheckChangedListener found the same way.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.ui.UIHelper;

public class ConfirmDialogFragment extends BaseDialogFragment {

    /**
     * Resolved in createContentView from the parent or activity when either button is shown; if it
     * stays null, clicks and onDetach report nothing.
     */
    private ConfirmListener confirmListener;

    private String tag;
    private String title;
    private String message;
    /**
     * Returned from onKey for an initial back press; read from "is_back_key", default false.
     */
    private boolean backKeyEnabled = false;
    /**
     * When false, onDetach skips the fallback onConfirm(tag, false); read from
     * "is_back_key_listener", default true.
     */
    private boolean backKeyListenerEnabled = true;
    private String okText;
    private String cancelText;
    private TextView titleView;
    private TextView messageView;
    private boolean showCheckbox = false;
    private boolean checkboxChecked = false;
    private OnCheckChangedListener checkboxListener;
    /**
     * Set by either button before dismissal, so onDetach does not report a second result.
     */
    private boolean confirmed = false;
    /**
     * Read from argument "4"; when true it swaps the booleans the two buttons report, so confirm
     * sends false and cancel sends true.
     */
    private boolean changeSwitch = false;
    /**
     * When false the message is left-aligned; read from "textHorizontal", default true.
     */
    private boolean horizontalText = true;

    public ConfirmDialogFragment() {
    }

    /**
     * Receives the caller's tag and a result that depends on changeSwitch for button clicks and is
     * always false from onDetach.
     */
    public interface ConfirmListener {
        void onConfirm(String tag, boolean confirmed);
    }

    /**
     * No layout id is stored, so createContentView falls back to the default layout. Both buttons
     * show with default texts because show_ok and show_cancel are absent.
     */
    public static void show(FragmentManager fragmentManager, String tag, String text) {
        Bundle args = new Bundle();
        args.putString("ConfirmFragment", tag);
        args.putString("message", text);
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        confirmDialogFragment.setArguments(args);
        UIHelper.showDialogFragment(confirmDialogFragment, fragmentManager, "ConfirmFragment");
    }


    /**
     * Sets the layout and both button texts; the show flags are left unset, so both buttons are
     * shown.
     */
    public static void showWithButtons(FragmentManager fragmentManager, String tag, String message, String cancel, String ok, int layoutResId) {
        Bundle args = new Bundle();
        args.putString("ConfirmFragment", tag);
        args.putString("message", message);
        args.putInt("1", layoutResId);
        args.putString("cancel", cancel);
        args.putString("ok", ok);
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        confirmDialogFragment.setArguments(args);
        UIHelper.showDialogFragment(confirmDialogFragment, fragmentManager, "ConfirmFragment");
    }

    /**
     * Also controls each button's visibility and both back-key flags. The fragment-manager tag is
     * always "ConfirmFragment", while the caller's tag travels in the arguments and comes back in
     * the callbacks.
     */
    public static void showWithOptions(FragmentManager fragmentManager, String tag, String message, int layoutResId, String ok, String cancel, boolean showOk, boolean showCancel, boolean backKey, boolean backKeyListenerEnabled) {
        Bundle args = new Bundle();
        args.putString("ConfirmFragment", tag);
        args.putString("message", message);
        args.putInt("1", layoutResId);
        args.putString("ok", ok);
        args.putBoolean("show_ok", showOk);
        args.putString("cancel", cancel);
        args.putBoolean("show_cancel", showCancel);
        args.putBoolean("is_back_key", backKey);
        args.putBoolean("is_back_key_listener", backKeyListenerEnabled);

        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        confirmDialogFragment.setArguments(args);
        UIHelper.showDialogFragment(confirmDialogFragment, fragmentManager, "ConfirmFragment");
    }

    /**
     * Same arguments as showWithOptions plus the checkbox's initial state; checkbox_show is forced
     * true so createContentView wires the checkbox.
     */
    public static void showWithCheckbox(FragmentManager fragmentManager, String tag, String message, int layoutResId,
                                        String ok, String cancel, boolean showOk, boolean showCancel, boolean backKey, boolean backKeyListenerEnabled, boolean check) {
        Bundle args = new Bundle();
        args.putString("ConfirmFragment", tag);
        args.putString("message", message);
        args.putInt("1", layoutResId);
        args.putString("ok", ok);
        args.putBoolean("show_ok", showOk);
        args.putString("cancel", cancel);
        args.putBoolean("show_cancel", showCancel);
        args.putBoolean("is_back_key", backKey);
        args.putBoolean("is_back_key_listener", backKeyListenerEnabled);
        args.putBoolean("checkbox_state", check);
        args.putBoolean("checkbox_show", true);

        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        confirmDialogFragment.setArguments(args);
        UIHelper.showDialogFragment(confirmDialogFragment, fragmentManager, "ConfirmFragment");
    }

    /**
     * Only toggles button visibility; the button texts fall back to the confirm and cancel string
     * resources.
     */
    public static void showWithToggles(FragmentManager fragmentManager, String tag, String message, int layoutResId, boolean showOk, boolean showCancel) {
        Bundle args = new Bundle();
        args.putString("ConfirmFragment", tag);
        args.putString("message", message);
        args.putInt("1", layoutResId);
        args.putBoolean("show_ok", showOk);
        args.putBoolean("show_cancel", showCancel);
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        confirmDialogFragment.setArguments(args);
        UIHelper.showDialogFragment(confirmDialogFragment, fragmentManager, "ConfirmFragment");
    }

    @Override
    protected View createContentView() {
        // The arguments must have been set by one of the show helpers; every later read depends on
        // this Bundle.
        Bundle args = getArguments();
        tag = args.getString("ConfirmFragment");
        title = args.getString("title", "");
        message = args.getString("message");
        horizontalText = args.getBoolean("textHorizontal", true);
        // A value of 0 (key absent) maps to R.layout.confirm_dialog; any other value except 7 is
        // used directly as a layout resource id.
        int baseLayoutResId = args.getInt("1", 0);
        if (baseLayoutResId == 0) {
            baseLayoutResId = R.layout.confirm_dialog;
        } else if (baseLayoutResId == 7) { // 7 selects the alternative layout
            baseLayoutResId = R.layout.confirm_dialog2;
        }
        backKeyListenerEnabled = args.getBoolean("is_back_key_listener", true);
        backKeyEnabled = args.getBoolean("is_back_key", false);
        boolean isButtonConfirmShown = args.getBoolean("show_ok", true);
        boolean isButtonCancelShown = args.getBoolean("show_cancel", true);
        changeSwitch = args.getBoolean("4", false);
        LogUtils.logDefault("ConfirmFragment  isChangeSwitch = " + changeSwitch);
        // A listener already present is kept. Otherwise, when the parent or activity is non-null
        // and does not implement ConfirmListener, this cast throws ClassCastException.
        if (isButtonConfirmShown || isButtonCancelShown) {
            if (confirmListener == null) {
                confirmListener = (ConfirmListener) getParentOrActivity();
            }
        }
        View view = getActivity().getLayoutInflater().inflate(baseLayoutResId, null);

        titleView = (TextView) view.findViewById(R.id.rv_tv_title);
        final TextView buttonConfirm = (TextView) view.findViewById(R.id.rv_tv_sure);
        final View rvTvDeviceNameView = view.findViewById(R.id.cdv_tv_device_name);
        // The buttons, the device-name view and the divider may be missing from the inflated
        // layout, so each is null-checked before use.
        if (buttonConfirm != null) {
            if (!isButtonConfirmShown) {
                buttonConfirm.setVisibility(View.GONE);
            } else {
                okText = args.getString("ok", getStringSafe(R.string.confirm));
                buttonConfirm.setText(okText);
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmed = true;
                        if (confirmListener != null)
                            confirmListener.onConfirm(tag, changeSwitch ? false : true);
                        dismissSafely();
                    }
                });
            }
        }
        final TextView buttonCancel = (TextView) view.findViewById(R.id.rv_tv_cancel);
        if (buttonCancel != null) {
            if (!isButtonCancelShown) {
                buttonCancel.setVisibility(View.GONE);
                // The device-name view is hidden together with the cancel button.
                if (rvTvDeviceNameView != null)
                    rvTvDeviceNameView.setVisibility(View.GONE);
            } else {
                cancelText = args.getString("cancel", getStringSafe(R.string.cancel));
                buttonCancel.setText(cancelText);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmed = true;
                        if (confirmListener != null)
                            confirmListener.onConfirm(tag, changeSwitch);
                        dismissSafely();
                    }
                });
            }
        }
        // The vertical divider between the buttons is hidden as soon as either button is hidden.
        if (!isButtonCancelShown || !isButtonConfirmShown) {
            View vlineView = view.findViewById(R.id.ad_view_ver_line);
            if (vlineView != null)
                vlineView.setVisibility(View.GONE);
        }
        // Every layout used must contain rv_tv_msg, because the movement method is set on it
        // directly. Scrolling lets long messages fit inside the dialog.
        messageView = (TextView) view.findViewById(R.id.rv_tv_msg);
        messageView.setMovementMethod(new ScrollingMovementMethod());

        bindTitle();

        noteStateNotSaved();
        showCheckbox = args.getBoolean("checkbox_show", false);
        checkboxChecked = args.getBoolean("checkbox_state", false);
        // The checkbox listener is resolved the same way as the confirm listener. The initial
        // state is applied before the change listener is attached, so the preset value fires no
        // callback.
        if (showCheckbox) {
            if (checkboxListener == null) {
                checkboxListener = (OnCheckChangedListener) getParentOrActivity();
            }
            CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox);
            cb.setChecked(checkboxChecked);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (checkboxListener != null)
                        checkboxListener.onCheckChanged(tag, isChecked);
                }
            });
        }
        return view;
    }

    /**
     * The title starts hidden and is revealed only when non-empty. It comes from the "title"
     * argument with an empty default, so it stays hidden unless that key is set.
     */
    private void bindTitle() {
        titleView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the message view when no message was passed and otherwise fills it. The view is also
     * left-aligned when textHorizontal is false.
     */
    private void noteStateNotSaved() {
        if (messageView != null) {
            if (message == null) {
                messageView.setVisibility(View.GONE);
            } else
                messageView.setText(message);
            if (!horizontalText)
                messageView.setGravity(Gravity.LEFT);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * If the dialog goes away without a button click, the listener gets onConfirm(tag, false),
     * unless backKeyListenerEnabled is false.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (confirmed == false && confirmListener != null && backKeyListenerEnabled)
            confirmListener.onConfirm(tag, false);
    }

    /**
     * Only a first back press (repeat count 0) can be reported as handled, and only when
     * backKeyEnabled is true; every other key returns false.
     */
    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        boolean isBackKey = i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0;
        boolean handled = false;
        if (isBackKey) {
            handled = backKeyEnabled;
        }
        return handled;
    }

    /**
     * Implemented by the parent or activity of a dialog shown with showWithCheckbox; receives the
     * caller's tag and the new checked state.
     */
    public interface OnCheckChangedListener {
        void onCheckChanged(String tag, boolean checked);
    }
}
