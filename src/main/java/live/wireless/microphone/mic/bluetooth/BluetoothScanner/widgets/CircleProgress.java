/*
 * Draws a gauge as a 270 degree arc open at the bottom: a background arc, and over it a value arc
 * covering value/maxValue of the sweep, painted with a sweep gradient. Layout attributes give the
 * widths, background colour, maximum and start value. onSizeChanged fits a square arc box inside
 * the padding and rebuilds the shader, and setValue or setGradientColors then redraw.
 */
package live.wireless.microphone.mic.bluetooth.BluetoothScanner.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import live.wireless.microphone.mic.bluetooth.R;

/**
 * Draws a value as an arc over a background arc; the value arc is filled with a sweep gradient
 * of the given colours.
 */
public class CircleProgress extends View {
    /**
     * Canvas angles run clockwise from the 3 o'clock direction. The arc starts at lower left (135)
     * and ends at 135 + 270 = 405, which is 45 at lower right, leaving a 90 degree gap at the
     * bottom.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint bgArcPaint;
    private final Paint arcPaint;
    private final RectF rectF = new RectF();
    private float maxValue;
    private float value;
    /**
     * The gradient spreads these colours evenly over a full 360 degrees. The 270 degree arc spans
     * only about 0.01 to 0.76 of that circle, so it stops before the last colour is fully reached.
     */
    private int[] gradientColors = {Color.GREEN, Color.YELLOW, Color.RED};

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        boolean antiAlias = typedArray.getBoolean(R.styleable.CircleProgressBar_antiAlias, true);
        maxValue = typedArray.getFloat(R.styleable.CircleProgressBar_maxValue, 100);
        // A value from the layout is used as given; only setValue clamps into 0..maxValue.
        value = typedArray.getFloat(R.styleable.CircleProgressBar_value, 0);
        // The arc width defaults to 15dp turned into pixels by the screen density, and the
        // background width defaults to the arc width.
        float arcWidth = typedArray.getDimension(R.styleable.CircleProgressBar_arcWidth, 15 * getResources().getDisplayMetrics().density);
        int bgArcColor = typedArray.getColor(R.styleable.CircleProgressBar_bgArcColor, Color.LTGRAY);
        float bgArcWidth = typedArray.getDimension(R.styleable.CircleProgressBar_bgArcWidth, arcWidth);
        typedArray.recycle();

        bgArcPaint = new Paint(antiAlias ? Paint.ANTI_ALIAS_FLAG : 0);
        bgArcPaint.setStyle(Paint.Style.STROKE);
        bgArcPaint.setStrokeCap(Paint.Cap.ROUND);
        bgArcPaint.setStrokeWidth(bgArcWidth);
        bgArcPaint.setColor(bgArcColor);

        arcPaint = new Paint(antiAlias ? Paint.ANTI_ALIAS_FLAG : 0);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(arcWidth);
    }

    public void setGradientColors(int[] gradientColors) {
        this.gradientColors = gradientColors;
        updateShader();
        invalidate();
    }

    public void setValue(float value) {
        // Example with maxValue 100: setValue(150) stores 100 and draws the full arc, while
        // setValue(-3) stores 0.
        this.value = Math.max(0, Math.min(value, maxValue));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Strokes are centred on the path, so half the wider stroke is inset on each side to keep
        // the arc inside the view.
        float inset = Math.max(arcPaint.getStrokeWidth(), bgArcPaint.getStrokeWidth()) / 2;
        // Example: a 200x300 view with no padding and a 30 px stroke gives diameter 200 - 30 =
        // 170, left 15 and top (300 - 170) / 2 = 65, a square centred vertically.
        float diameter = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) - 2 * inset;
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - diameter) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - diameter) / 2;
        rectF.set(left, top, left + diameter, top + diameter);
        // The gradient is centred on rectF, so it is rebuilt after each resize.
        updateShader();
    }

    private void updateShader() {
        // Before the first layout rectF is empty, so a shader built from setGradientColors is
        // centred at 0,0 until onSizeChanged rebuilds it.
        SweepGradient gradient = new SweepGradient(rectF.centerX(), rectF.centerY(), gradientColors, null);
        Matrix matrix = new Matrix();
        // Turns the gradient so its first colour begins at 130 degrees, 5 degrees before the arc
        // starts.
        matrix.setRotate(START_ANGLE - 5, rectF.centerX(), rectF.centerY());
        gradient.setLocalMatrix(matrix);
        arcPaint.setShader(gradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(rectF, START_ANGLE, SWEEP_ANGLE, false, bgArcPaint);
        // Example with maxValue 100 and value 40: the sweep is 270 * 40 / 100 = 108 degrees from
        // the start angle.
        canvas.drawArc(rectF, START_ANGLE, SWEEP_ANGLE * value / maxValue, false, arcPaint);
    }
}
