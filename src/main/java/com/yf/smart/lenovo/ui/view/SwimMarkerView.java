package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.util.SettingsUtils;

/**
 * The value over a touched bar of a swim chart: the strokes of the lap (chart type 0) or its pace
 * (type 1). Bars past the session's laps show nothing.
 */
public class SwimMarkerView extends MarkerView {
	private final TextView content;
	private final int chartType;
	private final int lapCount;

	public SwimMarkerView(Context context, int layoutResource, int chartType, int lapCount) {
		super(context, layoutResource);
		content = (TextView) findViewById(R.id.tvContent);
		this.chartType = chartType;
		this.lapCount = lapCount;
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		if (e.getX() < 1 || e.getX() > lapCount) {
			content.setText("");
		} else if (chartType == 1) {
			content.setText(SettingsUtils.formatPace((int) e.getY()));
		} else {
			content.setText(String.valueOf((int) e.getY()));
		}
		super.refreshContent(e, highlight);
	}
}
