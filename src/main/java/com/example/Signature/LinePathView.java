/*
 * Records a hand-drawn signature into an offscreen ARGB bitmap and exports it as a cropped PNG.
 * canvasCode chooses between two drawing modes. When it is true, touch points are smoothed through
 * a BrushPen helper's Bezier curve, with widths taken from pressure or speed, and drawn into the
 * bitmap when the finger lifts. When it is false, a Path is built from quadratic segments and
 * drawn into the bitmap on lift. onSizeChanged creates the bitmap and its canvas, so drawing,
 * clearing and saving all depend on layout having happened first; the touched flag tells callers
 * whether there is anything worth saving.
 */
package com.example.Signature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

import pen.BasePen;
import pen.Bezier;
import pen.BrushPen;
import pen.ControlPoint;
import pen.TouchPoint;

/**
 * Activity_Edit_Signature reads and writes canvas, paint, penColor, backColor and touched directly
 * to clear the drawing, so those fields must keep their meaning.
 */
public class LinePathView extends View {
    /**
     * Offscreen target for finished strokes: canvas draws into bitmap, and both are replaced on
     * every size change.
     */
    public Canvas canvas;
    public Bitmap bitmap;
    public final Paint paint = new Paint();
    public final Path path = new Path();
    /**
     * Last accepted pencil point; a move updates it only when it travelled 3 px or more on one
     * axis.
     */
    public float lastX;
    public float lastY;
    /**
     * Set by drag moves and by setCachebBitmap; cleared by onSizeChanged and by the activity's
     * clear action.
     */
    public boolean touched = false;

    /**
     * Starting width, also the fallback that setPaintWidth uses for non-positive values.
     */
    public int paintWidth = 10;
    public int penColor = Color.BLACK;
    /**
     * saveBitmap's crop treats this color as background; it is transparent by default, the same
     * value the clear action leaves behind.
     */
    public int backColor = Color.TRANSPARENT;

    /**
     * true selects the BrushPen mode and false the plain Path mode; onDraw and onTouchEvent branch
     * on it.
     */
    public boolean canvasCode = false;
    /**
     * Non-null only while canvasCode is true, and it is used without null checks in that mode.
     */
    public BrushPen helper;
    public Context context;


    /**
     * Calls init while canvasCode is still false, so only the basic stroke settings apply; it also
     * stores the context that setCanvasCode needs to build a BrushPen.
     */
    public LinePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
         init(context);
    }

    /**
     * Applies width, color and stroke style to the shared paint. In brush mode it also sets round
     * cap and join, full alpha and miter 1, and hands the paint to the helper. Switching back to
     * pencil mode does not reset cap or join, so they stay round after a brush session.
     */
    public final void init(Context context) {
        this.context = context;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(paintWidth);
        paint.setColor(penColor);
        if (canvasCode){
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setAlpha(255);
            paint.setStrokeMiter(1f);

            if (helper!=null){
                helper.setPaint(paint);
            }

        }

    }

    /**
     * Each call with true builds a new BrushPen, dropping any earlier helper and its points; the
     * shared paint is handed over only if the new helper's paint is still null.
     */
    public void setCanvasCode(boolean canvasCode) {
        this.canvasCode = canvasCode;
        if (canvasCode){
            helper = new BrushPen(context);
            if(helper.paint == null)
                helper.setPaint(paint);
        }else {
            helper = null;
        }
        invalidate();
    }

    /**
     * Zero or negative widths fall back to 10, so setPaintWidth(0) draws like setPaintWidth(10).
     * In brush mode the helper is handed the paint again so it sees the new width.
     */
    public void setPaintWidth(int paintWidth) {
        if(paintWidth <= 0){
            paintWidth = 10;
        }
        this.paintWidth = paintWidth;
        paint.setStrokeWidth(paintWidth);

        if (canvasCode){
            if (helper!=null){
                helper.setPaint(paint);
            }
        }

    }

    /**
     * Affects only later strokes; what is already in the bitmap keeps its color.
     */
    public void setPenColor(int penColor) {
        this.penColor = penColor;
        paint.setColor(this.penColor);
    }

    /**
     * Only affects later onSizeChanged fills and saveBitmap's crop test; the current bitmap is not
     * repainted.
     */
    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    /**
     * Replaces the bitmap that onDraw shows and saveBitmap reads, and sets touched so the next
     * save writes it.
     */
    public void setCachebBitmap(Bitmap cachebBitmap) {
        this.bitmap = cachebBitmap;
        touched = true;
        invalidate();
    }

    public boolean getTouched() {
        return touched;
    }

    /**
     * Crops bitmap to the bounding box of pixels that differ from backColor, pads it by 10 px
     * clamped to the edges, and writes a PNG to path, replacing any existing file. It does nothing
     * when bitmap is null or recycled. Afterwards the view's bitmap is recycled only when the view
     * is no longer on screen, since onDraw and the stored canvas still use it.
     */
    public void saveBitmap(String path) throws IOException {
        String filePath;
        Bitmap b;
        if (bitmap != null && !bitmap.isRecycled()) {
            b = bitmap;
            int bgColor = backColor;
            int mWidth = b.getWidth();
            int mHeight = b.getHeight();
            int startX = 0, startY = 0, endX = 0, endY = 0;

            // Scans rows top-down into a one-row buffer and stops at the first row holding any
            // pixel that is not the background; that row becomes startY.
            int[] pixels = new int[mWidth];
            boolean isStop;
            for (int i = 0; i < mHeight; i++) {
                b.getPixels(pixels, 0, mWidth, 0, i, mWidth, 1);
                isStop = false;
                for (int pixel : pixels) {
                    if (pixel != bgColor) {
                        startY = i;
                        isStop = true;
                        break;
                    }
                }
                if (isStop) {
                    break;
                }
            }

            // The same scan bottom-up finds endY.
            for (int i = mHeight - 1; i >= 0; i--) {
                b.getPixels(pixels, 0, mWidth, 0, i, mWidth, 1);
                isStop = false;
                for (int pixel : pixels) {
                    if (pixel != bgColor) {
                        endY = i;
                        isStop = true;
                        break;
                    }
                }
                if (isStop) {
                    break;
                }
            }

            // Columns are read into a buffer one column tall with stride 1, left to right for
            // startX.
            pixels = new int[mHeight];
            for (int i = 0; i < mWidth; i++) {
                b.getPixels(pixels, 0, 1, i, 0, 1, mHeight);
                isStop = false;
                for (int pixel : pixels) {
                    if (pixel != bgColor) {
                        startX = i;
                        isStop = true;
                        break;
                    }
                }
                if (isStop) {
                    break;
                }
            }
            // Right-to-left column scan for endX.
            for (int i = mWidth - 1; i > 0; i--) {
                b.getPixels(pixels, 0, 1, i, 0, 1, mHeight);
                isStop = false;
                for (int pixel : pixels) {
                    if (pixel != bgColor) {
                        endX = i;
                        isStop = true;
                        break;
                    }
                }
                if (isStop) {
                    break;
                }
            }
            // Example: on a 500 by 300 bitmap with ink spanning x 40 to 460 and y 5 to 290,
            // padding gives x 30 to 470 and y from -5 clamped to 0 up to 300 clamped to 299. If
            // every pixel equals the background, all four bounds stay 0 and the padding yields a
            // 10 by 10 region at the top-left.
            int mTempMargin = 10;
            startX -= mTempMargin;
            startY -= mTempMargin;
            if (startX <= 0) {
                startX = 0;
            }
            if (startY <= 0) {
                startY = 0;
            }
            endX += mTempMargin;
            endY += mTempMargin;
            if (endX > mWidth - 1) {
                endX = mWidth - 1;
            }

            if (endY > mHeight - 1) {
                endY = mHeight - 1;
            }
            Bitmap bitmapTemp = Bitmap.createBitmap(b, startX, startY,
                    endX - startX, endY - startY);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG keeps the alpha channel, so a transparent background stays transparent in the
            // file; PNG is lossless, so the quality value 100 has no effect.
            bitmapTemp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] photoBytes = baos.toByteArray();

            if (photoBytes != null) {
                filePath = path;
                File mFile = new File(filePath);
                if (mFile.exists()) {
                    mFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(mFile);
                fos.write(photoBytes);
                fos.close();
            }
            baos.flush();
            baos.close();
            if (b != null && !b.isRecycled() && !isAttachedToWindow()) {
                bitmap.recycle();
            }
            if (!bitmapTemp.isRecycled()) {
                bitmapTemp.recycle();
            }
        }
    }

    /**
     * Snapshots the whole view through the drawing cache, which holds what onDraw renders: the
     * bitmap plus any stroke still in progress.
     */
    public Bitmap getBitMap() {
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        Bitmap bitmap = getDrawingCache();
        setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * The committed bitmap draws first, then the helper, then any pencil path in progress.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shared stroke paint is reused for the blit; its color and alpha settings apply,
        // while width and style do not matter for drawBitmap.
        canvas.drawBitmap(bitmap, 0, 0, paint);
        if (canvasCode) {
            helper.draw(canvas);
        }
        // Only pencil touches add to path, so in brush mode it stays empty here.
        canvas.drawPath(path, paint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.e("signature change", ">>>>>>>>>");
        touched = false;
        bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
                Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(backColor);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Brush mode: down starts a stroke, each move adds a control point and samples the current
        // Bezier segment into helper.drawPoints, and up closes the curve, draws the points into
        // the bitmap and empties both lists.
        if (canvasCode){
            TouchPoint current;
            MotionEvent e = MotionEvent.obtain(event);
            BasePen mCurtain = helper;
            Canvas canvas1 = canvas;
            MotionEvent copy = MotionEvent.obtain(e);
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    current = mCurtain.createTouchPoint(copy);
                    Objects.requireNonNull(mCurtain.paint, "paint 笔不可能为null哦");
                    mCurtain.controlPoints.clear();
                    mCurtain.drawPoints.clear();
                    ControlPoint bezierTemp = new ControlPoint(current.x, current.y);
                    // toolType 2 takes its width from pressure times baseWidth; other types start
                    // at 0.8 times baseWidth, for example 8 when baseWidth is 10.
                    if (current.toolType == 2) {
                        mCurtain.lastWidth = current.pressure * mCurtain.baseWidth;
                    } else {
                        mCurtain.lastWidth = mCurtain.baseWidth * 0.8;
                    }
                    bezierTemp.width = (float) mCurtain.lastWidth;
                    mCurtain.lastSpeed = 0.0f;
                    mCurtain.controlPoints.add(bezierTemp);
                    mCurtain.lastPoint = bezierTemp;
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    current = mCurtain.createTouchPoint(copy);
                    ControlPoint bezierTemp = new ControlPoint(current.x, current.y);
                    // distance is the pixel gap from the last control point, and dis is 2% of it:
                    // a 50 px move gives dis 1.0, and that scaled value is what calcWidth
                    // receives.
                    double distance = Math.hypot(bezierTemp.x - mCurtain.lastPoint.x, bezierTemp.y - mCurtain.lastPoint.y);
                    double dis = 0.02f * distance;
                    // With only the down point stored, the curve is seeded. Its source is the last
                    // point, its destination is the midpoint to the new point, its control lies
                    // halfway between those two, and nextControl is the new point.
                    if (mCurtain.controlPoints.size() < 2) {// 第二个控制点
                        if (current.toolType == 2) {
                            mCurtain.lastWidth = (current.pressure * mCurtain.baseWidth);
                        } else {
                            mCurtain.lastWidth = mCurtain.calcWidth(dis, mCurtain.lastSpeed);
                        }
                        bezierTemp.width = (float) mCurtain.lastWidth;
                        // start the curve between the last point and the new one
                        Bezier bezier = mCurtain.bezier;
                        ControlPoint last = mCurtain.lastPoint;
                        float lastX = last.x;
                        float lastY = last.y;
                        float lastWidth = last.width;
                        bezier.source.set(lastX, lastY, lastWidth);
                        float midX = bezier.mid(lastX, bezierTemp.x);
                        float midY = bezier.mid(lastY, bezierTemp.y);
                        float midWidth = bezier.mid(lastWidth, bezierTemp.width);
                        bezier.destination.set(midX, midY, midWidth);
                        bezier.control.set(bezier.mid(lastX, midX), bezier.mid(lastY, midY), bezier.mid(lastWidth, midWidth));
                        bezier.nextControl.set(bezierTemp.x, bezierTemp.y, bezierTemp.width);
                    } else { // 其余控制点 + 第一个控制点
                        // lastSpeed is set to dis just before, so calcWidth receives dis for both
                        // arguments here.
                        mCurtain.lastSpeed = dis;
                        if (current.toolType == 2) {
                            mCurtain.lastWidth = current.pressure * mCurtain.baseWidth;
                        } else {
                            mCurtain.lastWidth = mCurtain.calcWidth(mCurtain.lastSpeed, dis);
                        }
                        bezierTemp.width = (float) mCurtain.lastWidth;
                        mCurtain.bezier.addNode(bezierTemp);
                    }
                    mCurtain.controlPoints.add(bezierTemp);
                    // One extra sample per full 10 px of travel: a 15 px move gives n = 2 and
                    // samples at t 0 and 0.5, while a move under 10 px samples only t 0.
                    int n = (int) distance / 10 + 1;
                    double increment = 1.0 / n;        // 插值的步进
                    double repair = 0;                  // 插值参数
                    while (repair < 1.0f) {
                        ControlPoint bezierPoint = mCurtain.bezier.getPoint(repair);
                        mCurtain.drawPoints.add(bezierPoint);
                        repair += increment;
                    }
                    mCurtain.lastPoint = bezierTemp;
                }
                break;
                // On lift the final point takes its pressure width for toolType 2 and width 0
                // otherwise, so non-pressure strokes taper to nothing at the end.
                case MotionEvent.ACTION_UP: {
                    current = mCurtain.createTouchPoint(copy);
                    ControlPoint c = new ControlPoint(current.x, current.y);
                    mCurtain.currentPoint = c;
                    double distance = Math.hypot(c.x - mCurtain.lastPoint.x, c.y - mCurtain.lastPoint.y);

                    if (current.toolType == 2) {
                        mCurtain.currentPoint.width = (float) (current.pressure * mCurtain.baseWidth);
                    } else {
                        mCurtain.currentPoint.width = 0;
                    }

                    mCurtain.controlPoints.add(mCurtain.currentPoint);
                    mCurtain.bezier.addNode(mCurtain.currentPoint);

                    int n = (int) distance / 10 + 1;
                    double increment = 1.0d / n;      // 插值的步进
                    double repair = 0;
                    while (repair < 1.0d) {
                        ControlPoint bezierPoint = mCurtain.bezier.getPoint(repair);
                        mCurtain.drawPoints.add(bezierPoint);
                        repair += increment;
                    }

                    // finish the curve at the last control point
                    Bezier bezier = mCurtain.bezier;
                    // Closing segment: it starts at the previous destination, bends through the
                    // midpoint toward nextControl and ends at nextControl, reusing the same
                    // increment as the segment above.
                    bezier.source.copyFrom(bezier.destination);
                    float midX = bezier.mid(bezier.nextControl.x, bezier.source.x);
                    float midY = bezier.mid(bezier.nextControl.y, bezier.source.y);
                    float midWidth = bezier.mid(bezier.nextControl.width, bezier.source.width);
                    bezier.control.set(midX, midY, midWidth);
                    bezier.destination.copyFrom(bezier.nextControl);
                    repair = 0;
                    while (repair < 1.0d) {
                        ControlPoint bezierPoint = mCurtain.bezier.getPoint(repair);
                        mCurtain.drawPoints.add(bezierPoint);
                        repair += increment;
                    }

                    // Only now are the accumulated points drawn into the bitmap's canvas, which
                    // makes the stroke permanent; the lists are then cleared so the next stroke
                    // starts empty.
                    mCurtain.draw(canvas1);
                    mCurtain.controlPoints.clear();
                    mCurtain.drawPoints.clear();
                }
                break;

            }
            // touched is set only by moves, so a tap alone draws on lift but leaves touched false,
            // and a save after just a tap closes without writing.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                touched = true;
            }
        }else {
            // Pencil mode builds path in view coordinates and shows it live through onDraw; it
            // reaches the bitmap only on lift.
            float eventX = event.getX();
            float eventY = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.reset();
                    lastX = eventX;
                    lastY = eventY;
                    path.moveTo(eventX, eventY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    touched = true;
                    final float previousX = lastX;
                    final float previousY = lastY;
                    final float dx = Math.abs(eventX - previousX);
                    final float dy = Math.abs(eventY - previousY);

                    // Moves under 3 px on both axes are ignored and lastX and lastY stay put, so
                    // jitter adds no segments. An accepted move curves to the midpoint with the
                    // previous point as control: from (0,0) to (10,4) the segment ends at (5,2).
                    if (dx >= 3 || dy >= 3) {
                        final float cX = (eventX + previousX) / 2;
                        final float cY = (eventY + previousY) / 2;

                        path.quadTo(previousX, previousY, cX, cY);
                        lastX = eventX;
                        lastY = eventY;
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    // Drawing the path into the bitmap's canvas commits the stroke; the reset
                    // stops onDraw from drawing it again on top.
                    this.canvas.drawPath(path, paint);
                    path.reset();
                    break;
            }
        }
        // Returning true keeps this view receiving the move and up events that follow a down.
        invalidate();
        return true;
    }
}
