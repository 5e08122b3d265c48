/*
 * Shows a dialog that only displays a message. Both factories store the text in the arguments
 * under "msg" and show the dialog with the tag "no_action"; onAttach copies that text into the
 * dialog. showMessageCancelable also stores a "cancelable" flag in the arguments.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.yf.smart.lenovo.ui.UIHelper;

public class MessageDialogFragment extends PrepareDialogFragment {

    public static DialogFragment showMessage(FragmentManager fm, String msg) {
        Bundle args = new Bundle();
        args.putString("msg", msg);

        DialogFragment df = new MessageDialogFragment();
        df.setArguments(args);
        UIHelper.showDialogFragment(df, fm, "no_action");

        return df;
    }

    /**
     * Same as showMessage, plus the boolean stored under "cancelable".
     */
    public static DialogFragment showMessageCancelable(FragmentManager fm, String msg, boolean cancelable) {
        Bundle args = new Bundle();
        args.putString("msg", msg);
        args.putBoolean("cancelable", cancelable);

        DialogFragment df = new MessageDialogFragment();
        df.setArguments(args);
        UIHelper.showDialogFragment(df, fm, "no_action");

        return df;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The text is read from the arguments, which a fragment keeps across recreation, so a
        // recreated dialog shows the same message.
        setMessage(getArguments().getString("msg"));
    }
}
