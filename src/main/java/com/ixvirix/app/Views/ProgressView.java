/*
 * Draws a horizontal bar whose length is the progress percentage of the view width, drawn as one
 * thick round-capped stroke. setProgress and setColor store the new value and invalidate, and
 * onDraw rebuilds the path from the current size on every pass. The color starts as the Navigation
 * layout's progress color.
 */
package com.ixvirix.app.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.ixvirix.app.Hud.HudLayout;
import com.ixvirix.app.Settings;

public class ProgressView extends View {
    private Path path;
    private final Paint paint = new Paint();

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        path = new Path();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Settings.get(HudLayout.Type.Navigation).getProgressColor(context));
    }

    /**
     * Percentage out of 100, starting at 50. It is not clamped, so a value above 100 extends the
     * line past the width.
     */
    private int mProgress = 50;

    @Override
    protected void onDraw(Canvas canvas) {
        // compute the required parameters
        float w = getWidth();
        float h = getHeight();
        // The stroke thickness equals the smaller side, and the line runs along y = s/2, so in a
        // wide view the bar fills the height. For example, a 200×20 view at 50% draws from x 0 to
        // 100 at y 10, 20 px thick. Round caps add 10 px past each end, so the left cap is
        // clipped.
        float s = Math.min(w, h);

        path.reset();
        path.moveTo(0, s / 2);
        path.lineTo(w * (mProgress / 100f), s / 2);

        // Both the corner radius and the stroke width follow the current size on every draw.
        paint.setPathEffect(new CornerPathEffect(s));
        paint.setStrokeWidth(s);

        canvas.drawPath(path, paint);
    }

    public void setColor(int progressColor) {
        paint.setColor(progressColor);
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }
}
