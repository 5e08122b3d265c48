/*
 * Measures a grid RecyclerView from its items, so the list can take the size of its content
 * instead of a fixed size. onMeasure walks every adapter position and asks measureItem for each
 * item's size, including margins, which is written into the shared measuredSize array. Along the
 * scroll axis it adds one item size per row or column of the grid. The cross axis comes from the
 * first item alone, and an EXACTLY spec from the parent replaces either computed value before
 * setMeasuredDimension.
 */
package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FullyGridLayoutManager extends GridLayoutManager {

    /**
     * Scratch buffer holding width then height, reused for every item; when a measure fails, the
     * previous item's values stay here and are counted again.
     */
    private int[] measuredSize = new int[2];

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;

        int iCount = getItemCount();
        int spanCount = getSpanCount();

        for (int i = 0; i < iCount; i++) {
            measureItem(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);

            // Along the scroll axis only positions where i % spanCount is 0 add a size, one per
            // line of the grid: 7 items with 3 spans add at i = 0, 3 and 6, three sizes in all.
            if (getOrientation() == HORIZONTAL) {
                // 如果是横向滚动
                width = i % spanCount == 0 ? width + measuredSize[0] : width;
                if (i == 0) height = measuredSize[1];// 只取第一次高度最大值
            } else {
                height = i % spanCount == 0 ? height + measuredSize[1] : height;
                if (i == 0) width = measuredSize[0];// 只取第一次宽度最大值
            }

        }

        // Only EXACTLY replaces the computed width; under AT_MOST or UNSPECIFIED the summed value
        // is used as is. With no items, both sizes stay 0.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            default:
                break;
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            default:
                break;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Writes into measuredDimension only when position is below the adapter's item count and a
     * view comes back. Otherwise the array is left unchanged. Any exception is printed and
     * swallowed.
     */
    private void measureItem(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        if (position < getItemCount()) {
            try {
                // Always fetches the view bound to adapter position 0, whatever position is
                // passed, so each item is sized as that view.
                View view = recycler.getViewForPosition(0);
                if (view != null) {
                    RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                    // With the UNSPECIFIED specs from onMeasure, a fixed layout width gives an
                    // EXACTLY child spec, while match or wrap content leaves the child
                    // unconstrained.
                    final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                            getPaddingLeft() + getPaddingRight(),
                            p.width);
                    final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                            getPaddingTop() + getPaddingBottom(),
                            p.height);
                    view.measure(childWidthSpec, childHeightSpec);
                    measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                    measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                    // Hands the view back to the recycler so the next call can reuse it.
                    recycler.recycleView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
