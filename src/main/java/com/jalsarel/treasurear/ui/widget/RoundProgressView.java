/*
 * setProgress stores the value and invalidates, so each onDraw repaints a full track circle in one
 * colour and then the progress arc in another on top of it.
 */
package com.jalsarel.treasurear.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress, 0 to 100.
 */
public class RoundProgressView extends View {

    private int progress;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 8f;
        paint.setStrokeWidth(stroke);
        // Insetting by a full stroke keeps the centred stroke inside the view: an 80x80 view gets
        // stroke 10, an oval from 10 to 70, and a ring spanning 5 to 75.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(0xFFDDDDDD);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFF2E7DD7);
        // A start angle of -90 is twelve o'clock; progress 25 sweeps 25 * 360 / 100 = 90 degrees.
        canvas.drawArc(oval, -90, progress * 360 / 100f, false, paint);
    }
}
