package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yf.smart.lenovo.util.TimeFormatter;

/**
 * Base of the activity label cards: the shown record's mode and id, and the time texts the cards
 * show.
 */
public class BaseLabelView extends FrameLayout {
	protected int modeIndex;
	protected int labelId;

	public BaseLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** Seconds as "HH:mm:ss". */
	protected String formatDuration(int seconds) {
		return TimeFormatter.formatDurationAlt(seconds);
	}

	/** The clock time "HH:mm" of a "yyyy-MM-dd HH:mm:ss" text. */
	protected String formatTime(String dateTime) {
		return TimeFormatter.formatDuration(dateTime);
	}

	/** Seconds as "HH:mm" (the sleep stages). */
	protected String formatTime(int seconds) {
		return TimeFormatter.formatDuration(seconds);
	}
}
