/*
 * Stand-in for the AR engine's camera view. The real engine (image tracking on the camera feed)
 * is not rebuilt here: this view shows which image target it is looking for, and a tap on it
 * stands for the camera recognising that target.
 */
package arengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class CameraTargetView extends View {

    public interface OnTargetFoundListener {
        void onTargetFound(String target);
    }

    private String target;
    private OnTargetFoundListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CameraTargetView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && target != null) {
                    listener.onTargetFound(target);
                }
            }
        });
    }

    /** The image target the engine is to recognise. */
    public void setTarget(String target) {
        this.target = target;
        invalidate();
    }

    public void setOnTargetFoundListener(OnTargetFoundListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setTextSize(getResources().getDisplayMetrics().density * 18);
        canvas.drawText("AR: " + target, getWidth() / 10f, getHeight() / 2f, paint);
    }
}
