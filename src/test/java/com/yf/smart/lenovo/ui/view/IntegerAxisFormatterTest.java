package com.yf.smart.lenovo.ui.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Swim chart x axis: lap numbers are shown only for the laps the session has. */
public class IntegerAxisFormatterTest {

    @Test
    public void labelsOnlyTheLapsOfTheSession() {
        IntegerAxisFormatter formatter = new IntegerAxisFormatter(5);
        assertEquals("3", formatter.getFormattedValue(3.7f, null));
        assertEquals("5", formatter.getFormattedValue(5f, null));
        assertEquals("", formatter.getFormattedValue(0f, null));
        assertEquals("", formatter.getFormattedValue(6f, null));
    }
}
