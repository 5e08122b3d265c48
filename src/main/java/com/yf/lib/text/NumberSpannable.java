/*
 * Spannable text that styles each run of digits and each '.', single-quote and double-quote
 * character with spans from a provider.
 */
package com.yf.lib.text;

import android.text.SpannableString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberSpannable extends SpannableString {

    public interface SpanProvider {
        public Object[] getSpans(int what);
    }

    public NumberSpannable(CharSequence text, int what, SpanProvider provider) {
        super(text);
        applySpans(text, what, provider);
    }

    private void applySpans(CharSequence text, int what, SpanProvider provider) {
        Pattern p = Pattern.compile("(\\d+|\\.|\\'|\")");
        Matcher m = p.matcher(text.toString());
        while (m.find()) {
            // Spans are fetched for each match because setting the same span object again moves
            // it. The value what serves as both the provider key and the span flags.
            Object[] spans = provider.getSpans(what);
            for (int i = 0; i < spans.length; i++) {
                setSpan(spans[i], m.start(), m.end(), what);
            }
        }
    }
}
