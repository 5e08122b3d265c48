// Stand-in for MPAndroidChart 3's com.github.mikephil.charting.components.IMarker: a view a chart
// shows at a touched entry.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface IMarker {

    /**
     * Called with the touched entry before the marker is drawn.
     */
    void refreshContent(Entry e, Highlight highlight);

    /**
     * Draws the marker with its bottom centre at (posX, posY).
     */
    void draw(Canvas canvas, float posX, float posY);
}
