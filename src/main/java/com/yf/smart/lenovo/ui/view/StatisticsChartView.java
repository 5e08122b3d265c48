/*
 * Draws per-day step or sleep bar charts for a week or a month range as a YFChartView that holds
 * one ChartLayer, replaced on each data change. Callers first call setRange, which fixes maxValue,
 * dayCount, startDate, month mode, the target width and the data rect. Then setSport or setSleep
 * stores the list, works out startIndex from startDate and installs the matching renderer. Each
 * renderer's layout maps day slots, clamped values and goal points to pixels once, and its draw
 * paints the bars, value text, axis line and labels from those cached results. Colors and label
 * strings are static and shared by all instances, and the optional today items let the goal points
 * run on to the right edge.
 */
package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.yf.lib.ui.views.chart.ChartLayer;
import com.yf.lib.ui.views.chart.ChartTransform;
import com.yf.lib.ui.views.chart.YFChartView;
import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.CalorieItem;
import com.yf.smart.lenovo.data.models.SleepItem;
import com.yf.smart.lenovo.ui.TypefaceCache;
import com.yf.gattlib.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class StatisticsChartView extends YFChartView {

	/**
	 * Shared by every instance and filled only by the first constructor call, from that instance's
	 * resources. The week array has seven entries and the month array five, matching the label
	 * positions the renderers lay out.
	 */
	private static String[] weekLabels;
	private static String[] monthLabels;
	private static int sportLightColor;
	private static int sleepLightColor;
	private static int wakeSleepColor;
	private static int shallowSleepColor;
	private static int deepSleepColor;
	private static int sportGrayColor;
	private static int sportNotGrayColor;
	/**
	 * Set by setRange to true when dayCount exceeds 7; it picks the month or week renderer, the
	 * label set and whether value text is drawn.
	 */
	private boolean isMonthMode;
	/**
	 * Target view width in pixels, read by onMeasure; it stays 0 until setRange or setDestWith
	 * runs.
	 */
	private int destWidth;
	private float density;
	private int screenWidth;
	/**
	 * Slot offset of the first item in the current list: the whole days from startDate to that
	 * item's date. A list that starts mid-range is therefore shifted right.
	 */
	private int startIndex;
	/**
	 * Upper bound for bar heights. Step counts, step goals and sleep totals above it are clamped
	 * to it, but sleep goals are not.
	 */
	private float maxValue;
	private int dayCount;
	private String startDate;
	private List<CalorieItem> calorieItems;
	private List<SleepItem> sleepItems;
	/**
	 * Optional. When set and its date lies within the range, the goal points run from the last bar
	 * out to the data rect's right edge.
	 */
	private CalorieItem todayCalorieItem;
	private SleepItem todaySleepItem;

	public StatisticsChartView(Context context) {
		this(context, null);
	}

	public StatisticsChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StatisticsChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		density = metrics.density;
		if (weekLabels == null) {
			weekLabels = new String[] {
					context.getString(R.string.monday), context.getString(R.string.tuesday), context.getString(R.string.wednesday),
					context.getString(R.string.thursday), context.getString(R.string.friday), context.getString(R.string.saturday),
					context.getString(R.string.sunday)
			};
			monthLabels = new String[] {"1", "7", "14", "21", "28"};
			sportLightColor = getContext().getResources().getColor(R.color.sport_light_color);
			sleepLightColor = getContext().getResources().getColor(R.color.sleep_light_color);
			wakeSleepColor = getContext().getResources().getColor(R.color.wake_sleep_color);
			shallowSleepColor = getContext().getResources().getColor(R.color.shallow_sleep_color);
			deepSleepColor = getContext().getResources().getColor(R.color.deep_sleep_color);

			sportGrayColor = getContext().getResources().getColor(R.color.sport_gray_color);
			sportNotGrayColor = getContext().getResources().getColor(R.color.sport_not_gray_color);
		}
	}

	public void setTodayCalorieItem(final CalorieItem item) {
		todayCalorieItem = item;
	}

	public void setTodaySleepItem(final SleepItem item) {
		todaySleepItem = item;
	}

	/**
	 * Only stores the width; it takes effect at the next measure pass.
	 */
	public void setDestWith(final int d) {
		destWidth = d;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width honours destWidth within the parent's constraints, and height takes the default
		// size from the spec.
		setMeasuredDimension(resolveSizeAndState(destWidth, widthMeasureSpec, 0),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	// 两个日期之间相差的分钟数换算为天数
	private int daysBetween(final String startDate, final String endDate) {
		// Integer division truncates: 2879 minutes gives 1 day.
		return TimeUtils.minutesBetween(startDate, endDate) / (24 * 60);
	}

	/**
	 * Must run before setSport or setSleep, which read startDate and isMonthMode. The top is
	 * maxValue plus a tenth and the other y edge is 0.9 of that, so maxValue 10000 gives 11000 and
	 * 9900.
	 */
	public void setRange(final float maxValue, final int dayCount, final String startDate) {
		this.maxValue = maxValue;
		this.dayCount = dayCount;
		this.startDate = startDate;
		float topRange = maxValue + maxValue / 10;
		float bottomRange = 0.9f * topRange;

		// 超过7天按月显示
		if (dayCount > 7) {
			isMonthMode = true;
			// Month mode reserves 31 slots whatever dayCount is. On a 1080-pixel screen the width
			// is 1080*31/34 = 984 after integer division, and x runs from 0.5 to 31.5 so each day
			// sits on a whole number.
			setDestWith(screenWidth * 31 / 34);
			setRect(new RectF(0.5f, topRange, 0.5f + 31, bottomRange));
		} else {
			isMonthMode = false;
			// Week width scales with dayCount, so 7 days on 1080 pixels gives 945. The x range
			// uses two units per day: 7 days give 0.5 to 14.5, with bar centers at 1, 3 and so on
			// up to 13.
			setDestWith(screenWidth * dayCount / 8);
			setRect(new RectF(0.5f, topRange, 0.5f + dayCount * 2, bottomRange));
		}
	}

	/**
	 * The list must be non-null, and an empty list keeps the startIndex from the previous call.
	 * Earlier layers are cleared so only the sport renderer for the current mode draws, and
	 * refresh then leads to a fresh layout and draw.
	 */
	public void setSport(final List<CalorieItem> items) {
		this.calorieItems = items;
		if (items.size() > 0) {
			// A startDate three days before the first item's date gives startIndex 3, which places
			// that item's bar in the fourth slot.
			startIndex = daysBetween(startDate, items.get(0).getHappenDate());
		}
		clearLayers();
		ChartLayer sportRenderer = isMonthMode ? new SportMonthRenderer() : new SportWeekRenderer();
		addLayer(sportRenderer);
		refresh();
	}

	/**
	 * Same flow as setSport, with the sleep list and sleep renderers; both methods write the
	 * shared startIndex.
	 */
	public void setSleep(final List<SleepItem> items) {
		this.sleepItems = items;
		if (items.size() > 0) {
			startIndex = daysBetween(startDate, items.get(0).getHappenDate());
		}
		clearLayers();
		ChartLayer sleepRenderer = isMonthMode ? new SleepMonthRenderer() : new SleepWeekRenderer();
		addLayer(sleepRenderer);
		refresh();
	}

	/**
	 * Draws the axis line and bottom labels for both sport modes. Subclass constructors set
	 * labels, slotWidth and strokeWidth; layout then loops over labels and scales strokeWidth.
	 */
	private class BaseSportRenderer implements ChartLayer {
		List<PointF> labelPoints;
		List<PointF> goalPoints;
		ChartTransform chart;
		Paint axisPaint;
		Paint labelTextPaint;
		Paint valueTextPaint;
		float axisY;
		float strokeWidth;
		float strokeWidthPx;
		String[] labels;
		Rect textBounds = new Rect();
		float labelHeight;
		float slotWidth;

		public BaseSportRenderer() {
			axisPaint = new Paint();
			axisPaint.setStrokeWidth(1 * density);
			axisPaint.setAntiAlias(true);
			axisPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			valueTextPaint = new Paint();
			valueTextPaint.setAntiAlias(true);
			valueTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			// Value text above the bars uses a fixed gray at 12dp in the bundled condensed bold
			// font.
			valueTextPaint.setColor(0xff7a7a7a);
			valueTextPaint.setTextSize(12 * density);
			valueTextPaint.setTypeface(TypefaceCache.loadTypeface(getContext(), "fonts/dincond_bold.otf"));

			labelTextPaint = new Paint();
			labelTextPaint.setAntiAlias(true);
			labelTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			labelTextPaint.setColor(getContext().getResources().getColor(R.color.sport_light_color));
		}

		@Override
		public void layout(ChartTransform chart) {
			this.chart = chart;
			PointF originPoint = new PointF(0, 0);
			chart.mapPointX(originPoint, originPoint);
			// axisY is the pixel y of data value 0, moved down half a dp, which is half the axis
			// stroke width.
			axisY = originPoint.y + 0.5f * density;
			// strokeWidth is in data x units, so bar thickness follows the slot: 1.0 inside a
			// 2-unit week slot, or 0.9 inside a 1-unit month slot.
			strokeWidthPx = chart.scaleX(strokeWidth);
			// Label size is a twentieth of the view height, so a 400px view gives 20px text.
			float labelTextSize = chart.getViewRect().height() / 20;
			labelTextPaint.setTextSize(labelTextSize);
			StringBuffer sb = new StringBuffer();
			for (String label : labels) {
				sb.append(label);
			}

			// Measuring all the labels joined together gives one height, so every label shares the
			// same offset below the axis.
			labelTextPaint.getTextBounds(sb.toString(), 0, sb.length(), textBounds);
			labelHeight = textBounds.height();

			labelPoints = new ArrayList<PointF>();
			// Labels sit on slot centers: month labels at days 1, 7, 14, 21 and 28, week labels at
			// 1, 3 and so on up to 13. Each list has as many points as its label array, which draw
			// relies on when it indexes by label.
			if (isMonthMode) {
				labelPoints.add(new PointF(1, 0));
				labelPoints.add(new PointF(7, 0));
				labelPoints.add(new PointF(14, 0));
				labelPoints.add(new PointF(21, 0));
				labelPoints.add(new PointF(28, 0));
			} else {
				labelPoints.add(new PointF(1, 0));
				labelPoints.add(new PointF(3, 0));
				labelPoints.add(new PointF(5, 0));
				labelPoints.add(new PointF(7, 0));
				labelPoints.add(new PointF(9, 0));
				labelPoints.add(new PointF(11, 0));
				labelPoints.add(new PointF(13, 0));
			}

			labelPoints = chart.mapPointsX(labelPoints);
		}

		@Override
		public void draw(Canvas canvas) {
			if (chart != null) {
				RectF viewRect = chart.getViewRect();
				// The axis spans the full view width, not just the data rect.
				canvas.drawLine(viewRect.left, axisY, viewRect.right, axisY, axisPaint);

				for (int i = 0; i < labels.length; i++) {
					String label = labels[i];
					PointF p = labelPoints.get(i);
					float w = labelTextPaint.measureText(label) / 2;
					// Each label is centered on its point and placed below the axis by the label
					// height plus 2dp.
					canvas.drawText(label, p.x - w, p.y + labelHeight + 2 * density, labelTextPaint);
				}
			}
		}

		@Override
		public boolean onTouch(final MotionEvent event, final YFChartView chart) {
			return false;
		}
	}

	/**
	 * Adds one vertical bar per CalorieItem, with the step count clamped to maxValue, and fills
	 * goalPoints from each item's goal.
	 */
	private class SportBarRenderer extends BaseSportRenderer {
		List<PointF> barPoints;
		Paint barPaint, goalPaint;

		public SportBarRenderer() {
			axisPaint.setColor(sportLightColor);
			barPaint = new Paint();
			barPaint.setColor(sportLightColor);
			barPaint.setAntiAlias(true);
			barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			goalPaint = new Paint();
			goalPaint.setColor(sportGrayColor);
			goalPaint.setAntiAlias(true);
			goalPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		}

		@Override
		public void layout(ChartTransform chart) {
			super.layout(chart);
			// This local list hides the field; the field receives the mapped copy at the end, so
			// draw sees pixel coordinates.
			List<PointF> barPoints = new ArrayList<PointF>();
			goalPoints = new ArrayList<PointF>();
			// The left edge is kept only when calorieItems is empty. Otherwise barX ends at the
			// last item's x, where the extended goal points begin.
			float barX = chart.getDataRect().left;
			for (int i = 0; i < calorieItems.size(); i++) {
				final CalorieItem item = calorieItems.get(i);
				if (item.getStepCount() < item.getGoal()) {
					goalPaint.setColor(sportNotGrayColor);
					barPaint.setColor(sportGrayColor);
				} else {
					goalPaint.setColor(sportNotGrayColor);
					barPaint.setColor(sportGrayColor);
				}
				// In week mode with startIndex 1, item 0 sits at 2*1+1 = 3 and item 2 at 7.
				barX = slotWidth * (startIndex + i) + 1;

				final float stepCount = item.getStepCount() > maxValue ? maxValue : item.getStepCount();
				PointF bar = new PointF(barX, stepCount);
				barPoints.add(bar);
				PointF g = new PointF(barX, item.getGoal() > maxValue ? maxValue : item.getGoal());
				goalPoints.add(g);
			}
			if (todayCalorieItem != null) {
				// days holds minutes from startDate to today's date, compared with dayCount days
				// in minutes; a 7-day range gives a limit of 10080.
				int days = TimeUtils.minutesBetween(startDate, todayCalorieItem.getHappenDate());
				boolean hasFutureDays = days <= dayCount * 24 * 60;
				LogUtils.logDebug("StatisticsChartView", "hasFutureDays :" + hasFutureDays);
				if (hasFutureDays) {
					// 目标线延伸到图表右边界
					final float goal = todayCalorieItem.getGoal() > maxValue ? maxValue : todayCalorieItem.getGoal();
					PointF g2 = new PointF(barX, goal);
					goalPoints.add(g2);
					g2 = new PointF(chart.getDataRect().right, goal);
					goalPoints.add(g2);
				}
			}

			barPaint.setStrokeWidth(strokeWidthPx);
			goalPaint.setStrokeWidth(strokeWidthPx);
			this.barPoints = chart.mapPointsY(barPoints);
			if (goalPoints.size() >= 2) {
				this.goalPoints = chart.mapPointsY(goalPoints);
			}
		}

		@Override
		public void draw(Canvas canvas) {
			if (chart != null) {
				for (int i = 0; i < labelPoints.size(); i++) {
					PointF p = labelPoints.get(i);
				}

				if (barPoints != null) {
					for (int i = 0; i < barPoints.size(); i++) {
						CalorieItem item = calorieItems.get(i);
						PointF p = barPoints.get(i);
						// Bars run down to axisY. Items whose goal is above their step count use
						// goalPaint and the rest use barPaint. barPoints and calorieItems share
						// indices.
						canvas.drawLine(p.x, p.y, p.x, axisY, item.getGoal() > item.getStepCount() ? goalPaint : barPaint);
						int stepCount = calorieItems.get(i).getStepCount();
						// Step values are printed only in week mode and only when nonzero,
						// centered 1dp above the bar top.
						if (!isMonthMode && stepCount != 0) {
							String texts = "" + stepCount;
							float w = valueTextPaint.measureText(texts) / 2.f;
							canvas.drawText(texts, p.x - w, p.y - 1.f * density, valueTextPaint);
						}
					}
				}
				if (goalPoints != null) {
					for (int i = 0; i < goalPoints.size(); i++) {
						if (i > 0) {
							PointF prep = goalPoints.get(i - 1);
							PointF p = goalPoints.get(i);
						}
					}
				}

				// The base axis line and labels are painted after the bars, so they sit on top of
				// them.
				super.draw(canvas);
			}
		}
	}

	/**
	 * Week slots are 2 units wide with bars 1 unit thick; the month variant below uses 1-unit
	 * slots with 0.9-unit bars.
	 */
	private class SportWeekRenderer extends SportBarRenderer {

		public SportWeekRenderer() {
			super();
			labels = weekLabels;
			slotWidth = 2.0f;
			strokeWidth = 1.0f;
		}
	}

	private class SportMonthRenderer extends SportBarRenderer {

		public SportMonthRenderer() {
			super();
			labels = monthLabels;
			slotWidth = 1.0f;
			strokeWidth = 0.9f;
		}
	}

	/**
	 * Same axis and label layout as the sport base, except the label size is fixed at 12dp and the
	 * label color comes from the sleep palette.
	 */
	private class BaseSleepRenderer implements ChartLayer {
		List<PointF> labelPoints;
		List<PointF> goalPoints;
		ChartTransform chart;
		Paint axisPaint;
		Paint labelTextPaint;
		Paint valueTextPaint;
		float axisY;
		float strokeWidth;
		float strokeWidthPx;
		String[] labels;
		Rect textBounds = new Rect();
		float labelHeight;
		float slotWidth;

		public BaseSleepRenderer() {
			axisPaint = new Paint();
			axisPaint.setStrokeWidth(1 * density);
			axisPaint.setAntiAlias(true);
			axisPaint.setStyle(Paint.Style.FILL_AND_STROKE);

			valueTextPaint = new Paint();
			valueTextPaint.setAntiAlias(true);
			valueTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			valueTextPaint.setColor(0xff7a7a7a);
			valueTextPaint.setTextSize(12 * density);
			valueTextPaint.setTypeface(TypefaceCache.loadTypeface(getContext(), "fonts/dincond_bold.otf"));

			labelTextPaint = new Paint();
			labelTextPaint.setAntiAlias(true);
			labelTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			labelTextPaint.setColor(getContext().getResources().getColor(R.color.sleep_light_color));
		}

		@Override
		public void layout(ChartTransform chart) {
			this.chart = chart;
			PointF originPoint = new PointF(0, 0);
			chart.mapPointX(originPoint, originPoint);
			axisY = originPoint.y + 0.5f * density;
			strokeWidthPx = chart.scaleX(strokeWidth);
			float labelTextSize = 12 * density;
			labelTextPaint.setTextSize(labelTextSize);
			StringBuffer sb = new StringBuffer();
			for (String label : labels) {
				sb.append(label);
			}

			labelTextPaint.getTextBounds(sb.toString(), 0, sb.length(), textBounds);
			labelHeight = textBounds.height();

			labelPoints = new ArrayList<PointF>();
			if (isMonthMode) {
				labelPoints.add(new PointF(1, 0));
				labelPoints.add(new PointF(7, 0));
				labelPoints.add(new PointF(14, 0));
				labelPoints.add(new PointF(21, 0));
				labelPoints.add(new PointF(28, 0));
			} else {
				labelPoints.add(new PointF(1, 0));
				labelPoints.add(new PointF(3, 0));
				labelPoints.add(new PointF(5, 0));
				labelPoints.add(new PointF(7, 0));
				labelPoints.add(new PointF(9, 0));
				labelPoints.add(new PointF(11, 0));
				labelPoints.add(new PointF(13, 0));
			}

			labelPoints = chart.mapPointsX(labelPoints);
		}

		@Override
		public void draw(Canvas canvas) {
			if (chart != null) {
				RectF viewRect = chart.getViewRect();
				canvas.drawLine(viewRect.left, axisY, viewRect.right, axisY, axisPaint);

				for (int i = 0; i < labels.length; i++) {
					String label = labels[i];
					PointF p = labelPoints.get(i);
					float w = labelTextPaint.measureText(label) / 2;
					canvas.drawText(label, p.x - w, p.y + labelHeight + 2 * density, labelTextPaint);
				}
			}
		}

		@Override
		public boolean onTouch(MotionEvent event, YFChartView chart) {
			return false;
		}
	}

	/**
	 * Draws each night as three bars on one base, tallest first: the total in the wake color, then
	 * shallow plus deep in the shallow color, then deep alone. The visible bands therefore read
	 * wake on top, shallow in the middle and deep at the bottom.
	 */
	private class SleepBarRenderer extends BaseSleepRenderer {
		List<PointF> totalPoints, asleepPoints, deepPoints;
		Paint wakePaint, shallowPaint, deepPaint;
		Path goalPath = new Path();
		private String timeFormat;

		public SleepBarRenderer() {
			axisPaint.setColor(sleepLightColor);
			new DashPathEffect(new float[] {16, 16}, 0);
			wakePaint = new Paint();
			wakePaint.setColor(wakeSleepColor);
			wakePaint.setAntiAlias(true);
			wakePaint.setStyle(Paint.Style.FILL_AND_STROKE);

			shallowPaint = new Paint();
			shallowPaint.setColor(shallowSleepColor);
			shallowPaint.setAntiAlias(true);
			shallowPaint.setStyle(Paint.Style.FILL_AND_STROKE);

			deepPaint = new Paint();
			deepPaint.setColor(deepSleepColor);
			deepPaint.setAntiAlias(true);
			deepPaint.setStyle(Paint.Style.FILL_AND_STROKE);

			timeFormat = "%d:%02d";
		}

		@Override
		public void layout(final ChartTransform chart) {
			super.layout(chart);
			wakePaint.setStrokeWidth(strokeWidthPx);
			shallowPaint.setStrokeWidth(strokeWidthPx);
			deepPaint.setStrokeWidth(strokeWidthPx);
			totalPoints = new ArrayList<PointF>();
			asleepPoints = new ArrayList<PointF>();
			deepPoints = new ArrayList<PointF>();
			goalPoints = new ArrayList<PointF>();
			float barX = chart.getDataRect().left;
			for (int i = 0; i < sleepItems.size(); i++) {
				final SleepItem item = sleepItems.get(i);
				barX = slotWidth * (startIndex + i) + 1;
				// 30 wake, 200 shallow and 100 deep minutes give heights of 330, 300 and 100, each
				// clamped to maxValue.
				final float total = item.getWakeMinutes() + item.getShallowSleepMinutes() + item.getDeepSleepMinutes();
				PointF p = new PointF(barX, total > maxValue ? maxValue : total);
				totalPoints.add(p);
				p = new PointF(barX, item.getShallowSleepMinutes() + item.getDeepSleepMinutes() > maxValue ? maxValue : item
						.getShallowSleepMinutes() + item.getDeepSleepMinutes());
				asleepPoints.add(p);
				p = new PointF(barX, item.getDeepSleepMinutes() > maxValue ? maxValue : item.getDeepSleepMinutes());
				deepPoints.add(p);

				// Goal minutes are plotted unclamped, unlike the bar heights.
				p = new PointF(barX, item.getSleepGoalMinutes());
				goalPoints.add(p);
			}

			if (todaySleepItem != null) {
				int days = TimeUtils.minutesBetween(startDate, todaySleepItem.getHappenDate());
				// This is the same minutes-based check as in the sport renderer. When it holds,
				// the goal points continue from the last bar's x to the right edge of the data
				// rect.
				boolean hasFutureDays = days <= dayCount * 24 * 60;
				if (hasFutureDays) {
					// 目标线延伸到图表右边界
					PointF p = new PointF(barX, todaySleepItem.getSleepGoalMinutes());
					goalPoints.add(p);
					p = new PointF(chart.getDataRect().right, todaySleepItem.getSleepGoalMinutes());
					goalPoints.add(p);
				}
			}

			totalPoints = chart.mapPointsY(totalPoints);
			asleepPoints = chart.mapPointsY(asleepPoints);
			deepPoints = chart.mapPointsY(deepPoints);

			// The path is rebuilt on every layout. It gets segments only when there are at least
			// two goal points: a move to the first, then lines through the rest.
			goalPath.reset();
			if (goalPoints.size() >= 2) {
				goalPoints = chart.mapPointsY(goalPoints);
				for (int i = 0; i < goalPoints.size(); i++) {
					PointF p = goalPoints.get(i);
					if (i == 0) {
						goalPath.moveTo(p.x, p.y);
					} else {
						goalPath.lineTo(p.x, p.y);
					}
				}
			}
		}

		@Override
		public void draw(Canvas canvas) {
			if (chart != null) {
				for (int i = 0; i < labelPoints.size(); i++) {
					PointF p = labelPoints.get(i);
				}

				for (int i = 0; i < totalPoints.size(); i++) {
					PointF total = totalPoints.get(i);
					PointF asleep = asleepPoints.get(i);
					PointF deep = deepPoints.get(i);
					// Order matters here, because each shorter bar paints over the lower part of
					// the one before it.
					canvas.drawLine(total.x, total.y, total.x, axisY, wakePaint);
					canvas.drawLine(asleep.x, asleep.y, asleep.x, axisY, shallowPaint);
					canvas.drawLine(deep.x, deep.y, deep.x, axisY, deepPaint);
					SleepItem item = sleepItems.get(i);
					final int sleep = item.getDeepSleepMinutes() + item.getShallowSleepMinutes();
					// The printed total includes wake minutes, so the 30/200/100 example prints
					// 5:30.
					final int sleepWake = item.getWakeMinutes() + sleep;
					// Minutes are zero-padded: 365 minutes formats as "6:05".
					String text = String.format(timeFormat, sleepWake / 60, sleepWake % 60);
					// Shown only in week mode for nonzero totals, centered on the bar and 2dp
					// above the top of the total bar.
					if (!isMonthMode && sleepWake != 0) {
						float w = valueTextPaint.measureText(text) / 2.f;
						canvas.drawText(text, deep.x - w, total.y - 2.f * density, valueTextPaint);
					}
				}

				if (goalPath != null) {
				}

				super.draw(canvas);
			}
		}
	}

	private class SleepWeekRenderer extends SleepBarRenderer {
		public SleepWeekRenderer() {
			super();
			labels = weekLabels;
			slotWidth = 2.0f;
			strokeWidth = 1.0f;
		}
	}

	private class SleepMonthRenderer extends SleepBarRenderer {
		public SleepMonthRenderer() {
			super();
			labels = monthLabels;
			slotWidth = 1.0f;
			strokeWidth = 0.9f;
		}
	}
}
