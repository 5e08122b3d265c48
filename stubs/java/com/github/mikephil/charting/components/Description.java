// Stand-in for MPAndroidChart 3's com.github.mikephil.charting.components.Description (the chart's
// description text; the plain charts draw none).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
