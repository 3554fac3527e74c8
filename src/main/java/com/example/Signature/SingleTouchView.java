/*
 * Draws one bitmap in the parent's coordinate space and lets a single finger move, resize, turn or
 * remove it. Every setter and every drag step funnels into placeChanged, which rebuilds drawMatrix
 * from the base matrix, scale, rotation and center. It then maps the bitmap corners through that
 * matrix and re-lays the view out over the resulting bounds. Drawing and hit-testing shift between
 * view and parent coordinates by the view's left and top, so the corners array drives the frame,
 * the controls and the touches alike.
 */
package com.example.Signature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A signature image placed over a page: dragged by its body, scaled and turned by the control at
 * its lower-right corner, removed by the control at its upper-left corner. Its place is given in
 * the parent's coordinates: the center of the image, the image scale and the clockwise rotation.
 * The view lays itself out over the turned image (plus room for the controls), whatever the
 * layout params say. The image matrix holds the image's own base scale; the on-screen size is
 * bitmap size times that scale times getmScale().
 */
public class SingleTouchView extends View {

    /**
     * Called on touch-down over the image body; when no listener is set, the view turns editing on
     * by itself.
     */
    public interface OnSelectListener {
        void onSelect();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private static final int MODE_CANCEL = 3;

    private Bitmap bitmap;
    private Bitmap coverBitmap;
    /**
     * Only read inside this class: computePlace takes its scale entries, and getImageMatrix hands
     * out a copy, so callers cannot change it.
     */
    private final Matrix imageMatrix = new Matrix();
    private final PointF centerPoint = new PointF();
    /**
     * Multiplier on top of the base scale; the zoom gesture keeps it at or above minSize divided
     * by the bitmap's longer side.
     */
    private float mScale = 1f;
    private float mDegree = 0f;
    private boolean editable = true;

    /** Image corners in parent coordinates: upper-left, upper-right, lower-right, lower-left. */
    private final float[] corners = new float[8];
    /** Bounds of the turned image in parent coordinates. */
    private final RectF imageBounds = new RectF();
    /**
     * Maps bitmap pixels to parent coordinates; rebuilt by computePlace, used for drawing and,
     * once inverted, for hit-testing.
     */
    private final Matrix drawMatrix = new Matrix();

    /**
     * Radius of the corner controls in pixels, and also the margin added on every side of the view
     * so the controls are not clipped.
     */
    private final float controlRadius;
    /**
     * Smallest length, in pixels, that the longer bitmap side times mScale may shrink to.
     */
    private final float minSize;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mode = MODE_NONE;
    private float lastX, lastY;
    private float startScale, startDegree, startDistance, startAngle;

    private OnSelectListener onSelectListener;
    private OnCancelListener onCancelListener;

    public SingleTouchView(Context context) {
        this(context, null);
    }

    public SingleTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and turned into pixels; at density 2 the controls get a 24 px
        // radius and the minimum size is 32 px.
        controlRadius = 12 * density;
        minSize = 16 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        framePaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        controlPaint.setStyle(Paint.Style.FILL);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2 * density);
        markPaint.setColor(Color.WHITE);
    }

    /**
     * A null bitmap leaves the old corners untouched, but it turns off drawing, touch handling and
     * the custom measure and layout.
     */
    public void setImageBitamp(Bitmap bitmap) {
        this.bitmap = bitmap;
        placeChanged();
    }

    /** Backdrop drawn under the image while it is being edited (same size as the image). */
    public void setImageBitamp_fugai(Bitmap bitmap) {
        this.coverBitmap = bitmap;
        invalidate();
    }

    public void setImageScale(float scale) {
        this.mScale = scale;
        placeChanged();
    }

    public void setCenterPoint(PointF center) {
        centerPoint.set(center.x, center.y);
        placeChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        invalidate();
    }

    public boolean isEditable() {
        return editable;
    }

    public Matrix getImageMatrix() {
        return new Matrix(imageMatrix);
    }

    public float getmScale() {
        return mScale;
    }

    /** Clockwise rotation in degrees. */
    public float getmDegree() {
        return mDegree;
    }

    public float getLeft_distance() {
        return imageBounds.left;
    }

    public float gettop_distance() {
        return imageBounds.top;
    }

    public float getBottom_distance() {
        return imageBounds.bottom;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
    }

    /** Recomputes the turned image's corners and bounds, and moves the view over them. */
    private void placeChanged() {
        computePlace();
        if (bitmap != null && getParent() != null) {
            // The layout override ignores these arguments and recomputes the place from the
            // bounds, so this just re-applies the new position; without a parent there is nothing
            // to lay out against.
            layout(0, 0, 0, 0);
        }
        invalidate();
    }

    private void computePlace() {
        if (bitmap == null) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        drawMatrix.set(imageMatrix);
        float[] base = new float[9];
        imageMatrix.getValues(base);
        // Order matters: first center the base-scaled image on the origin, then scale and rotate
        // about it, then move it to the center point. For example, a 100x50 bitmap with identity
        // base, mScale 2, no rotation and center (300,200) ends with corners from (200,150) to
        // (400,250).
        drawMatrix.postTranslate(-w * base[Matrix.MSCALE_X] / 2f, -h * base[Matrix.MSCALE_Y] / 2f);
        drawMatrix.postScale(mScale, mScale);
        drawMatrix.postRotate(mDegree);
        drawMatrix.postTranslate(centerPoint.x, centerPoint.y);
        // Corners are listed in the documented order, so indices 0 and 2 (upper-left and
        // lower-right) stay tied to the same bitmap corners however the image is turned.
        float[] src = {0, 0, w, 0, w, h, 0, h};
        drawMatrix.mapPoints(corners, src);
        // The bounds are seeded with the first corner so they grow only from real corners; an
        // all-zero start would wrongly pull in the origin.
        imageBounds.set(corners[0], corners[1], corners[0], corners[1]);
        for (int i = 2; i < 8; i += 2) {
            imageBounds.union(corners[i], corners[i + 1]);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension((int) Math.ceil(imageBounds.width() + 2 * controlRadius),
                (int) Math.ceil(imageBounds.height() + 2 * controlRadius));
    }

    /** Places the view over the image in the parent, ignoring where the parent puts it. */
    @Override
    public void layout(int l, int t, int r, int b) {
        if (bitmap == null) {
            super.layout(l, t, r, b);
            return;
        }
        int left = (int) Math.floor(imageBounds.left - controlRadius);
        int top = (int) Math.floor(imageBounds.top - controlRadius);
        int right = (int) Math.ceil(imageBounds.right + controlRadius);
        int bottom = (int) Math.ceil(imageBounds.bottom + controlRadius);
        super.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.save();
        // draw in the parent's coordinates
        canvas.translate(-getLeft(), -getTop());
        if (editable && coverBitmap != null) {
            canvas.drawBitmap(coverBitmap, drawMatrix, null);
        }
        canvas.drawBitmap(bitmap, drawMatrix, null);
        if (editable) {
            Path frame = new Path();
            frame.moveTo(corners[0], corners[1]);
            for (int i = 2; i < 8; i += 2) {
                frame.lineTo(corners[i], corners[i + 1]);
            }
            frame.close();
            canvas.drawPath(frame, framePaint);
            // delete control: red with a cross
            float r = controlRadius * 0.45f;
            controlPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
            canvas.drawCircle(corners[0], corners[1], controlRadius, controlPaint);
            canvas.drawLine(corners[0] - r, corners[1] - r, corners[0] + r, corners[1] + r, markPaint);
            canvas.drawLine(corners[0] - r, corners[1] + r, corners[0] + r, corners[1] - r, markPaint);
            // scale and turn control: blue with a ring
            controlPaint.setColor(framePaint.getColor());
            canvas.drawCircle(corners[4], corners[5], controlRadius, controlPaint);
            canvas.drawCircle(corners[4], corners[5], r, markPaint);
        }
        canvas.restore();
    }

    private boolean near(float x, float y, int corner) {
        // The hit area is 1.5 times the drawn radius, so a press up to 18 px from the center of a
        // 12 px control still counts.
        return Math.hypot(x - corners[corner * 2], y - corners[corner * 2 + 1]) <= controlRadius * 1.5f;
    }

    private boolean onImage(float x, float y) {
        Matrix inverse = new Matrix();
        // A singular matrix, such as one with zero scale, has no inverse, so nothing counts as on
        // the image.
        if (!drawMatrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        // Testing in bitmap pixels makes the check follow the turned outline rather than the
        // axis-aligned bounds.
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    private float angle(float x, float y) {
        // Angle of the point around the image center, in degrees from -180 to 180; with y pointing
        // down it grows clockwise, matching mDegree.
        return (float) Math.toDegrees(Math.atan2(y - centerPoint.y, x - centerPoint.x));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass to views beneath while no bitmap is set.
        if (bitmap == null) {
            return false;
        }
        // event place in the parent's coordinates
        float x = event.getX() + getLeft();
        float y = event.getY() + getTop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Controls are tested before the body, and delete before resize, so where they
                // overlap the earlier one wins. The controls react only while editing, but the
                // body reacts in either state.
                if (editable && near(x, y, 0)) {
                    mode = MODE_CANCEL;
                } else if (editable && near(x, y, 2)) {
                    mode = MODE_ZOOM;
                    startScale = mScale;
                    startDegree = mDegree;
                    // Later moves scale by the ratio of distances from the image center and turn
                    // by the change of angle around it.
                    startDistance = (float) Math.hypot(x - centerPoint.x, y - centerPoint.y);
                    startAngle = angle(x, y);
                } else if (onImage(x, y)) {
                    mode = MODE_DRAG;
                    lastX = x;
                    lastY = y;
                    if (onSelectListener != null) {
                        onSelectListener.onSelect();
                    } else {
                        setEditable(true);
                    }
                } else {
                    mode = MODE_NONE;
                    // Returning false here declines the whole gesture, so its later move and up
                    // events never arrive at this view.
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    centerPoint.offset(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    placeChanged();
                } else if (mode == MODE_ZOOM && startDistance > 0) {
                    float distance = (float) Math.hypot(x - centerPoint.x, y - centerPoint.y);
                    // For example, starting 100 px from the center at scale 1 and moving to 150 px
                    // gives scale 1.5. With a 400 px longer side and a 32 px minSize, the scale
                    // floors at 0.08.
                    float scale = startScale * distance / startDistance;
                    float longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
                    mScale = Math.max(scale, minSize / longer);
                    mDegree = startDegree + angle(x, y) - startAngle;
                    placeChanged();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Removal needs both the press and the release on the delete control, so sliding
                // off before lifting cancels it; with no listener nothing is removed.
                if (mode == MODE_CANCEL && near(x, y, 0) && onCancelListener != null) {
                    mode = MODE_NONE;
                    onCancelListener.onCancel();
                    return true;
                }
                mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
            default:
                return true;
        }
    }
}
