/*
 * Draws a circular slider and turns touches into an integer progress. The constructor reads every
 * setting from styled attributes, with the field initializers as fallbacks, then clamps progress
 * into 0..max. onDraw turns progress into an angle through progressSweep and draws the background
 * arc, the progress arc and a thumb circle at the progress end. onTouchEvent wraps a drag in the
 * listener's start and stop callbacks and sends each down or move point to updateOnTouch.
 * updateOnTouch turns the touch angle back into progress and hands it to setProgress, the one
 * place that stores progress, notifies the listener and requests a redraw.
 */
package live.wireless.microphone.mic.bluetooth.blutoothequalizer.viewss;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import live.wireless.microphone.mic.bluetooth.R;

/**
 * Arc slider: a background arc of sweepAngle degrees from startAngle (0 is the top, clockwise),
 * with the progress drawn over it and a round thumb at its end. Dragging on the arc sets the
 * progress from 0 to max and reports it as a user change.
 */
public class SeekArc extends View {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    /**
     * Highest progress value; progress always runs from 0 to this, and both drawing and touch
     * mapping scale by it.
     */
    private int mMax = 19;
    private int mProgress = 0;
    private float mStartAngle = 0;
    private float mSweepAngle = 360;
    /**
     * Extra degrees added to mStartAngle both when drawing and when reading touches, so it turns
     * the whole arc without changing its sweep.
     */
    private int mRotation = 0;
    /**
     * When false, the draw sweeps get a negative sign and touch angles are mirrored, so the arc
     * grows counter-clockwise.
     */
    private boolean mClockwise = true;
    /**
     * When false, updateOnTouch ignores touches closer to the centre than a quarter of the view's
     * smaller side.
     */
    private boolean mTouchInside = true;
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by every onDraw for the arc bounds instead of allocating a RectF each frame.
     */
    private final RectF mArcRect = new RectF();
    private OnSeekArcChangeListener mListener;

    public SeekArc(Context context) {
        this(context, null);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        // The default style comes from the theme attribute seekArcStyle, passed as defStyle to the
        // three-argument constructor.
        this(context, attrs, R.attr.seekArcStyle);
    }

    public SeekArc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // Attributes missing from both the XML and the style keep the current field values, which
        // are passed as fallbacks below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekArc, defStyle, 0);
        mMax = a.getInteger(R.styleable.SeekArc_max, mMax);
        mProgress = a.getInteger(R.styleable.SeekArc_progress, mProgress);
        mStartAngle = a.getFloat(R.styleable.SeekArc_startAngle, mStartAngle);
        mSweepAngle = a.getFloat(R.styleable.SeekArc_sweepAngle, mSweepAngle);
        mRotation = a.getInteger(R.styleable.SeekArc_rotation, mRotation);
        mClockwise = a.getBoolean(R.styleable.SeekArc_clockwise, mClockwise);
        mTouchInside = a.getBoolean(R.styleable.SeekArc_touchInside, mTouchInside);
        setEnabled(a.getBoolean(R.styleable.SeekArc_enabled, true));
        mArcPaint.setColor(a.getColor(R.styleable.SeekArc_arcColor, Color.LTGRAY));
        mArcPaint.setStrokeWidth(a.getDimension(R.styleable.SeekArc_arcWidth, 4 * density));
        mProgressPaint.setColor(a.getColor(R.styleable.SeekArc_progressColor, Color.BLUE));
        mProgressPaint.setStrokeWidth(a.getDimension(R.styleable.SeekArc_progressWidth, 6 * density));
        // One cap is shared by both arcs: round when roundEdges is set, otherwise butt.
        Paint.Cap cap = a.getBoolean(R.styleable.SeekArc_roundEdges, false) ? Paint.Cap.ROUND : Paint.Cap.BUTT;
        a.recycle();
        mArcPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(cap);
        mProgressPaint.setStrokeCap(cap);
        mThumbPaint.setColor(Color.WHITE);
        // Clamps an XML progress into 0..max, as setProgress does later; no listener is called
        // here because none can be set yet.
        mProgress = Math.max(0, Math.min(mProgress, mMax));
    }

    /** Reaches the arc's end angle in degrees from the top, clockwise. */
    private float progressSweep() {
        // Example: sweep 270, progress 10 and max 19 give 2700 / 19, about 142.1 degrees.
        return mSweepAngle * mProgress / mMax;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The thicker stroke sets the inset on each side so neither arc is clipped; a 200 by 300
        // content area with stroke 12 gives size 176.
        float stroke = Math.max(mArcPaint.getStrokeWidth(), mProgressPaint.getStrokeWidth());
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - stroke * 2;
        // Nothing is drawn when padding and strokes leave no room.
        if (size <= 0) {
            return;
        }
        // The arc is centred in the padded content area; cx and cy also place the thumb.
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        mArcRect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        // Canvas angles start at 3 o'clock; this view's start at the top.
        float start = mStartAngle + mRotation - 90;
        float sign = mClockwise ? 1 : -1;
        canvas.drawArc(mArcRect, start, sign * mSweepAngle, false, mArcPaint);
        canvas.drawArc(mArcRect, start, sign * progressSweep(), false, mProgressPaint);
        // With start -90 and a progress sweep of 90 the angle is 0 radians, which puts the thumb
        // at (cx + size / 2, cy), the 3 o'clock point.
        double end = Math.toRadians(start + sign * progressSweep());
        // The thumb radius equals the stroke inset, so the thumb just reaches the content edge.
        canvas.drawCircle(cx + (float) (size / 2 * Math.cos(end)), cy + (float) (size / 2 * Math.sin(end)),
                stroke, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false so the touch can go to its parents.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            // The start callback comes before the first progress update of the drag.
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                updateOnTouch(event);
                // Returning true on down keeps the move, up and cancel events coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                updateOnTouch(event);
                return true;
            // Up and cancel both end tracking; the up position does not change progress.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                return true;
        }
        // Other actions, such as extra pointers, are not handled.
        return false;
    }

    private void updateOnTouch(MotionEvent event) {
        // Offsets from the view centre; dy grows downward, as screen y does.
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        if (!mTouchInside && Math.hypot(dx, dy) < Math.min(getWidth(), getHeight()) / 4f) {
            return;
        }
        // Angle of the touch from the top, clockwise, then from the arc's start.
        double angle = Math.toDegrees(Math.atan2(dx, -dy));
        // atan2(dx, -dy) gives 0 straight up, 90 on the right, 180 below and -90 on the left;
        // mirroring makes a counter-clockwise arc read the same way.
        if (!mClockwise) {
            angle = -angle;
        }
        // The double modulo maps any value, negatives included, into 0..360: a touch on the left
        // gives -90, and start 30 with rotation 0 gives ((-120 % 360) + 360) % 360 = 240.
        angle = ((angle - mStartAngle - mRotation) % 360 + 360) % 360;
        // Example with sweep 270: an angle of 300 is 30 past the end and 60 before the start, so
        // it snaps to 270.
        if (angle > mSweepAngle) {
            // Past the end of the arc: snap to the nearer end.
            angle = angle - mSweepAngle < 360 - angle ? mSweepAngle : 0;
        }
        // Example: 135 of a 270 sweep with max 19 gives round(9.5) = 10; fromUser is true so the
        // listener can tell drags from code changes.
        setProgress((int) Math.round(angle / mSweepAngle * mMax), true);
    }

    public void setProgress(int progress) {
        // Changes made from code report fromUser as false.
        setProgress(progress, false);
    }

    /** Sets the progress, clamped to 0..max, and tells the listener who changed it. */
    public void setProgress(int progress, boolean fromUser) {
        // The listener is called on every call, even when the clamped value did not change.
        mProgress = Math.max(0, Math.min(progress, mMax));
        if (mListener != null) {
            mListener.onProgressChanged(this, mProgress, fromUser);
        }
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setSweepAngle(int sweepAngle) {
        // The stored progress is kept; only its angle changes, because progressSweep and
        // updateOnTouch both scale by the new sweep.
        mSweepAngle = sweepAngle;
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        // Replaces any earlier listener; null stops the callbacks, since each call site checks for
        // null.
        mListener = listener;
    }
}
