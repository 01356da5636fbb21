/*
 * Turns touches into an integer progress and draws it as a line on a disc. onTouchEvent changes
 * the angle of a touch around the centre into a progress. Both it and the public setProgress go
 * through one private setter that clamps, redraws and calls the listener, with a flag that tells
 * touch changes from changes made in code.
 */
package live.wireless.microphone.mic.bluetooth.blutoothequalizer.viewss;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import live.wireless.microphone.mic.bluetooth.R;

/**
 * Rotary knob from 0 to max (19 unless the layout sets max) over 300 degrees, -150 to 150 from the
 * top, the angles Utils.getRotationAngle gives the knob images. It draws a round body in
 * progress_secondary_color and an indicator line in progress_primary_color; turning it by touch
 * reports the new progress as a user change.
 */
public class KnobController extends View {

    public interface onProgressChangedListener {
        void onProgressChanged(int progress, boolean fromUser);
    }

    private static final float SWEEP = 300f;
    private int max = 19;
    private int progress = 0;
    private final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onProgressChangedListener listener;

    public KnobController(Context context) {
        this(context, null);
    }

    public KnobController(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KnobController);
        // max is the divisor for the indicator angle in onDraw, and the start progress is clamped
        // into 0..max.
        max = a.getInteger(R.styleable.KnobController_max, max);
        progress = Math.max(0, Math.min(a.getInteger(R.styleable.KnobController_start_progress, 0), max));
        setEnabled(a.getBoolean(R.styleable.KnobController_enabled, true));
        bodyPaint.setColor(a.getColor(R.styleable.KnobController_progress_secondary_color, Color.DKGRAY));
        indicatorPaint.setColor(a.getColor(R.styleable.KnobController_progress_primary_color, Color.WHITE));
        indicatorPaint.setStrokeWidth(a.getDimension(R.styleable.KnobController_indicator_width,
                4 * context.getResources().getDisplayMetrics().density));
        a.recycle();
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // One stroke width of margin keeps the round-capped indicator inside the view; a view too
        // small for it draws nothing.
        float radius = Math.min(cx, cy) - indicatorPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, bodyPaint);
        // Progress maps linearly onto -150..150 degrees. With max 19, progress 0 gives -150, 19
        // gives 150, and 10 gives 300 * 10 / 19 - 150, about 7.9.
        double angle = Math.toRadians(SWEEP * progress / max - SWEEP / 2);
        float sin = (float) Math.sin(angle);
        float cos = (float) Math.cos(angle);
        // Angles count clockwise from straight up, so x adds sin and y subtracts cos because
        // screen y grows downward. The line runs from 45% to 85% of the radius.
        canvas.drawLine(cx + sin * radius * 0.45f, cy - cos * radius * 0.45f,
                cx + sin * radius * 0.85f, cy - cos * radius * 0.85f, indicatorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled knob returns false, so it does not consume the touch.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture while the knob is
                    // turned.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            // ACTION_DOWN falls through into this case, so a tap alone sets the progress from
            // where it lands.
            case MotionEvent.ACTION_MOVE:
                // Angle of the touch from the top, clockwise, held inside the knob's sweep.
                double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f,
                        getHeight() / 2f - event.getY()));
                // Touches in the 60 degree gap at the bottom pin to the nearer end; for example
                // 170 degrees becomes 150, the maximum.
                angle = Math.max(-SWEEP / 2, Math.min(SWEEP / 2, angle));
                // Example with max 19: a touch straight up (0 degrees) gives round(150 / 300 * 19)
                // = round(9.5) = 10.
                int newProgress = (int) Math.round((angle + SWEEP / 2) / SWEEP * max);
                // Only a change of step calls the setter, so small moves inside one step don't
                // call the listener again.
                if (newProgress != progress) {
                    setProgress(newProgress, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return false;
    }

    /**
     * Calls from code report fromUser as false, so listeners can tell them apart from touch
     * changes.
     */
    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int progress, boolean fromUser) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this.progress, fromUser);
        }
    }

    public void setOnProgressChangedListener(onProgressChangedListener listener) {
        this.listener = listener;
    }
}
