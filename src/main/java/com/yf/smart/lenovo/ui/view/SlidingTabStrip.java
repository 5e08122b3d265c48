/*
 * Paints the selected-tab indicator and the dividers of a row of tab views. The owner feeds
 * onPageScrolled with the pager's position and offset, and onDraw slides the indicator toward the
 * next tab in proportion, taking every colour from the TabViewAdapter; nothing is drawn until one
 * is set.
 */
package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside a SlidingTabLayout. It draws the indicator under the selected tab, moving
 * it with the pager's scroll, and a divider between tabs, in the adapter's colours.
 */
class SlidingTabStrip extends LinearLayout {
	private final Paint paint = new Paint();
	private final float density;
	private TabViewAdapter adapter;
	private boolean indicatorMatchHeight;
	private float indicatorHeight;
	private int selectedPosition;
	private float selectionOffset;

	SlidingTabStrip(Context context) {
		super(context);
		// LinearLayout skips onDraw by default; without this the indicator and dividers would
		// never show.
		setWillNotDraw(false);
		density = getResources().getDisplayMetrics().density;
	}

	void setIndicatorMatchHeight(boolean matchHeight) {
		indicatorMatchHeight = matchHeight;
		invalidate();
	}

	/** A negative height means the default of 3dp. */
	void setIndicatorHeight(float height) {
		indicatorHeight = height < 0 ? 3 * density : height;
		invalidate();
	}

	void setTabViewAdapter(TabViewAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	void onPageScrolled(int position, float positionOffset) {
		selectedPosition = position;
		selectionOffset = positionOffset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int count = getChildCount();
		// A position past the last tab draws nothing rather than reading a missing child.
		if (adapter == null || count == 0 || selectedPosition >= count) {
			return;
		}
		final int height = getHeight();
		View tab = getChildAt(selectedPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		if (selectionOffset > 0f && selectedPosition < count - 1) {
			View next = getChildAt(selectedPosition + 1);
			// Both edges move by the offset: at 0.5, from a tab spanning 0 to 100 toward one
			// spanning 100 to 250, the indicator spans 50 to 175.
			left += selectionOffset * (next.getLeft() - left);
			right += selectionOffset * (next.getRight() - right);
		}
		paint.setColor(adapter.getIndicatorColor(selectedPosition));
		canvas.drawRect(left, indicatorMatchHeight ? 0 : height - indicatorHeight, right, height, paint);

		paint.setStrokeWidth(density);
		// Dividers are 1dp wide, drawn at each tab's right edge except the last, over the middle
		// half of the height.
		int dividerInset = height / 4;
		for (int i = 0; i < count - 1; i++) {
			paint.setColor(adapter.getDividerColor(i));
			float x = getChildAt(i).getRight();
			canvas.drawLine(x, dividerInset, x, height - dividerInset, paint);
		}
	}
}
