/*
 * Draws a round shutter button: a white stroked ring around a filled inner circle that changes
 * colour while pressed. setSearchProgress picks one of two ring modes. In one, the ring is a
 * progress arc of 360 * progress degrees. In the other, an arc of fixed sweep starts at arcStart
 * while searchAnimator runs and passes its 0-to-360 values to a ShutterAnimationListener built on
 * this view. The animator is stopped when the view leaves the window and restarted when it
 * returns.
 */
package com.example.faxtest.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.appxy.tinyfax.R;

import app.dragview.ShutterAnimationListener;
import app.util.AppUtils;

public class ShutterButton extends View{
    public static final int NO_STATE = 0;
    public float arcStart;
    public float sweepAngle;
    public float progress;
    public boolean searching;
    public float diameter;
    public final Paint arcPaint = new Paint();
    public final RectF arcBounds;
    public final ValueAnimator searchAnimator;
    public final Paint innerCirclePaint;
    public int innerCircleColor = Color.WHITE;
    /**
     * 0 is a fully transparent ARGB colour, so the inner circle vanishes while pressed until a
     * pressed colour is set.
     */
    public int innerCirclePressedColor = NO_STATE;
    public Context context;
    /**
     * Records whether the animator was running at detach, so onAttachedToWindow restarts it only
     * in that case.
     */
    private boolean resumeSearchAnimation;

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShutterButton);
        diameter = typedArray.getDimension(R.styleable.ShutterButton_diameter, getResources().getDimension(R.dimen.shutter_button_size));
        typedArray.recycle();
        // Stroke width of 4 dp, for example 8 pixels at density 2.
        float border = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics());
        arcPaint.setStrokeWidth(border);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setAntiAlias(true);
        Log.e("ShutterButton width", diameter + " ");
        // Inset by half the stroke so the centred stroke stays inside the diameter; with diameter
        // 120 and stroke 8 the box runs from 4 to 116.
        arcBounds = new RectF(border * 0.5f, border * 0.5f, diameter - border * 0.5f, diameter - border * 0.5f);
        searchAnimator = ValueAnimator.ofFloat(0, 360);
        searchAnimator.setDuration(2000);
        // One full turn of values every 2 seconds at constant speed, repeating until the animator
        // is ended or cancelled.
        searchAnimator.setRepeatCount(ValueAnimator.INFINITE);
        searchAnimator.setInterpolator(new LinearInterpolator());
        searchAnimator.addUpdateListener(new ShutterAnimationListener(this));

        innerCirclePaint = new Paint();
        innerCirclePaint.setAntiAlias(true);
        innerCirclePaint.setStyle(Paint.Style.FILL);
    }

    public final void setSearchProgress(boolean searching, float progress) {
        this.searching = searching;
        this.progress = progress;
        // The progress mode stops the animator, and leaving that mode starts it again.
        if (searching) {
            setSearchAnimationEnabled(false);
        } else {
            setSearchAnimationEnabled(true);
        }
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The inner circle is 12 dp narrower than the diameter, which leaves a gap inside the
        // ring.
        float innerDiameter = diameter - AppUtils.dpToPx(context, 12);
        if (searching) {
            // progress is a fraction: 0.25 draws a quarter ring from angle 0 (the 3 o'clock
            // point), and 1 draws the full ring.
            canvas.drawArc(arcBounds, 0f, 360 * progress, false, arcPaint);

            innerCirclePaint.setColor(isPressed() ? innerCirclePressedColor : innerCircleColor);
            canvas.drawCircle(getMeasuredWidth() * 0.5f, getMeasuredHeight() * 0.5f, innerDiameter * 0.5f, innerCirclePaint);

        } else {
            canvas.drawArc(arcBounds, arcStart, sweepAngle, false, arcPaint);
            innerCirclePaint.setColor(isPressed() ? innerCirclePressedColor : innerCircleColor);
            canvas.drawCircle(getMeasuredWidth() * 0.5f, getMeasuredHeight() * 0.5f, innerDiameter * 0.5f, innerCirclePaint);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Redraws so the pressed colour shows at once.
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeSearchAnimation) {
            resumeSearchAnimation = false;
            searchAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        resumeSearchAnimation = searchAnimator.isRunning();
        searchAnimator.cancel();
        super.onDetachedFromWindow();
    }

    public void setSearchAnimationEnabled(boolean enabled) {
        if (enabled) {
            sweepAngle = 253.99998f;
            if (!searchAnimator.isRunning()) {
                searchAnimator.start();
            }
        } else {
            sweepAngle = 360f;
            // end() jumps the animator to its final value before it stops.
            searchAnimator.end();
        }
        invalidate();
    }

    public void setButtonArcColor(int newColor) {
        // Takes effect at the next redraw, since none is requested here.
        arcPaint.setColor(newColor);
    }

    public void setInnerCircleColor(int color) {
        innerCircleColor = color;
    }

    public void setInnerCirclePressedColor(int color) {
        innerCirclePressedColor = color;
    }
}
