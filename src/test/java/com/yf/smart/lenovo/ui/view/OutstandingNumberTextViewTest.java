/*
 * Checks that setNumberColor, called after setContent, puts a single foreground span over the
 * digits and leaves the unit without colour.
 */
package com.yf.smart.lenovo.ui.view;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The big-number texts: a colour set from code paints the numbers and leaves the unit as it is. */
@RunWith(RobolectricTestRunner.class)
public class OutstandingNumberTextViewTest {

    @Test
    public void aColourSetFromCodePaintsOnlyTheNumbers() {
        OutstandingNumberTextView view = new OutstandingNumberTextView(RuntimeEnvironment.getApplication());
        view.setContent("12 km");
        // The colour is set after the content, so the test needs it applied to the text already
        // shown.
        view.setNumberColor(Color.RED);

        Spanned text = (Spanned) view.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // There is exactly one span: for "12 km" it covers characters 0 to 2, the number, and
        // leaves " km" uncoloured.
        assertEquals(1, spans.length);
        assertEquals(Color.RED, spans[0].getForegroundColor());
        assertEquals("12", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
    }
}
