package com.yf.smart.lenovo.util.actionmode;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ActionMode;

/**
 * A special view callback
 *
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public interface ChoiceModeListener extends ActionMode.Callback {
    /**
     * Called when an item is checked or unchecked
     * during selection mode.
     *
     * @param mode the {@link ActionMode} providing the selection mode
     * @param position adapter position of the item that was checked or unchecked
     * @param id adapter ID of the item that was checked or unchecked
     * @param checked <code>true</code> if the item is now checked, <code>false</code>
     *                if the item is now unchecked.
     */
    public void onItemCheckedStateChanged(ActionMode mode,
                                          int position, long id, boolean checked);
}
