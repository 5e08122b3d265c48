package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal list of the adapter's views that stops with one item at the centre: the item whose
 * left edge is centerItemLeft pixels left of the middle (half an item when unset). When the user
 * lets go, or the list is moved from code while no finger is down, the nearest item is snapped
 * there and reported to the listener.
 */
public class CenterHListView extends HorizontalScrollView {

	public interface OnCenterItemListener {
		void onCenterItemChanged(ListAdapter adapter, int position);
	}

	private final LinearLayout row;
	private ListAdapter adapter;
	private OnCenterItemListener listener;
	private int centerItemLeft;
	private boolean actionUp = true;
	private int pendingSelection = -1;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRow();
		}

		@Override
		public void onInvalidated() {
			fillRow();
		}
	};

	public CenterHListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		addView(row, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillRow();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setOnCenterItemListener(OnCenterItemListener listener) {
		this.listener = listener;
	}

	public void setCenterItemLeft(int left) {
		centerItemLeft = left;
	}

	/** Whether no finger is down, so that moving the list reports the centre item. */
	public void setActionUp(boolean actionUp) {
		this.actionUp = actionUp;
	}

	/** Puts the item at position in the centre, once the list is laid out. */
	public void setSelectionInt(int position) {
		pendingSelection = position;
		if (row.getWidth() > 0 && !row.isLayoutRequested()) {
			applySelection();
		}
	}

	private void fillRow() {
		row.removeAllViews();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				row.addView(adapter.getView(i, null, row));
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Half the width free at each end lets the first and last items reach the centre.
		int half = MeasureSpec.getSize(widthMeasureSpec) / 2;
		row.setPadding(half, 0, half, 0);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pendingSelection >= 0) {
			applySelection();
		}
	}

	private void applySelection() {
		int position = pendingSelection;
		pendingSelection = -1;
		if (position >= 0 && position < row.getChildCount()) {
			scrollTo(scrollXFor(position), 0);
			if (actionUp) {
				notifyCenter(position);
			}
		}
	}

	/** The scroll that puts the item's left edge centerItemLeft left of the middle. */
	private int scrollXFor(int position) {
		View child = row.getChildAt(position);
		int left = centerItemLeft > 0 ? centerItemLeft : child.getWidth() / 2;
		return child.getLeft() - getWidth() / 2 + left;
	}

	int centerPosition() {
		int best = -1;
		int bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < row.getChildCount(); i++) {
			int distance = Math.abs(scrollXFor(i) - getScrollX());
			if (distance < bestDistance) {
				best = i;
				bestDistance = distance;
			}
		}
		return best;
	}

	private void notifyCenter(int position) {
		if (listener != null && adapter != null) {
			listener.onCenterItemChanged(adapter, position);
		}
	}

	@Override
	public void fling(int velocityX) {
		// No fling: the list stops where the finger lets go and snaps from there.
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			actionUp = false;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			actionUp = true;
			int position = centerPosition();
			if (position >= 0) {
				smoothScrollTo(scrollXFor(position), 0);
				notifyCenter(position);
			}
		}
		return handled;
	}
}
