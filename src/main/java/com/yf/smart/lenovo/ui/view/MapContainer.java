/*
 * Keeps an enclosing ScrollView from intercepting touches while a gesture is inside this layout,
 * and lets it intercept again when the finger lifts. setScrollView must be called before any touch
 * arrives.
 */
package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class MapContainer extends RelativeLayout{
	private ScrollView scrollView;
	
	public MapContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapContainer(Context context) {
		super(context);
	}
	
	public void setScrollView(ScrollView scrollView){
		this.scrollView = scrollView;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only ACTION_UP gives interception back. DOWN, MOVE and CANCEL all keep it blocked, and
		// returning false still lets children receive every event.
		if(ev.getAction() == MotionEvent.ACTION_UP){
			scrollView.requestDisallowInterceptTouchEvent(false);
		}else{
			scrollView.requestDisallowInterceptTouchEvent(true);
		}
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes any touch that reaches the layout itself, so the gesture is not handed back to
		// the parents.
		return true;
	}
}
