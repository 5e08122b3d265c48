/*
 * Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library), a
 * library that no registry serves: a vertical container holding a refreshable view between a header
 * and a footer. Pulling the view down at its top (or up at its end, per the Mode) past a threshold and
 * letting go shows the refreshing text and calls the OnRefreshListener; onRefreshComplete() ends it.
 * Views given to it in a layout go into the refreshable view.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The library's Mode also has DISABLED, BOTH and MANUAL_REFRESH_ONLY. This stub offers only
     * these two, so a container cannot be set to pull from both ends or to no pulling.
     */
    public enum Mode {
        PULL_FROM_START,
        PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_THRESHOLD_DP = 64;

    private final T refreshableView;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final int touchSlop;
    private final int threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private float downY;
    /** The header or footer being pulled, or null. */
    private LoadingLayout pulled;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
        header = new LoadingLayout(context);
        footer = new LoadingLayout(context);
        // The refreshable view takes the layout's attributes (divider, columns, ...) but not its id.
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(View.NO_ID);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the refreshing state at the pulling end without calling the listener. */
    public final void setRefreshing(boolean doScroll) {
        if (!refreshing) {
            refreshing = true;
            (mode == Mode.PULL_FROM_END ? footer : header).showRefreshing();
        }
    }

    /** Ends the refreshing state and hides the header and footer. */
    public final void onRefreshComplete() {
        refreshing = false;
        pulled = null;
        header.hide();
        footer.hide();
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    /** The texts of the header (start), the footer (end) or both. */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                for (LoadingLayout layout : layouts()) {
                    layout.setLastUpdatedLabel(label);
                }
            }

            @Override
            public void setPullLabel(CharSequence pullLabel) {
                for (LoadingLayout layout : layouts()) {
                    layout.setPullLabel(pullLabel);
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                for (LoadingLayout layout : layouts()) {
                    layout.setRefreshingLabel(refreshingLabel);
                }
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                for (LoadingLayout layout : layouts()) {
                    layout.setReleaseLabel(releaseLabel);
                }
            }

            private LoadingLayout[] layouts() {
                return includeStart && includeEnd ? new LoadingLayout[]{header, footer}
                        : includeStart ? new LoadingLayout[]{header}
                        : includeEnd ? new LoadingLayout[]{footer} : new LoadingLayout[0];
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return track(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    /** Follows a pull; true while one is under way, so this container takes the touch events. */
    private boolean track(MotionEvent event) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulled = null;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (pulled == null) {
                    if (mode == Mode.PULL_FROM_START && dy > touchSlop && !refreshableView.canScrollVertically(-1)) {
                        pulled = header;
                    } else if (mode == Mode.PULL_FROM_END && -dy > touchSlop && !refreshableView.canScrollVertically(1)) {
                        pulled = footer;
                    }
                }
                if (pulled != null) {
                    // In the library, the header or footer slides in with the finger and the
                    // content moves with it. This stub only makes it visible with the pull or
                    // release text. The content stays where it is.
                    pulled.showPull(Math.abs(dy) >= threshold);
                }
                return pulled != null;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulled == null) {
                    return false;
                }
                LoadingLayout layout = pulled;
                pulled = null;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= threshold) {
                    refreshing = true;
                    layout.showRefreshing();
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    }
                } else {
                    layout.hide();
                }
                return true;
            default:
                return pulled != null;
        }
    }

    /** A header or footer: a spinner beside the label and the last-updated line, hidden when idle. */
    private static final class LoadingLayout extends LinearLayout {
        private final ProgressBar progress;
        private final TextView label;
        private final TextView lastUpdated;
        private CharSequence pullLabel = "Pull to refresh";
        private CharSequence releaseLabel = "Release to refresh";
        private CharSequence refreshingLabel = "Refreshing...";

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            addView(progress);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setPadding(padding, 0, 0, 0);
            label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            lastUpdated = new TextView(context);
            lastUpdated.setGravity(Gravity.CENTER);
            lastUpdated.setVisibility(GONE);
            texts.addView(label);
            texts.addView(lastUpdated);
            addView(texts);
            hide();
        }

        void setLastUpdatedLabel(CharSequence text) {
            lastUpdated.setText(text);
            lastUpdated.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        }

        void setPullLabel(CharSequence text) {
            pullLabel = text;
        }

        void setReleaseLabel(CharSequence text) {
            releaseLabel = text;
        }

        void setRefreshingLabel(CharSequence text) {
            refreshingLabel = text;
        }

        void showPull(boolean farEnough) {
            progress.setVisibility(GONE);
            label.setText(farEnough ? releaseLabel : pullLabel);
            setVisibility(VISIBLE);
        }

        void showRefreshing() {
            progress.setVisibility(VISIBLE);
            label.setText(refreshingLabel);
            setVisibility(VISIBLE);
        }

        void hide() {
            setVisibility(GONE);
        }
    }
}
