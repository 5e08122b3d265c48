/*
 * Strips emoji from text as it enters the field: one extra InputFilter walks the incoming text by
 * code point and keeps only what isEmoji rejects.
 */
package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Arrays;

/**
 * An EditText that drops emoji from what is typed or pasted (the user's nickname).
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		InputFilter[] filters = getFilters();
		// The filters already set, such as a maximum length from the layout, are copied and kept,
		// and the new one goes last.
		filters = Arrays.copyOf(filters, filters.length + 1);
		filters[filters.length - 1] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder kept = new StringBuilder();
				for (int i = start; i < end; ) {
					int c = Character.codePointAt(source, i);
					if (!isEmoji(c)) {
						kept.appendCodePoint(c);
					}
					// Stepping by charCount keeps both halves of a surrogate pair together, so a
					// pair is kept or dropped whole.
					i += Character.charCount(c);
				}
				// null lets the view take the source unchanged; only when something was dropped
				// does the shorter text replace it.
				return kept.length() == end - start ? null : kept;
			}
		};
		setFilters(filters);
	}

	static boolean isEmoji(int codePoint) {
		int type = Character.getType(codePoint);
		return Character.isSupplementaryCodePoint(codePoint) || type == Character.OTHER_SYMBOL
				|| codePoint == 0xFE0F || codePoint == 0x200D;
	}
}
