/*
 * A View that draws a rim circle and, while spinning, a 90° arc on top. Each onDraw moves the arc
 * forward 6° and requests the next animation frame, so the loop runs only while spinning is true
 * and the view keeps being drawn. The default size is 48dp plus padding.
 */
package net.taltaria.lottery.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning ring: a rim circle with a turning arc. It spins from creation until stopSpinning().
 */
public class ProgressWheel extends View {

    /**
     * Both strokes are 4dp wide, set in the constructor. The bar has round caps.
     */
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // No text is set by the layouts; the colour is kept for the callers that style it.
    private int textColor = 0xFF000000;
    private final RectF bounds = new RectF();
    /**
     * Starts true, so the wheel spins from construction.
     */
    private boolean spinning = true;
    private float angle;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, a density of 2 gives an 8-pixel stroke.
        float width = 4 * context.getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(0x33000000);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(0xFFE53935);
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        // Resetting the angle makes the next spin start from the top.
        angle = 0;
        invalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    /**
     * This is protected, and subclasses such as LCProgressWheel use it to restyle the bar.
     */
    protected void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize lets an EXACTLY spec win and an AT_MOST spec cap this preferred size.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by one stroke width keeps the stroke from being clipped at the edge. For
        // example, a 96x96 content area with an 8-pixel stroke gives a diameter of 80, centred 8
        // pixels in.
        float inset = rimPaint.getStrokeWidth();
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float d = Math.min(w, h) - 2 * inset;
        // A view too small for the circle draws nothing, not even the rim.
        if (d <= 0) {
            return;
        }
        float left = getPaddingLeft() + (w - d) / 2;
        float top = getPaddingTop() + (h - d) / 2;
        bounds.set(left, top, left + d, top + d);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        if (spinning) {
            // Canvas 0° is three o'clock, so subtracting 90 starts angle 0 at twelve o'clock.
            canvas.drawArc(bounds, angle - 90, 90, false, barPaint);
            // At 6° per frame, a full turn takes 60 frames.
            angle = (angle + 6) % 360;
            postInvalidateOnAnimation();
        }
    }
}
