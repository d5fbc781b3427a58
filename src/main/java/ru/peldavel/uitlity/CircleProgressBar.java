/*
 * Draws a circular progress arc whose sweep follows a progress value from 0 to 100, with a 4 dp
 * stroke and a colour that can be changed at run time.
 */
package ru.peldavel.uitlity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress indicator: an arc from the top, clockwise, for a progress of 0 to 100.
 * "progress" is animated through ObjectAnimator, which needs the getter and setter.
 */
public class CircleProgressBar extends View {
    private float progress = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.DKGRAY);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Clamps the value before redrawing, so 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the bounds by half the stroke so the stroke's outer edge stays inside the view. A
        // progress of 25 sweeps 90 degrees, from -90 (twelve o'clock) to 0 (three o'clock).
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, -90, 360 * progress / 100, false, paint);
    }
}
