/*
 * Toggle button that passes check changes to the user's listener only when they come from a tap or
 * setChecked. Changes made through setCheckedFromCode or during state restore are not passed on.
 * During construction it installs its own listener on the superclass and keeps the user's listener
 * in a field. Three flags decide whether that internal listener forwards a change.
 */
package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

public class OptionToggleButton extends ToggleButton {
    /**
     * Becomes true only after the internal listener is installed, so no change made before that
     * point is forwarded.
     */
    private boolean initialized = false;
    private CompoundButton.OnCheckedChangeListener userListener;
    /**
     * Stays true after setCheckedFromCode until the next setChecked call clears it.
     */
    private boolean checkedFromCode;
    private boolean restoringState;

    public OptionToggleButton(Context context) {
        this(context, null);
    }

    public OptionToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initListener();
    }

    public OptionToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initListener();
    }

    @Override
    public void setChecked(boolean checked) {
        // While restoringState is set, the call does nothing. Otherwise the change is marked as
        // not coming from code, which is also the path a tap takes through toggle.
        if (!restoringState) {
            checkedFromCode = false;
            super.setChecked(checked);
        }
    }

    /**
     * Raises checkedFromCode before the superclass fires the internal listener, so the user
     * listener is not told of this change.
     */
    public void setCheckedFromCode(boolean checked) {
        checkedFromCode = true;
        super.setChecked(checked);
    }

    private void initListener() {
        super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each condition filters out one source: construction, state restore, no listener,
                // or a change made through setCheckedFromCode.
                if (initialized
                        && !restoringState
                        && userListener != null
                        && !checkedFromCode) {
                    userListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });

        initialized = true;
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.userListener = listener;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Brackets the superclass restore, so setChecked calls made during it are neither applied
        // through the override nor forwarded.
        restoringState = true;
        super.onRestoreInstanceState(state);
        restoringState = false;
    }
}
