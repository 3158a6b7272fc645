package net.taltaria.lottery.widget.countdownview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows a remaining time as HH:MM:SS. start(ms) counts down once a second on the main looper and
 * calls the OnCountdownEndListener at zero; updateShow(ms) only shows a value.
 */
public class CountdownView extends TextView {

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCountdownEndListener onCountdownEndListener;
    private long endUptime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long remaining = endUptime - SystemClock.uptimeMillis();
            if (remaining <= 0) {
                running = false;
                allShowZero();
                if (onCountdownEndListener != null) {
                    onCountdownEndListener.onEnd(CountdownView.this);
                }
                return;
            }
            updateShow(remaining);
            // Next tick when the shown second changes.
            long next = remaining % 1000;
            handler.postDelayed(this, next == 0 ? 1000 : next);
        }
    };

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getText().length() == 0) {
            allShowZero();
        }
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        onCountdownEndListener = listener;
    }

    /** Counts down from millis; a value of zero or less just shows zeros. */
    public void start(long millis) {
        stop();
        if (millis <= 0) {
            allShowZero();
            return;
        }
        endUptime = SystemClock.uptimeMillis() + millis;
        running = true;
        tick.run();
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void updateShow(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    public void allShowZero() {
        setText("00:00:00");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            handler.removeCallbacks(tick);
            tick.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Keeps counting state; ticking resumes when the view is attached again.
        handler.removeCallbacks(tick);
    }
}
