/*
 * LinearLayout whose children can size themselves by percentages through the support library's
 * PercentLayoutHelper. Child params inflated from XML carry percent info. Each measure pass lets
 * the helper rewrite child sizes from those percentages before LinearLayout measures. After
 * layout, the original params are put back so the next pass starts from the XML values. The only
 * constructor takes attributes, so the layout is meant for inflation.
 */
package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.percent.PercentLayoutHelper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PercentLinearLayout extends LinearLayout {
	private PercentLayoutHelper percentHelper = new PercentLayoutHelper(this);
	
	public PercentLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Must come before super.onMeasure, so that LinearLayout measures with the sizes derived
		// from the percentages.
		percentHelper.adjustChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// If a child came out smaller than its content needs, the helper changes that child's
		// params and the whole layout is measured a second time.
		if (percentHelper.handleMeasuredStateTooSmall()) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
    }
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Puts back each child's original params, so the next measure derives percent sizes from
		// them again rather than from the adjusted ones.
		percentHelper.restoreOriginalParams();
	}
	
	@Override
	public PercentLayoutParams generateLayoutParams(AttributeSet attrs) {
		// Children inflated from XML get percent-aware params here. Children added in code with
		// other params go through LinearLayout's own generators.
		return new PercentLayoutParams(getContext(), attrs);
	}

	public static class PercentLayoutParams extends LinearLayout.LayoutParams implements PercentLayoutHelper.PercentLayoutParams {
		private PercentLayoutHelper.PercentLayoutInfo percentInfo;
		public PercentLayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			percentInfo = PercentLayoutHelper.getPercentLayoutInfo(c, attrs);
		}

		@Override
		public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
			return percentInfo;
		}

		@Override
		protected void setBaseAttributes(TypedArray a,
				int widthAttr, int heightAttr) {
			// Lets a percent child leave width or height out of the XML; LinearLayout's default
			// handling requires both.
			PercentLayoutHelper.fetchWidthAndHeight(this, a, widthAttr, heightAttr);
		}
	}

}
