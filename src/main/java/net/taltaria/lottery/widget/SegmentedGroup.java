/*
 * Styles every RadioButton child of this horizontal RadioGroup as one segment of a joined bar. The
 * end of inflation and each added or removed child rerun updateBackground over all children, so
 * the corner rounding follows the current first and last positions. Each button gets a
 * StateListDrawable of two GradientDrawables that share corner radii and a TINT_COLOR border:
 * filled with the tint when checked, white otherwise, with the text colours swapped to match.
 */
package net.taltaria.lottery.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A horizontal RadioGroup whose RadioButtons are drawn as joined segments: outlined when off,
 * filled when checked, rounded at the two outer ends.
 */
public class SegmentedGroup extends RadioGroup {

    private static final int TINT_COLOR = 0xFFE53935;
    private static final int UNCHECKED_COLOR = 0xFFFFFFFF;

    /**
     * Corner radius in pixels, 4dp; at density 2.0 this is 8px.
     */
    private final float radius;
    /**
     * Border width in pixels: one dp truncated, never below 1, so density 0.75 still gives 1px. It
     * is also the overlap used to merge the borders of neighbouring segments.
     */
    private final int stroke;

    public SegmentedGroup(Context context) {
        this(context, null);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = context.getResources().getDisplayMetrics().density;
        radius = 4 * dp;
        stroke = Math.max(1, (int) dp);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateBackground();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        updateBackground();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        updateBackground();
    }

    private void updateBackground() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!(child instanceof RadioButton)) {
                continue;
            }
            RadioButton button = (RadioButton) child;
            // Segments set apart by margins are rounded on both sides; joined ones only at the ends.
            boolean apart = child.getLayoutParams() instanceof MarginLayoutParams
                    && (((MarginLayoutParams) child.getLayoutParams()).leftMargin > 0
                    || ((MarginLayoutParams) child.getLayoutParams()).rightMargin > 0);
            // Index counts every child, not only buttons. Example with three joined buttons: index
            // 0 rounds its left side only, index 1 gets square corners, index 2 rounds its right
            // side only. If the last child is not a RadioButton, the last button keeps a square
            // right side.
            float left = i == 0 || apart ? radius : 0;
            float right = i == count - 1 || apart ? radius : 0;
            // top-left, top-right, bottom-right, bottom-left
            float[] radii = {left, left, right, right, right, right, left, left};
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_checked}, segment(radii, TINT_COLOR));
            background.addState(new int[]{}, segment(radii, UNCHECKED_COLOR));
            button.setBackground(background);
            // Removes the radio circle so that only the segment background shows.
            button.setButtonDrawable(null);
            button.setGravity(Gravity.CENTER);
            // Checked text is white on the tinted fill; unchecked text is tinted on white.
            button.setTextColor(new ColorStateList(
                    new int[][]{{android.R.attr.state_checked}, {}},
                    new int[]{UNCHECKED_COLOR, TINT_COLOR}));
            // Only a zero left margin is replaced, so a margin set in the layout is kept, and a
            // later pass sees -stroke and leaves it as it is.
            if (i > 0 && child.getLayoutParams() instanceof MarginLayoutParams
                    && ((MarginLayoutParams) child.getLayoutParams()).leftMargin == 0) {
                // Overlap the shared border so neighbouring segments show a single line.
                ((MarginLayoutParams) child.getLayoutParams()).leftMargin = -stroke;
            }
        }
    }

    /**
     * Builds the shape for one state; both states share the tinted border and differ only in fill.
     */
    private GradientDrawable segment(float[] radii, int fill) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(radii);
        drawable.setColor(fill);
        drawable.setStroke(stroke, TINT_COLOR);
        return drawable;
    }
}
