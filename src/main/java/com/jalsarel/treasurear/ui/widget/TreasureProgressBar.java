/*
 * setProgress stores the value and invalidates; onDraw then fills the whole view with the track
 * colour and draws the filled part over it.
 */
package com.jalsarel.treasurear.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat bar filled from the left with the progress, 0 to 100.
 */
public class TreasureProgressBar extends View {

    private int progress;
    private Paint paint = new Paint();

    public TreasureProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xFFDDDDDD);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(0xFFF5A623);
        // The fill width is the width times progress over 100: a 300 px bar at 40 is filled to 120
        // px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
