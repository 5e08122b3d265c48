/*
 * Text view that shows text with its numbers styled apart from the rest. setContent wraps the text
 * in a NumberSpannable and hands it spanFactory as the source of the styling spans. Those spans
 * give a pixel size, a bold condensed font loaded through TypefaceCache, and, if a number color
 * was set, a color. The last content is kept so that setNumberSize and setNumberColor can rebuild
 * the text in the new style.
 */
package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.yf.lib.text.NumberSpannable;
import com.yf.lib.ui.TypefaceSpan;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.ui.TypefaceCache;

public class OutstandingNumberTextView extends TextView {
    /**
     * The last text passed to setContent, before spans are added. While it is null, the setters
     * only store their value.
     */
    private CharSequence content;
    private int numberSize;
    private int numberColor;
    /**
     * Only when this is true does spanFactory add a color span; otherwise numbers keep the view's
     * text color.
     */
    private boolean hasNumberColor = false;

    public OutstandingNumberTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OutstandingNumberTextView, defStyle, 0);
        // Defaults to the view's own text size, so numbers differ in size only when the attribute
        // is set. getDimensionPixelOffset truncates to whole pixels.
        numberSize = a.getDimensionPixelOffset(0,
                (int) getTextSize());
        if (a.hasValue(1)) {
            numberColor = a.getColor(1, 0xFF000000);
            hasNumberColor = true;
        }
        a.recycle();
    }

    public OutstandingNumberTextView(Context context) {
        this(context, null);
    }

    public OutstandingNumberTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public void setContent(CharSequence content) {
        this.content = content;
        // A new spannable is built on every call, and spanFactory creates fresh span objects each
        // time. That is why the setters can simply call this again.
        CharSequence result = new NumberSpannable(content, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, spanFactory);
        setText(result);
    }

    public void setContent(int resid) {
        // getText keeps any styling in the string resource, and it is passed on into the
        // spannable.
        CharSequence source = getContext().getResources().getText(resid);
        setContent(source);
    }

    public void setNumberSize(int size) {
        this.numberSize = size;
        if(content != null){
            setContent(content);
        }
    }

    public void setNumberColor(int color) {
        this.numberColor = color;
        this.hasNumberColor = true;
        if(content != null){
            setContent(content);
        }
    }

    private NumberSpannable.SpanProvider spanFactory = new NumberSpannable.SpanProvider() {
        @Override
        public Object[] getSpans(int color) {
            // The color argument is not used; color comes only from numberColor. The typeface is
            // requested from TypefaceCache on every call, and the false flag makes numberSize a
            // pixel size rather than dip.
            Typeface tf = TypefaceCache.loadTypeface(getContext(), "fonts/dincond_bold.otf");
            if (hasNumberColor) {
                return new Object[]{
                        new AbsoluteSizeSpan(numberSize, false),
                        new TypefaceSpan(tf),
                        new ForegroundColorSpan(numberColor)
                };
            } else {
                return new Object[]{
                        new AbsoluteSizeSpan(numberSize, false),
                        new TypefaceSpan(tf)
                };
            }
        }
    };
}
