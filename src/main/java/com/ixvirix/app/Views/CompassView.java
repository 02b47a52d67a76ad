/*
 * Draws a compass needle as a filled north triangle and an outlined south triangle, rotated by the
 * last angle held in Settings.compassManager. When onNewAngle is called, the view only
 * invalidates; onDraw then reads the angle back from the manager rather than from the argument.
 * Both paints start in the Driving layout's direction color, and setColor can change them.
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
import com.ixvirix.app.Managers.CompassManager;
import com.ixvirix.app.Settings;

public class CompassView extends View implements CompassManager.Listener {
    private final Paint m_northPaint = new Paint();
    private final Paint m_southPaint = new Paint();

    /**
     * Built on the first draw from the view size at that moment, then reused. They are never
     * rebuilt, so a later size change keeps the original needle size.
     */
    private Path m_northPath;
    private Path m_southPath;

    public CompassView(Context context) {
        this(context, null);
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);

        m_northPaint.setAntiAlias(true);
        m_northPaint.setStyle(Paint.Style.FILL);
        m_northPaint.setColor(Settings.get(HudLayout.Type.Driving).getDirectionColor(context));

        m_southPaint.setAntiAlias(true);
        m_southPaint.setStyle(Paint.Style.STROKE);
        m_southPaint.setStrokeJoin(Paint.Join.ROUND);
        m_southPaint.setStrokeCap(Paint.Cap.ROUND);
        m_southPaint.setColor(Settings.get(HudLayout.Type.Driving).getDirectionColor(context));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // The needle fits the smaller side. For example, a 400×300 view gives size 300, which puts
        // the north tip 150 px above the centre.
        float size = Math.min(width, height);

        float cx = width / 2;
        float cy = height / 2;

        if (m_northPath == null || m_southPath == null) {
            m_northPath = new Path();
            m_southPath = new Path();

            // The gap is 5% of size: it separates the two halves, rounds the north corners and
            // sets the south outline width. For example, size 300 gives a gap of 15.
            float gap = size * 0.05f;

            // Coordinates are relative to the centre. The north triangle runs from y = -gap/2 up
            // to its tip at -size/2, and the south triangle is inset by gap on each side.
            m_northPath.moveTo(-size / 4, -gap / 2);
            m_northPath.lineTo(0, -size / 2);
            m_northPath.lineTo(size / 4, -gap / 2);
            m_northPath.close();

            m_southPath.moveTo(-size / 4 + gap, 0 + gap);
            m_southPath.lineTo(0, size / 2 - gap);
            m_southPath.lineTo(size / 4 - gap, 0 + gap);
            m_southPath.close();

            m_northPaint.setPathEffect(new CornerPathEffect(gap));
            m_southPaint.setStrokeWidth(gap);
        }

        // Translating first makes the rotation pivot around the view centre; positive angles turn
        // clockwise on an Android canvas.
        canvas.translate(cx, cy);
        canvas.rotate(Settings.compassManager.getLastAngle());
        canvas.drawPath(m_northPath, m_northPaint);
        canvas.drawPath(m_southPath, m_southPaint);
    }

    @Override
    public void onNewAngle(Context context, float angle) {
        // The angle argument is ignored because onDraw reads the current value from the compass
        // manager.
        invalidate();
    }

    /**
     * No invalidate here, so the new color appears on the next redraw.
     */
    public void setColor(int color) {
        m_northPaint.setColor(color);
        m_southPaint.setColor(color);
    }
}
