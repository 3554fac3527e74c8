/*
 * Clips an ImageView's drawing to a rectangle with rounded corners. onLayout records the view
 * size, and onDraw builds a closed path from it, clips the canvas and then lets ImageView draw the
 * image inside that clip.
 */
package com.example.faxtest.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.appxy.tinyfax.R;


public class RoundImageView extends ImageView {
    /**
     * In pixels, taken from radiusSize or the page_radius dimension.
     */
    public float cornerRadius;  //圆角的半径
    public float viewWidth;  //view的宽度
    public float viewHeight;  //view的高度


    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // Reads radiusSize and falls back to the page_radius dimension.
        cornerRadius = typedArray.getDimension(R.styleable.RoundImageView_radiusSize, context.getResources().getDimensionPixelSize(R.dimen.page_radius));
        typedArray.recycle();
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Skipped until both sides exceed the radius, for example before the first layout while
        // the size is 0, and the image is then drawn unclipped.
        if (viewWidth > cornerRadius && viewHeight > cornerRadius) {
            Path path = new Path();
            path.moveTo(cornerRadius, 0);
            path.lineTo(viewWidth - cornerRadius, 0);
            // Each corner is a quadratic curve whose control point is the corner itself; the path
            // runs clockwise from the top edge.
            path.quadTo(viewWidth, 0, viewWidth, cornerRadius);

            path.lineTo(viewWidth, viewHeight - cornerRadius);
            path.quadTo(viewWidth, viewHeight, viewWidth - cornerRadius, viewHeight);

            path.lineTo(cornerRadius, viewHeight);
            path.quadTo(0, viewHeight, 0, viewHeight - cornerRadius);
            path.lineTo(0, cornerRadius);
            path.quadTo(0, 0, cornerRadius, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
