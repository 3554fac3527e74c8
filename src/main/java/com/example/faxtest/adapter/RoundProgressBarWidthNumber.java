/*
 * Draws a round progress indicator: a full ring in the unreached color, an arc over it in the bar
 * color covering progress/max of the circle, and the percentage as text in the middle. onMeasure
 * forces a square size and recomputes radius and maxStroke from it. onDraw relies on both, so
 * drawing uses the values from the latest measure pass.
 */
package com.example.faxtest.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.appxy.tinyfax.R;

import app.adapter.PercentProgressBar;

public class RoundProgressBarWidthNumber extends PercentProgressBar {

    /**
     * 圆形的半径
     */
    public int radius = dpToPx(30);
    /**
     * 画笔宽高的最值
     */
    public int maxStroke;

    /**
     * 构造方法
     *
     */
    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The reached arc is 2.5 times as thick as the ring under it, truncated to int; an
        // unreached height of 4 gives 10.
        reachedHeight = (int) (unreachedHeight * 2.5f);

        // 获取自定义属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBarWidthNumber);
        // The radius attribute is optional; without it the 30 dp default above stays.
        radius = (int) a.getDimension(R.styleable.RoundProgressBarWidthNumber_radius, radius);
        a.recycle();

        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }



    /**
     * 重写测量尺寸的onMeasure方法
     */
    @Override
    public final synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        maxStroke = Math.max(reachedHeight, unreachedHeight);
        // The desired side is the diameter plus the thicker stroke plus horizontal padding; radius
        // 90, stroke 10 and no padding give 190.
        int mWidth = radius * 2 + maxStroke + getPaddingLeft()
                + getPaddingRight();
        // 指定宽高相等
        int imageSize = Math.min(resolveSize(mWidth, widthMeasureSpec),
                resolveSize(mWidth, heightMeasureSpec));
        // The radius is re-derived from the square side actually granted so the stroke still fits:
        // a side of 150 with no padding and stroke 10 gives radius 70.
        radius = (imageSize-getPaddingLeft()
                - getPaddingRight()-maxStroke)/2;
        setMeasuredDimension(imageSize, imageSize);
    }


    @Override
    public final synchronized void onDraw(Canvas canvas) {


        String text = getProgress()+"%";

        float mTextWidth = paint.measureText(text);

        float textHeight = (paint.descent() + paint.ascent()) / 2;

        canvas.save();

        // Shifting by half the stroke keeps the outer half of the ring inside the view.
        canvas.translate(getPaddingLeft()+ (maxStroke / 2), getPaddingTop()
                + (maxStroke / 2));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(unreachedColor);
        paint.setStrokeWidth(unreachedHeight);

        canvas.drawCircle(radius, radius, radius, paint);
        /**
         * 重新设置画笔
         */
        paint.setColor(barColor);
        paint.setStrokeWidth(reachedHeight);


        // Progress 25 of max 100 sweeps 90 degrees, starting at the 3 o'clock position and running
        // clockwise.
        float sweepAngle = getProgress() * 1.0f / getMax() * 360;

        RectF oval = new RectF(0, 0, radius * 2, radius * 2);
        canvas.drawArc(oval, 0, sweepAngle, false, paint);
        /**
         * 画中间的文字
         */


        paint.setStyle(Paint.Style.FILL);
        // ascent is negative, so textHeight is negative for ordinary fonts, and subtracting it
        // moves the baseline down so the text is centered vertically.
        canvas.drawText(text, radius - mTextWidth / 2, radius - textHeight,
                paint);


        canvas.restore();

    }
}
