// Stand-in for MPAndroidChart 3's com.github.mikephil.charting.components.Legend (the plain charts
// draw no legend).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
