/*
 * ScrollView that forwards each scroll position change to one optional listener, passing itself
 * along with the new and previous offsets.
 */
package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
    private ScrollViewListener scrollListener = null;

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        scrollListener = scrollViewListener;
    }

    /**
     * Super runs first so ScrollView finishes its own handling before the listener is told. With
     * no listener set, nothing else happens.
     */
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollListener != null) {
            scrollListener.onScrolled(this, x, y, oldx, oldy);
        }
    }

    /*滚动的回调接口*/
    public interface ScrollViewListener {

        /**
         * x and y are the new horizontal and vertical scroll offsets in pixels; oldX and oldY are
         * the values before this change.
         */
        void onScrolled(ObservableScrollView obscrollview, int x, int y, int oldX, int oldY);

    }
}
