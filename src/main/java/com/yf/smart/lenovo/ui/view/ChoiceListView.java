package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose multiple-choice action mode is run by util.actionmode.ChoiceModeWrapper. After
 * the choices are cleared, rememberSyncState and dataChanged keep the rows where they were on the
 * next layout.
 */
public class ChoiceListView extends ListView {
	public ActionMode choiceActionMode;
	public boolean dataChanged;
	private int syncPosition;
	private int syncTop;

	public ChoiceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void rememberSyncState() {
		syncPosition = getFirstVisiblePosition();
		View first = getChildAt(0);
		syncTop = first == null ? 0 : first.getTop();
	}

	@Override
	protected void layoutChildren() {
		if (dataChanged) {
			dataChanged = false;
			setSelectionFromTop(syncPosition, syncTop);
		}
		super.layoutChildren();
	}
}
