package com.moos.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for com.moos.library.CircleProgressView, which no package registry serves here: a small
 * working replacement with only the members this app calls. It draws a ring (0-100) coloured from
 * the start to the end colour over an optional grey track, and animates it from the start to the
 * end progress.
 */
public class CircleProgressView extends View {
    private float startProgress = 0;
    private float endProgress = 0;
    private float progress = 0;
    private int startColor = Color.BLUE;
    private int endColor = Color.BLUE;
    private boolean circleBroken = false;
    private int trackWidth = 15;
    private int progressDuration = 1000;
    private boolean trackEnabled = true;
    private boolean fillEnabled = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressView(Context context) {
        super(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartProgress(float startProgress) {
        this.startProgress = startProgress;
        this.progress = startProgress;
        invalidate();
    }

    public void setEndProgress(float endProgress) {
        this.endProgress = endProgress;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    /** A broken circle leaves a gap at the bottom: the ring spans 270 degrees instead of 360. */
    public void setCircleBroken(boolean circleBroken) {
        this.circleBroken = circleBroken;
    }

    public void setTrackWidth(int trackWidth) {
        this.trackWidth = trackWidth;
    }

    public void setProgressDuration(int progressDuration) {
        this.progressDuration = progressDuration;
    }

    public void setTrackEnabled(boolean trackEnabled) {
        this.trackEnabled = trackEnabled;
    }

    public void setFillEnabled(boolean fillEnabled) {
        this.fillEnabled = fillEnabled;
    }

    public void startProgressAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(startProgress, endProgress);
        animator.setDuration(progressDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = trackWidth / 2f;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        float startAngle = circleBroken ? 135 : -90;
        float fullSweep = circleBroken ? 270 : 360;

        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(trackWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (trackEnabled) {
            paint.setColor(Color.LTGRAY);
            canvas.drawArc(oval, startAngle, fullSweep, false, paint);
        }
        paint.setStyle(fillEnabled ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setShader(new SweepGradient(oval.centerX(), oval.centerY(), startColor, endColor));
        canvas.drawArc(oval, startAngle, fullSweep * progress / 100f, fillEnabled, paint);
    }
}
