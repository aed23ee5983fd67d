/*
 * Draws a circular progress ring: a background arc and a progress arc shaded by a sweep gradient,
 * both sized from the view bounds. The constructor reads styled attributes for widths, colors,
 * range and starting progress, then builds the two paints from them. onSizeChanged derives the
 * radius, center, bounding rectangle and gradient, and onDraw needs all of these, so drawing
 * depends on a size having been set first. setProgress animates the fraction mPercent from its
 * current value toward progress / maxValue and redraws on each frame; reset cancels that animation
 * and sets the fraction to zero.
 */
package com.tencent.grobot.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.grobot.R;

public class CircleProgressBar extends View {

    //默认大小
    private static final int DEFAULT_SIZE = 150;

    //圆的半径
    private float radius;

    //圆弧度数
    private float sweepAngle = 360;

    //圆圈的进度画笔
    private Paint progressPaint;

    //圆心
    private Point centerPoint;

    //圆圈的宽度
    private float progressWidth;

    //起始位置
    private float startAngle = -90;

    //圆弧外接矩形
    private RectF rectF;

    //进度动画
    private ValueAnimator valueAnimator;

    //设置最大值
    private float maxValue;

    //设置最小值
    private float minValue;

    //0-1
    private float mPercent = 0;

    //抗锯齿
    private boolean antiAlias;

    //动画时长
    private long mAnimTime = 1200;

    //当前进度值
    private float progress;

    //圆圈背景画笔
    private Paint bgArcPaint;
    // 颜色渐变
    private SweepGradient gradient;

    //圆圈背景颜色
    private int bgArcColor;

    //圆圈背景宽
    private float bgArcWidth;

    /**
     * Colors of the sweep gradient built in updatePaintColor; with no positions given they are
     * spaced evenly around the circle, and the first color repeats at the end so the ring has no
     * seam where the gradient wraps.
     */
    private int[] gradientColors = {0xFFF9E300, 0xFFEAA800, 0xFFF9E300};

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // parseAttr must run before initPaint, because the paints copy the stroke widths,
        // background color and anti-alias flag that parseAttr reads.
        parseAttr(context, attrs);
        initPaint();
    }

    /**
     * 计算测量尺寸
     */
    private int getMeasure(int measureSpec, int defaultSize) {
        // EXACTLY takes the offered size; AT_MOST takes the smaller of the offered size and the
        // default, so 100 against 150 gives 100; UNSPECIFIED keeps the default.
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(specSize, defaultSize);
        }
        return result;
    }

    /**
     * 初始化paint
     */
    private void initPaint() {
        // The progress paint gets no color of its own: updatePaintColor gives it the gradient
        // shader. Round caps give the arc rounded ends.
        progressPaint = new Paint();
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setAntiAlias(antiAlias);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);

        bgArcPaint = new Paint();
        bgArcPaint.setColor(bgArcColor);
        bgArcPaint.setStrokeWidth(bgArcWidth);
        bgArcPaint.setAntiAlias(antiAlias);
        bgArcPaint.setStrokeCap(Paint.Cap.ROUND);
        bgArcPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 解析属性
     */
    private void parseAttr(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        // Defaults when an attribute is absent: anti-alias on, range 0 to 100, progress 0, both
        // stroke widths 2 pixels, background color 0.
        antiAlias = typedArray.getBoolean(R.styleable.CircleProgressBar_antiAlias, true);
        maxValue = typedArray.getFloat(R.styleable.CircleProgressBar_maxValue, 100);
        minValue = typedArray.getFloat(R.styleable.CircleProgressBar_minValue, 0);
        progress = typedArray.getFloat(R.styleable.CircleProgressBar_progress, 0);
        progressWidth = typedArray.getDimension(R.styleable.CircleProgressBar_progressWidth, 2);
        bgArcColor = typedArray.getColor(R.styleable.CircleProgressBar_bgArcColor, 0);
        bgArcWidth = typedArray.getDimension(R.styleable.CircleProgressBar_bgArcWidth, 2);
        typedArray.recycle();

        // Progress is clamped only at the top, so with max 100 a value of 150 gives fraction 1.0
        // and a value of 40 gives 0.4.
        if (progress > maxValue) {
            progress = maxValue;
        }
        mPercent = progress / maxValue;
    }

    /**
     * 获取最大值
     */
    public float getMaxValue() {
        return maxValue;
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // A fraction of 0.25 on the full 360-degree sweep gives a progress arc of 90 degrees.
        float progressSweep = sweepAngle * mPercent;
        // Rotating by -90 degrees about the center moves angle 0 from the right side to the top,
        // so both arcs are measured from twelve o'clock.
        canvas.rotate(startAngle, centerPoint.x, centerPoint.y);
        // The background arc starts where the progress ends and covers the rest of the circle plus
        // 2 degrees; at 0.25 it starts at 90 and sweeps 272 degrees.
        canvas.drawArc(rectF, progressSweep, sweepAngle - progressSweep+2, false, bgArcPaint);
        // The progress arc starts 2 degrees past the top and is drawn second, so it sits on top of
        // the background arc where they overlap.
        canvas.drawArc(rectF, 2, progressSweep, false, progressPaint);
        // Restoring undoes the rotation, so later drawing on this canvas is not turned.
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size from super is replaced: each dimension falls back to DEFAULT_SIZE
        // unless the parent fixes it.
        setMeasuredDimension(getMeasure(widthMeasureSpec, DEFAULT_SIZE), getMeasure(heightMeasureSpec, DEFAULT_SIZE));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The thicker of the two strokes sets the inset, so both arcs fit inside the bounds.
        float strokeWidth = Math.max(progressWidth, bgArcWidth);
        // The stroke is cast to int before it is doubled, so a 2.5-pixel stroke takes off 4. For a
        // 150 by 150 view with no padding and 2-pixel strokes, the radius is (150 - 4) / 2 = 73.
        radius = Math.min(w - getPaddingLeft() - getPaddingRight() - (int) strokeWidth * 2, h - getPaddingTop() - getPaddingBottom() - (int) strokeWidth * 2) / 2f;
        centerPoint = new Point(w / 2, h / 2);
        rectF = new RectF();
        // The rectangle reaches radius plus half the stroke from the center: in the example, 73 +
        // 1 = 74 around center 75, which spans 1 to 149.
        rectF.left = centerPoint.x - radius-strokeWidth/2;
        rectF.top = centerPoint.y - radius-strokeWidth/2;
        rectF.right = centerPoint.x + radius+strokeWidth/2;
        rectF.bottom = centerPoint.y + radius+strokeWidth/2;
        // The gradient is rebuilt here because it is centered on the new center point.
        updatePaintColor();
    }

    /**
     * 复位
     */
    public void reset() {
        // Cancelling first stops a running animation from writing its fraction back after the
        // reset.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        mPercent = 0;
        invalidate();
    }

    /**
     * 最大值
     */
    public void setMaxValue(float maxValue) {
        // Only stored: the drawn fraction changes on the next setProgress call, which divides by
        // this value.
        this.maxValue = maxValue;
    }

    /**
     * 设置最小值
     */
    public void setMinValue(float minValue) {
        // Negative values are stored as 0.
        if (minValue < 0) {
            minValue = 0;
        }
        this.minValue = minValue;
    }

    /**
     * 设置进度
     */
    public void setProgress(float progress) {
        // Clamped at the top as in parseAttr. The animation starts from the fraction on screen,
        // even mid-animation: with max 100 and a fraction of 0.4, setProgress(70) animates 0.4 to
        // 0.7 over 1200 ms.
        if (progress > maxValue) {
            progress = maxValue;
        }
        startAnimator(mPercent, progress / maxValue, mAnimTime);
    }

    /**
     * 进度动画值
     */
    private void startAnimator(float startValue, float endValue, long animTime) {
        // An older animation would go on overwriting the fraction, so it is cancelled first.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        // Each call builds a new animator from the given start and end fractions, using the
        // platform's default interpolator.
        valueAnimator = ValueAnimator.ofFloat(startValue, endValue);
        valueAnimator.setDuration(animTime);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the current fraction, and invalidate schedules onDraw to draw
                // it.
                mPercent = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }
    private void updatePaintColor() {
        // The gradient is centered on the ring's center, so the colors run around the ring and not
        // across the view.
        gradient = new SweepGradient(centerPoint.x, centerPoint.y, gradientColors, null);
        progressPaint.setShader(gradient);
    }
}
