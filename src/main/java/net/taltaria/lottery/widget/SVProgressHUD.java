/*
 * Shows a progress box over an activity's content view. Wrapped contexts are unwrapped to their
 * Activity, and an existing Hud child is reused so there is at most one per activity. showInView
 * adds or updates the box, dismiss removes it at once, and dismissDelay removes it 500 ms later
 * unless showInView runs in between, which is detected with a generation counter. These calls
 * touch views, so they belong on the main thread.
 */
package net.taltaria.lottery.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small progress box (spinner and optional text) centred over an activity's content, one per
 * activity. Contexts that are not an activity (the application) are ignored.
 */
public class SVProgressHUD {

    public enum Style {
        PROGRESS
    }

    private static final long DISMISS_DELAY_MS = 500;

    public static void showInView(Context context, Style style, String text) {
        ViewGroup content = contentOf(context);
        if (content == null) {
            return;
        }
        // Reusing an existing Hud makes repeated show calls update its text instead of stacking
        // boxes.
        Hud hud = hudOf(content);
        if (hud == null) {
            hud = new Hud(content.getContext());
            content.addView(hud, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        hud.generation++; // cancels a pending dismissDelay
        // bringToFront keeps the box above views added to the content after it.
        hud.bringToFront();
        hud.text.setText(text);
        // Null or empty text hides the label, leaving only the spinner.
        hud.text.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public static void dismiss(Context context) {
        ViewGroup content = contentOf(context);
        if (content != null) {
            View hud = hudOf(content);
            if (hud != null) {
                // After this removal, a pending dismissDelay finds no parent and does nothing.
                content.removeView(hud);
            }
        }
    }

    public static void dismissDelay(final Context context) {
        ViewGroup content = contentOf(context);
        final Hud hud = content == null ? null : hudOf(content);
        if (hud == null) {
            return;
        }
        // If showInView runs before the delay ends, the box is kept. For example, generation 3
        // becomes 4, and the check 4 != 3 skips the removal.
        final int generation = hud.generation;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The parent check covers a box that was already removed by dismiss.
                if (hud.generation == generation && hud.getParent() instanceof ViewGroup) {
                    ((ViewGroup) hud.getParent()).removeView(hud);
                }
            }
        }, DISMISS_DELAY_MS);
    }

    private static Hud hudOf(ViewGroup content) {
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof Hud) {
                return (Hud) content.getChildAt(i);
            }
        }
        return null;
    }

    private static ViewGroup contentOf(Context context) {
        // Wrappers are peeled off until an Activity is reached. An application context ends at a
        // base context that is not a ContextWrapper, so the result is null.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return null;
        }
        return (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
    }

    private static class Hud extends LinearLayout {
        final TextView text;
        /**
         * Incremented by each showInView and compared by dismissDelay.
         */
        int generation;

        Hud(Context context) {
            super(context);
            float dp = context.getResources().getDisplayMetrics().density;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            int pad = (int) (16 * dp);
            setPadding(pad, pad, pad, pad);
            // A 90dp minimum keeps the box square-ish with short or no text.
            setMinimumWidth((int) (90 * dp));
            setMinimumHeight((int) (90 * dp));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xCC000000);
            bg.setCornerRadius(8 * dp);
            setBackground(bg);
            // Swallows touches on the box itself only; the rest of the screen stays usable.
            setClickable(true);

            addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            text = new TextView(context);
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setPadding(0, (int) (8 * dp), 0, 0);
            addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
