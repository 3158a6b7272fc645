/*
 * A ProgressWheel restyled with a white bar on a faint white rim, a 16dp default padding and a
 * dark rounded background. Padding and background from the layout are kept when they are set.
 */
package net.taltaria.lottery.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

/**
 * The app's loading wheel: a white ProgressWheel on a dark rounded box, shown over a screen.
 */
public class LCProgressWheel extends ProgressWheel {

    public LCProgressWheel(Context context) {
        this(context, null);
    }

    public LCProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = context.getResources().getDisplayMetrics().density;
        // The default padding applies only when both left and top padding are 0, so padding set in
        // a layout wins.
        if (getPaddingLeft() == 0 && getPaddingTop() == 0) {
            int pad = (int) (16 * dp);
            setPadding(pad, pad, pad, pad);
        }
        setRimColor(0x44FFFFFF);
        setBarColor(0xFFFFFFFF);
        // A background set in the layout is kept. The dark box with 8dp corners is only the
        // fallback.
        if (getBackground() == null) {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xAA000000);
            bg.setCornerRadius(8 * dp);
            setBackground(bg);
        }
    }
}
