/*
 * Stacks a header, the scrollable child and a footer vertically and turns a drag past the child's
 * edge into a refresh. onInterceptTouchEvent watches the gesture, and once detectPull sees a pull
 * it takes the remaining events. onTouchEvent then updates the indicator text and, on release,
 * either calls startRefresh or resets. While mRefreshing is set, touches go straight to the child
 * until onRefreshComplete clears it and hides both indicators.
 */
package net.taltaria.lottery.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical container around a scrollable view T. Dragging down while T is at its top (or up
 * while it is at its end) and releasing past a threshold starts a refresh, as the Mode allows: a
 * header (or footer) shows until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Values of mPulling: the edge the current drag is pulling from, if any.
     */
    private static final int NONE = 0, FROM_START = 1, FROM_END = 2;

    private final T mRefreshableView;
    private final Indicator mHeader;
    private final Indicator mFooter;
    private final int mTouchSlop;
    /**
     * Drag distance at which a release refreshes: 60dp, so 120px at density 2.0.
     */
    private final int mThreshold;

    /**
     * Only pull-down is active unless setMode says otherwise.
     */
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    private int mPulling = NONE;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeader = new Indicator(context);
        mFooter = new Indicator(context);
        // Called from within this constructor, so an override runs before its subclass's fields
        // are initialised and must not rely on them.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 lets the child fill whatever space the visible header and
        // footer leave.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when T shows its first content, so a drag down may pull. */
    protected boolean isReadyForPullStart() {
        // canScrollVertically(-1) is false when no content remains above.
        return !mRefreshableView.canScrollVertically(-1);
    }

    /** True when T shows its last content, so a drag up may pull. */
    protected boolean isReadyForPullEnd() {
        return !mRefreshableView.canScrollVertically(1);
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        // Null turns pulling off.
        mMode = mode == null ? Mode.DISABLED : mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        // Only one listener kind is kept; setting either kind clears the other.
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /** Shows the header and refreshes as if pulled down, whatever the mode. */
    public void setRefreshing() {
        // Ignored while a refresh is running, so the listener is not called twice.
        if (!mRefreshing) {
            startRefresh(FROM_START);
        }
    }

    public void onRefreshComplete() {
        // Also resets the view after a released or cancelled pull that did not start a refresh.
        mRefreshing = false;
        mPulling = NONE;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    private void startRefresh(int from) {
        mRefreshing = true;
        mPulling = NONE;
        Indicator indicator = from == FROM_END ? mFooter : mHeader;
        indicator.show(from == FROM_END ? "正在加载..." : "正在刷新...", true);
        // OnRefreshListener gets both edges through its single callback; OnRefreshListener2 tells
        // the two edges apart.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (from == FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a refresh, or with pulling disabled, every event goes to the child.
        if (mRefreshing || mMode == Mode.DISABLED) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulling = NONE;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            detectPull(ev);
        }
        // Returning true makes this view take the rest of the gesture, and the child receives a
        // cancel.
        return mPulling != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing || mMode == Mode.DISABLED) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch (e.g. an empty list): keep the gesture.
                mDownY = ev.getY();
                mPulling = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                // If the pull was already detected in onInterceptTouchEvent, it stays set;
                // otherwise the drag started on this view itself and is detected here.
                if (mPulling == NONE) {
                    detectPull(ev);
                }
                if (mPulling != NONE) {
                    // Measures the whole drag from the down point, slop included. Example: with a
                    // 120px threshold, a 130px drag shows the release text and releasing there
                    // refreshes; at 100px, releasing only hides the header.
                    boolean far = Math.abs(ev.getY() - mDownY) >= mThreshold;
                    if (mPulling == FROM_END) {
                        mFooter.show(far ? "松开加载更多" : "上拉加载更多", false);
                    } else {
                        mHeader.show(far ? "松开刷新" : "下拉刷新", false);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A release below the threshold, or without a pull, only hides the indicators.
                if (mPulling != NONE && Math.abs(ev.getY() - mDownY) >= mThreshold) {
                    startRefresh(mPulling);
                } else {
                    onRefreshComplete();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                onRefreshComplete();
                return true;
            default:
                return true;
        }
    }

    private void detectPull(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        // The drag direction decides the edge. A downward drag past the slop needs the start edge
        // allowed and the child at its top; an upward drag likewise needs the end edge. A drag
        // that fits neither leaves mPulling at NONE, so the next move is checked again.
        if (dy > mTouchSlop && mMode.allowsStart() && isReadyForPullStart()) {
            mPulling = FROM_START;
        } else if (dy < -mTouchSlop && mMode.allowsEnd() && isReadyForPullEnd()) {
            mPulling = FROM_END;
        }
    }

    /** The header or footer row: a small spinner and a label. */
    private static class Indicator extends LinearLayout {
        private final ProgressBar progress;
        private final TextView label;

        Indicator(Context context) {
            super(context);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            setPadding(pad, pad, pad, pad);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            label = new TextView(context);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            label.setTextColor(0xFF666666);
            label.setPadding(pad / 2, 0, 0, 0);
            addView(progress);
            addView(label);
            setVisibility(GONE);
        }

        void show(String text, boolean busy) {
            label.setText(text);
            // busy shows the spinner for a running refresh; during the drag only the label shows.
            progress.setVisibility(busy ? VISIBLE : GONE);
            setVisibility(VISIBLE);
        }
    }
}
