/*
 * Base dialog fragment: subclasses build the content view and report actions to the host activity.
 * onAttach casts the activity to ViewEventListener, onCreateDialog reads the fragment id from the
 * arguments and places the subclass view in an AlertDialog, and sendEvent forwards events tagged
 * with that id.
 */
package com.yf.gattlib.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;

public abstract class EventDialogFragment extends DialogFragment {
    private String fragmentId;
    private ViewEventListener handler;

    protected abstract View createView();

    public final void sendEvent(ViewEvent event) {
        // Needs onAttach and onCreateDialog to have run first, so that handler and fragmentId are
        // set.
        handler.onViewEvent(fragmentId, event);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            handler = (ViewEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentEventHandler");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        fragmentId = getArguments().getString("KEY_FRAGMENT_ID", "HandlerDialogFragment");
        View v = createView();
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

}
