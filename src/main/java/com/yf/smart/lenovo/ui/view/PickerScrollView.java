/*
 * Vertical wheel picker that draws its items around a fixed center index, each scaled and faded by
 * its distance from the middle, and follows the user's drag. Dragging past half an item step
 * rotates the list itself, moving the first item to the end or the last to the front, so the
 * center index stays put while the items move. On release, a Timer posts a message every 10 ms to
 * a Handler. The Handler eases the offset back to zero and then reports the centered item to the
 * listener. setData keeps the caller's list, which the view then reorders in place.
 */
package com.yf.smart.lenovo.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yf.smart.lenovo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class PickerScrollView extends View {
	// Text size of the centered item at rest; onMeasure replaces it with a fifth of the height.
	private float itemSize = 40;//文字大小
	// Smallest text size and the base unit of spacing: neighbouring items are 2.8 × itemGap apart.
	// onMeasure sets it to half of itemSize.
	private float itemGap = 20;//文字大小

	private Paint paint;
	private List<PickerItem> items;
	// Alpha goes from minAlpha, at a quarter height or more from the center, up to maxAlpha at the
	// center.
	private float maxAlpha = 255;
	private float minAlpha = 120;

	private int textColor = 0x333333;
	private float lastTouchY;
	// Current drag displacement of the whole wheel in pixels; positive means dragged down.
	// actionMove keeps it within about half an item step of zero.
	private float scrollOffset = 0;
	private Timer timer;
	// Index of the item drawn at the center. setData sets it to the middle of the list, and
	// setSelected keeps it there by rotating the list instead.
	private int selectedIndex;
	private OnSelectListener selectListener;

	// Drawing waits until onMeasure has set the sizes.
	private boolean measured = false;
	private int viewHeight;
	private int viewWidth;
	private ScrollTask scrollTask;

	public interface OnSelectListener {
		/**
		 * Called with the centered item once a drag with a nonzero offset has settled.
		 */
		void onSelected(PickerItem arg0);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.selectListener = listener;
	}

	private void notifySelected() {
		// items must not be empty here, since the center item is read by index.
		if (selectListener != null)
			selectListener.onSelected(items.get(selectedIndex));
	}

	public PickerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public PickerScrollView(Context context) {
		super(context);
		initPaint();
	}


	public void setData(List<PickerItem> list) {
		this.items = list;
		// Integer division picks the middle: index 3 for 7 items, and also 3 for 6 items.
		selectedIndex = list.size() / 2;
		invalidate();
	}

	public void setSelected(int selected) {
		selectedIndex = selected;

		// Rotates the list until the chosen item sits at size/2, rather than moving the index.
		// With 7 items and selected 5, distance = 3 − 5 = −2. Two forward rotations move items 0
		// and 1 to the end while the index drops from 5 to 3, so the chosen item ends up in the
		// middle.
		int distance = items.size() / 2 - selectedIndex;
		if(distance < 0){
			for(int i = 0; i < -distance; i++){
				rotateForward();
				selectedIndex--;
			}
		} else if(distance > 0){
			for(int i = 0; i < distance; i++){
				rotateBackward();
				selectedIndex++;
			}
		}

		invalidate();
	}

	public void setSelected(String item){
		// Selects the first item whose value equals the string. If none matches, nothing changes
		// and no redraw is requested.
		for(int i = 0; i < items.size(); i++){
			if(items.get(i).getValue().equals(item)){
				setSelected(i);
				break;
			}
		}
	}

	private void rotateForward(){
		// Every item moves one place toward index 0, so the item below the center becomes the
		// center.
		PickerItem item0 = items.get(0);
		items.remove(0);
		items.add(item0);
	}

	private void rotateBackward(){
		// Every item moves one place toward the end, so the item above the center becomes the
		// center.
		PickerItem itemLast  = items.get(items.size() - 1);
		items.remove(items.size() - 1);
		items.add(0, itemLast);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewHeight = getMeasuredHeight();
		viewWidth = getMeasuredWidth();
		// 按照View的高度计算字体大小
		itemSize = viewHeight / 5.0f;
		// For a height of 200, itemSize is 40 and itemGap is 20, which makes the item step 2.8 ×
		// 20 = 56 px.
		itemGap = itemSize / 2;
		measured = true;

		invalidate();
	}

	private void initPaint() {
		// Creates the timer and the empty list as well as the paint, so each constructor must call
		// this. The color set here is overwritten on every draw.
		timer = new Timer();
		items = new ArrayList<>();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(getResources().getColor(R.color.device_gray));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(measured)
			drawItems(canvas);
	}

	private void drawItems(Canvas canvas) {
		// A quarter of the view height: the distance from the center at which computeScale reaches
		// 0.
		float halfHeight = viewHeight / 4.0f;
		float relativeSize = computeScale(halfHeight, scrollOffset);
		// Text size runs from itemGap at scale 0 to itemSize at scale 1, so at rest the center
		// item gets the full itemSize.
		float textSize = itemGap + relativeSize * (itemSize - itemGap);

		// 绘制中间文字
		paint.setTextSize(textSize);
		paint.setColor(getResources().getColor(R.color.primary_color));
		paint.setAlpha((int) ((maxAlpha - minAlpha) *relativeSize + minAlpha));
		float x = (float) (viewWidth / 2.0);
		float y = (float) (viewHeight / 2.0 + scrollOffset);
		Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
		// Subtracting the mean of the font's top and bottom centers the glyphs on y instead of
		// sitting them on it.
		float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
		canvas.drawText(items.get(selectedIndex).getText(), x, baseline, paint);

		// 绘制上半部分文字
		for (int i = 1; (selectedIndex - i) >= 0; i++) {
			drawItem(canvas, i, -1);
		}

		// 绘制下方文字
		for (int i = 1; (selectedIndex + i) < items.size(); i++) {
			drawItem(canvas, i, 1);
		}
	}

	private void drawItem(Canvas canvas, int offsetItems, int direction) {
		// The item's distance from the center is its step count times 2.8 × itemGap, plus the drag
		// offset in its own direction. With itemGap 20 and scrollOffset 10, the first item below
		// sits 56 + 10 = 66 px below the center and the first above sits 56 − 10 = 46 px above it.
		float offset = 2.8f * itemGap * offsetItems + direction * scrollOffset;
		float relativeSize = computeScale(viewHeight / 4.0f, offset);
		float textSize = itemGap + relativeSize * (itemSize - itemGap);

		paint.setTextSize(textSize);
		paint.setColor(getResources().getColor(R.color.device_gray));
		paint.setAlpha((int) ((maxAlpha - minAlpha) *relativeSize + minAlpha));
		float dy = direction * offset;
		float y = (float) (viewHeight / 2.0 + dy);
		Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
		float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
		canvas.drawText(
				items.get(selectedIndex + direction * offsetItems).getText(),
				(float) (viewWidth / 2.0), baseline, paint);

	}

	private float computeScale(float halfHeight, float offset) {
		// Returns 1 − (offset/halfHeight)², clamped at 0. With halfHeight 50, an offset of 25
		// gives 0.75 and 50 or more gives 0; the sign of the offset does not matter.
		float relativeSize = (float)(1 - Math.pow(offset / halfHeight, 2));
		return relativeSize < 0 ? 0 : relativeSize;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			actionDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			actionMove(event);
			break;
		case MotionEvent.ACTION_UP:
			// ACTION_UP falls through to default, which does nothing more.
			actionUp(event);
		default:
			break;
		}

		// Returning true for every event, DOWN included, keeps the rest of the gesture coming to
		// this view.
		return true;
	}

	private void actionDown(MotionEvent event) {
		// A new touch stops any settle animation where it is, so the drag continues from the
		// current offset.
		if (scrollTask != null) {
			scrollTask.cancel();
			scrollTask = null;
		}
		lastTouchY = event.getY();
	}

	private void actionMove(MotionEvent event) {
		scrollOffset += event.getY() - lastTouchY;
		// Past half a step (28 px when itemGap is 20), the list rotates by one item and the offset
		// jumps back a whole step; for example, 30 becomes −26. The new center item is then drawn
		// exactly where its neighbour was. Only one rotation happens per event.
		if (scrollOffset > itemGap * 2.8f / 2) {
			rotateBackward();
			scrollOffset -= itemGap * 2.8f;
		} else if (scrollOffset < -2.8f * itemGap / 2) {
			rotateForward();
			scrollOffset += itemGap * 2.8f;
		}

		lastTouchY = event.getY();
		invalidate();
	}

	private void actionUp(MotionEvent event) {
		// A release with no displacement needs no animation, and the listener is not told in that
		// case.
		if (Math.abs(scrollOffset) < 0.0001) {
			scrollOffset = 0;
		} else {
			// Any earlier task is cancelled first so that only one task feeds the handler.
			if (scrollTask != null) {
				scrollTask.cancel();
				scrollTask = null;
			}
			
			scrollTask = new ScrollTask(handler);
			// Delay 0 and period 10 ms. The timer thread only posts messages; the offset is
			// changed on the handler's thread.
			timer.schedule(scrollTask, 0, 10);
		}
	}

	// Created with no Looper argument, so it runs on the thread that built the view.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Each message moves the offset 2 px toward zero and snaps it to 0 once it is within 2
			// px. An offset of 7 goes 5, 3, 1 and then 0 on the fourth message, about 40 ms in.
			if (Math.abs(scrollOffset) < 2) {
				scrollOffset = 0;
				// Because scrollTask is cleared here, messages still queued after cancel skip this
				// block and the listener is told only once.
				if (scrollTask != null) {
					scrollTask.cancel();
					scrollTask = null;
					
					notifySelected();
				}
			} else {
				scrollOffset = scrollOffset - scrollOffset / Math.abs(scrollOffset) * 2;
			}
			invalidate();
		}
	};

	// Runs on the Timer's background thread and only posts an empty message to the handler.
	class ScrollTask extends TimerTask {
		Handler handler;

		public ScrollTask(Handler handler) {
			this.handler = handler;
		}

		public void run() {
			handler.sendMessage(handler.obtainMessage());
		}
	}
}
