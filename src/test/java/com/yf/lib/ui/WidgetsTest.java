/*
 * Runs three UI checks under Robolectric. BottomTabLayout must wire a FragmentTabHost to a
 * fragment manager. RoundedProgressBar must draw its fill into a bitmap with native graphics.
 * NumberSpannable must attach provider spans to the digits of a string, and DisplayUtils must
 * convert dp at xhdpi density. The tab test calls layout.setup with the activity's fragment
 * manager before adding tabs. It then idles the main looper so queued work runs before anything is
 * inspected.
 */
package com.yf.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;

import com.yf.lib.text.NumberSpannable;
import com.yf.lib.ui.views.BottomTabLayout;
import com.yf.lib.ui.views.RoundedProgressBar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Minimal tab page: an empty FrameLayout, enough to check where the fragment's view gets
     * attached.
     */
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    @Test
    public void aTappedBottomTabShowsItsFragmentAboveTheTabRow() {
        // setup() drives the activity to the resumed state before any tab is added.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BottomTabLayout layout = new BottomTabLayout(activity);
        activity.setContentView(layout);
        layout.setup(activity.getSupportFragmentManager());
        FragmentTabHost host = layout.getTabHost();
        Bundle args = new Bundle();
        // Key "1" carries a marker value, so the test can tell that the "me" fragment got this
        // Bundle as its arguments.
        args.putString("1", "me");
        host.addTab(host.newTabSpec("goal").setIndicator("Goal"), PageFragment.class, null);
        host.addTab(host.newTabSpec("me").setIndicator("Me"), PageFragment.class, args);
        shadowOf(Looper.getMainLooper()).idle();

        TabWidget tabs = (TabWidget) layout.findViewById(android.R.id.tabs);
        tabs.getChildTabViewAt(1).performClick();
        // Advancing 100 ms lets the tab switch finish before the fragment is looked up by its tag
        // "me".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("me");
        assertEquals(1, host.getCurrentTab());
        assertEquals("me", shown.getArguments().getString("1"));
        View content = layout.findViewById(com.yf.lib.R.id.libyf_tab_content);
        // The fragment's view must hang directly under the libyf_tab_content container.
        assertSame(content, shown.getView().getParent());
        assertTrue(content.getHeight() > 0);
        // The tab row must start at or below the content's bottom edge, so the pages sit above the
        // tabs.
        assertTrue(tabs.getTop() >= content.getBottom());
        assertEquals(2, tabs.getTabCount());
        // The second tab starts at or right of the first tab's right edge, so the tabs lie side by
        // side.
        assertTrue(tabs.getChildTabViewAt(1).getLeft() >= tabs.getChildTabViewAt(0).getRight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundedBarFillsItsProgressFromTheLeft() {
        RoundedProgressBar bar = new RoundedProgressBar(RuntimeEnvironment.getApplication());
        // Green is the background colour; the fill colour is left at the bar's default.
        bar.setBgColor(0xFF00FF00);
        bar.setProgress(30);
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 200, 20);
        Bitmap bitmap = Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));

        // With progress 30, x = 40 must be an opaque colour other than the background, and x = 150
        // must still show green.
        int filled = bitmap.getPixel(40, 10);
        assertNotEquals(0xFF00FF00, filled);
        assertEquals(0xFF, filled >>> 24);
        assertEquals(0xFF00FF00, bitmap.getPixel(150, 10));
        // The corner pixel must stay transparent, so the bar does not paint over its top-left
        // corner.
        assertEquals(0, bitmap.getPixel(0, 0));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void numbersGetTheTypefaceAndDpFollowTheScreen() {
        final Typeface bold = Typeface.create(Typeface.SERIF, Typeface.BOLD);
        // The provider's spans are attached to the run of digits; this provider returns one
        // TypefaceSpan whatever the argument.
        NumberSpannable text = new NumberSpannable("12 km", Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new NumberSpannable.SpanProvider() {
            @Override
            public Object[] getSpans(int what) {
                return new Object[]{new TypefaceSpan(bold)};
            }
        });
        TypefaceSpan[] spans = text.getSpans(0, text.length(), TypefaceSpan.class);
        assertEquals(1, spans.length);
        // The span ends at 2, so it covers "12" and not the space or "km".
        assertEquals(2, text.getSpanEnd(spans[0]));
        android.text.TextPaint paint = new android.text.TextPaint();
        spans[0].updateMeasureState(paint);
        assertSame(bold, paint.getTypeface());

        DisplayUtils.init(RuntimeEnvironment.getApplication());
        // xhdpi means a density of 2, so 3 dp becomes 6 px.
        assertEquals(6f, DisplayUtils.getInstance().dpToPx(3), 0.001f);
    }
}
