package com.yf.smart.lenovo.util.actionmode;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.yf.smart.lenovo.ui.view.ChoiceListView;

/**
 * Forwards every action-mode callback to the listener given to setCallback, and keeps the list
 * view's choice state in step with the mode. Each method dereferences callback, so it must be set
 * before the mode starts.
 */
public class ChoiceModeWrapper implements ChoiceModeListener {

    private ChoiceListView listView;
    private ChoiceModeListener callback;

    public ChoiceModeWrapper(ChoiceListView abs) {
        listView = abs;
    }

    public void setCallback(ChoiceModeListener listener) {
        callback = listener;
    }

    /**
     * @return true if a {@link ChoiceModeListener} has been set
     */
    public boolean hasCallback() {
        return callback != null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        // Long click is turned off only when the mode actually starts. On false it is left as it
        // was.
        if (callback.onCreateActionMode(mode, menu)) {
            // the callback made a menu, so we're done
            listView.setLongClickable(false);
            return true;

        } else {
            // nope, don't enter CAB mode after all
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return callback.onPrepareActionMode(mode, menu);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return callback.onActionItemClicked(mode, item);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onDestroyActionMode(ActionMode mode) {

        callback.onDestroyActionMode(mode);

        // The listener runs first, so it can still read the checked items before they are cleared.
        listView.choiceActionMode = null;
        listView.clearChoices();

        listView.dataChanged = true;
        listView.rememberSyncState();

        // request a redraw to get rid of selection rings
        listView.requestLayout();

        // selection is done, reset long click
        listView.setLongClickable(true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position,
                                          long id, boolean checked) {

        // The listener is told before the count check, so it also sees the last item being
        // unchecked.
        callback.onItemCheckedStateChanged(mode, position, id, checked);

        // no item is checked any more
        if (listView.getCheckedItemCount()==0) {
            // stop action mode
            mode.finish();
        }
    }
}
