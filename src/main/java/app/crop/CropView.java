/*
 * Shows a bitmap scaled to fit inside the view with a margin and lets the user drag a
 * four-cornered crop quadrilateral over it. The constructor turns the caller's corner points from
 * bitmap pixels into view coordinates, clamps them to the displayed image, and hands them to a
 * QuadSelectionDrawable that draws the handles. onTouchEvent picks the nearest edge midpoint or
 * corner on ACTION_DOWN and moves it by per-event deltas on ACTION_MOVE, always clamped to
 * imageRect. getPoint maps the overlay corners back to bitmap pixels with the same scale and
 * offset, so the two mappings must stay inverse to each other.
 */
package app.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.appxy.tinyfax.R;

import app.util.AppUtils;

import java.util.ArrayList;

public final class CropView extends View {
    /**
     * Factor from bitmap pixels to view pixels; view = bitmap * scale + imageRect offset, and
     * bitmap = (view - offset) / scale.
     */
    public float scale;
    public Bitmap bitmap;
    /**
     * Pointer position from the previous event; each move measures its delta from here and then
     * overwrites it.
     */
    public float touchDownX = 0,touchDownY = 0;
    /**
     * 1 = single pointer, 2 = first event seen with several pointers, 3 = later multi-pointer
     * events, during which moves are ignored.
     */
    public int touchMode = 1;
    // 1..4: corner handles, -1..-4: edge handles, other values: no handle
    public int edgeMode = 7;
    /**
     * Set by any single-pointer move event and read through getReSize; nothing in this class sets
     * it back to false.
     */
    public Boolean moved =  false;
    /**
     * Blank space kept on each side, so the image fits in width - 2*margin by height - 2*margin.
     */
    public int margin;
    public QuadSelectionDrawable cropOverlay;
    public int innerWidth;
    public int innerHeight;
    /**
     * Area of the view the bitmap is drawn into; also the bounds every corner is clamped to. The
     * overlay gets this same object as its destRect.
     */
    public RectF imageRect;
    public Context context;

    /**
     * These four fields alias the Point objects passed to the constructor, which the constructor
     * rewrites into view coordinates.
     */
    public Point topLeftPoint;
    public Point bottomRightPoint;
    public Point topRightPoint;
    public Point bottomLeftPoint;
    /**
     * Displayed bitmap size, only filled in by onDraw; zero until the first draw.
     */
    public int scaledWidth;
    public int scaledHeight;

    public CropView(Context ctx, Bitmap inBitmap,
             Point leftTopPoint, Point rightTopPoint, Point rightBottonPoint, Point leftBottomPoint, int width, int height) {
        super(ctx);
        context = ctx;
        scale = 1f;
        bitmap = inBitmap;
        margin = ctx.getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        Log.e("start point",leftTopPoint.x+" "+leftTopPoint.y+"  "+rightTopPoint.x+"  "+rightTopPoint.y+"  "+inBitmap.getWidth()+"  "+inBitmap.getHeight());

        // Worked example: view 1080x1920, margin 32, bitmap 2000x3000 gives inner 1016x1856, scale
        // = min(0.508, 0.619) = 0.508, so the image shows at 1016x1524.
        innerWidth = width - (margin * 2);
        innerHeight = height - (margin * 2);
        scale = Math.min((float) innerWidth / inBitmap.getWidth(), (float) innerHeight / inBitmap.getHeight());//算出原始裁减图在view里显示大小所占比例
        imageRect = new RectF();
        // Centres the scaled image: left = (1080 - 1016) / 2 = 32, top = (1920 - 1524) / 2 = 198,
        // and right/bottom mirror them to 1048 and 1722.
        imageRect.left = (width - inBitmap.getWidth() * scale) / 2f;//算出图左上角的真实坐标
        imageRect.top = (height - inBitmap.getHeight() * scale) / 2f;//算出图左上角的真实坐标
        imageRect.right = width - imageRect.left;
        imageRect.bottom = height - imageRect.top;
        Log.e("start data dst","top:"+imageRect.top+"  left:"+imageRect.left+"  right:"+imageRect.right+"  bottom:"+imageRect.bottom);

        Log.e("get size start",scale+" "+imageRect.top+"  "+(rightTopPoint.y * scale));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Each corner is converted in place on the caller's Point, so the caller sees view
        // coordinates afterwards; clamping keeps a corner that lies outside the bitmap on the
        // image edge, e.g. bitmap x 1000 becomes 1000 * 0.508 + 32 = 540.
        leftTopPoint.x = (int) (leftTopPoint.x * scale + imageRect.left);
        leftTopPoint.x = Math.max(leftTopPoint.x, (int) imageRect.left);
        leftTopPoint.x = Math.min(leftTopPoint.x, (int) imageRect.right);
        leftTopPoint.y = (int) (leftTopPoint.y * scale + imageRect.top);
        leftTopPoint.y = Math.max(leftTopPoint.y, (int) imageRect.top);
        leftTopPoint.y = Math.min(leftTopPoint.y, (int) imageRect.bottom);

        rightTopPoint.x = (int) (rightTopPoint.x * scale + imageRect.left);
        rightTopPoint.x = Math.max(rightTopPoint.x, (int) imageRect.left);
        rightTopPoint.x = Math.min(rightTopPoint.x, (int) imageRect.right);
        rightTopPoint.y = (int) (rightTopPoint.y * scale + imageRect.top);
        rightTopPoint.y = Math.max(rightTopPoint.y, (int) imageRect.top);
        rightTopPoint.y = Math.min(rightTopPoint.y, (int) imageRect.bottom);

        rightBottonPoint.x = (int) (rightBottonPoint.x * scale + imageRect.left);
        rightBottonPoint.x = Math.max(rightBottonPoint.x, (int) imageRect.left);
        rightBottonPoint.x = Math.min(rightBottonPoint.x, (int) imageRect.right);
        rightBottonPoint.y = (int) (rightBottonPoint.y * scale + imageRect.top);
        rightBottonPoint.y = Math.max(rightBottonPoint.y, (int) imageRect.top);
        rightBottonPoint.y = Math.min(rightBottonPoint.y, (int) imageRect.bottom);

        leftBottomPoint.x = (int) (leftBottomPoint.x * scale + imageRect.left);
        leftBottomPoint.x = Math.max(leftBottomPoint.x, (int) imageRect.left);
        leftBottomPoint.x = Math.min(leftBottomPoint.x, (int) imageRect.right);
        leftBottomPoint.y = (int) (leftBottomPoint.y * scale + imageRect.top);
        leftBottomPoint.y = Math.max(leftBottomPoint.y, (int) imageRect.top);
        leftBottomPoint.y = Math.min(leftBottomPoint.y, (int) imageRect.bottom);
        Log.e("start right2",rightBottonPoint.x+" "+rightBottonPoint.y);


        topLeftPoint = leftTopPoint;
        bottomRightPoint = rightBottonPoint;
        topRightPoint = rightTopPoint;
        bottomLeftPoint = leftBottomPoint;
        Log.e("start left2",topLeftPoint.x+" "+topLeftPoint.y);



        // create crop overlay with init start points
        cropOverlay = new QuadSelectionDrawable(context, topLeftPoint,
                topRightPoint, bottomRightPoint, bottomLeftPoint, inBitmap);
        // Shares imageRect with the overlay, so both use one set of bounds.
        cropOverlay.destRect = imageRect;

        invalidate();

    }


    /**
     * calculate distance between p1 and p2 use Pythagorean theorem
     */
    public final int distance(Point p1, Point p2) {
        // The result is truncated to an int; it is only compared against other distances and the
        // handle size.
        int dx = Math.abs(p1.x - p2.x);
        int dy = Math.abs(p1.y - p2.y);

        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Moves the four corners to the corners of the displayed image, selecting the whole bitmap,
     * then sorts and redraws.
     */
    public final void resetToImage() {
        cropOverlay.setCornerA(new Point((int) imageRect.left, (int) imageRect.top));
        cropOverlay.setCornerB(new Point((int) imageRect.right, (int) imageRect.top));
        cropOverlay.setCornerC(new Point((int) imageRect.right, (int) imageRect.bottom));
        cropOverlay.setCornerD(new Point((int) imageRect.left, (int) imageRect.bottom));
        cropOverlay.sortCorners();
        invalidate();
    }

    /**
     * Pushes the four Point fields back into the overlay, so any change made to those objects from
     * outside takes effect; sorting runs before the redraw.
     */
    public final void syncCropPoints() {
        cropOverlay.setCornerA(topLeftPoint);
        cropOverlay.setCornerB(topRightPoint);
        cropOverlay.setCornerC(bottomRightPoint);
        cropOverlay.setCornerD(bottomLeftPoint);
        cropOverlay.sortCorners();
        invalidate();
    }

    /**
     * Holds [scaledWidth, scaledHeight]; both are 0 if called before onDraw has run.
     */
    public ArrayList<Integer> getMax(){
        ArrayList<Integer> max = new ArrayList<>();
        max.add(scaledWidth);
        max.add(scaledHeight);

        return max;
    }

    /**
     * Inverse of the constructor's mapping, ordered A.x, A.y, B.x, B.y, C.x, C.y, D.x, D.y; with
     * the example numbers a corner at view x 540 gives (540 - 32) / 0.508 = 1000 bitmap pixels.
     */
    public int[] getPoint(){
        //获取显示图片的四个角坐标
        int[] points = new int[8];

        // Division by scale and the int cast truncate, so a round trip through the view can lose
        // up to a bitmap pixel or so.
        points[0] = (int) ((cropOverlay.cornerA.x - imageRect.left) / scale );
        points[1] = (int) ((cropOverlay.cornerA.y - imageRect.top) / scale);
        points[2] = (int) ((cropOverlay.cornerB.x - imageRect.left) / scale);
        points[3] = (int) ((cropOverlay.cornerB.y - imageRect.top) / scale);
        points[4] = (int) ((cropOverlay.cornerC.x - imageRect.left) / scale);
        points[5] = (int) ((cropOverlay.cornerC.y - imageRect.top) / scale);
        points[6] = (int) ((cropOverlay.cornerD.x - imageRect.left) / scale);
        points[7] = (int) ((cropOverlay.cornerD.y - imageRect.top) / scale);

        return points;
    }
    @Override
    public final void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }

        try {
            Paint paint = new Paint();
            paint.setTextAlign(Paint.Align.CENTER);

            Log.e("draw size",this.getWidth()+"  "+this.getHeight());
            // The source rect covers the whole bitmap; drawBitmap stretches it into imageRect,
            // which already has the bitmap's aspect ratio.
            Rect vrect =new Rect();
            vrect.bottom =bitmap.getHeight();
            vrect.top = 0;
            vrect.left = 0;
            vrect.right = bitmap.getWidth();
            canvas.drawBitmap(bitmap, vrect, imageRect, paint);
            // Computed here rather than in the constructor, so getMax reflects the last draw.
            scaledWidth = (int) (bitmap.getWidth() * scale);
            scaledHeight = (int) (bitmap.getHeight() * scale);
        }catch (Exception e){
            e.printStackTrace();
        }
        // draw the crop overlay
        cropOverlay.draw(canvas);

    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        if (cropOverlay == null) {
            return false;
        }


        // Tracks pointer count across events so a pinch or second finger does not drag handles.
        if (event.getPointerCount() > 1) {
            if (touchMode == 1) {
                touchMode = 2; // more than one pointer down
            } else if (touchMode == 2) {
                touchMode = 3; // still multi-touch, handles are not moved
            }
        } else {
            // On return to one pointer the start position is reset to the current one; otherwise
            // the next move would jump by the distance the finger travelled during multi-touch.
            if (touchMode == 2 || touchMode == 3) {
                touchDownX = event.getX();
                touchDownY = event.getY();
            }
            touchMode = 1;
        }

        // Cleared on every event; only the corner-drag cases below set them again, so at any other
        // time the overlay sees -1.
        cropOverlay.touchX = -1;
        cropOverlay.touchY = -1;
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                // Hit test: an edge midpoint wins if it lies within edgeTouchSize and is the
                // nearest midpoint, with ties going to AB, then BC, CD, DA; failing that the
                // nearest corner is chosen with no distance limit, so a down anywhere grabs some
                // handle.
                Point touchPoint = new Point((int) touchDownX, (int) touchDownY);
                int dA = distance(touchPoint, cropOverlay.cornerA);
                int dB = distance(touchPoint, cropOverlay.cornerB);
                int dC = distance(touchPoint, cropOverlay.cornerC);
                int dD = distance(touchPoint, cropOverlay.cornerD);

                Log.e("TouchEdge",touchPoint.x+"  "+touchPoint.y);
                Log.e("TouchEdge left data",cropOverlay.midDA.x+"  "+cropOverlay.midDA.y);
                int dEFDA = distance(touchPoint, cropOverlay.midDA);
                int dEFAB = distance(touchPoint, cropOverlay.midAB);
                int dEFBC = distance(touchPoint, cropOverlay.midBC);
                int dEFCD = distance(touchPoint, cropOverlay.midCD);

                int edgeTouchSize = 0;
                // The grab radius equals the handle image width when there is one, otherwise 48dp
                // converted to pixels.
                if (cropOverlay.handleBitmap != null) {
                    edgeTouchSize = cropOverlay.handleBitmap.getWidth();
                } else {
                    edgeTouchSize = AppUtils.dpToPx(cropOverlay.context, 48.0F);
                }

                Log.e("to center",dEFDA+"  "+dEFAB+"  "+dEFBC+"  "+dEFCD);
                Log.e("edgeTouchSize",edgeTouchSize+" ");


                if ((dEFAB <= edgeTouchSize) && (dEFAB <= dEFCD) && (dEFAB <= dEFBC) && (dEFAB <= dEFDA)) {
                    edgeMode = -2; // edge AB
                } else if ((dEFBC <= edgeTouchSize) && (dEFBC <= dEFCD) && (dEFBC <= dEFAB) && (dEFBC <= dEFDA)) {
                    edgeMode = -3; // edge BC
                } else if ((dEFCD <= edgeTouchSize) && (dEFCD <= dEFBC) && (dEFCD <= dEFAB) && (dEFCD <= dEFDA)) {
                    edgeMode = -4; // edge CD
                } else if ((dEFDA <= edgeTouchSize) && (dEFDA <= dEFCD) && (dEFDA <= dEFBC) && (dEFDA <= dEFAB)) {
                    edgeMode = -1; // edge DA
                } else if (dA <= dB && dA <= dC && dA <= dD) {
                    edgeMode = 1; // corner A
                } else if (dB <= dA && dB <= dC && dB <= dD) {
                    edgeMode = 2; // corner B
                } else if (dC <= dB && dC <= dA && dC <= dD) {
                    edgeMode = 4; // corner C
                } else if (dD <= dB && dD <= dC && dD <= dA) {
                    edgeMode = 3; // corner D
                } else {
                    edgeMode = 6;
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:
                // 7 matches no move case, so after a second pointer lifts, drags do nothing until
                // the next ACTION_DOWN picks a handle again.
                edgeMode = 7;
                cropOverlay.touchX = -1;
                cropOverlay.touchY = -1;
                // Sorting after the gesture puts the corners back in order in case a drag crossed
                // them over.
                cropOverlay.sortCorners();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                cropOverlay.touchX = -1;
                cropOverlay.touchY = -1;
                cropOverlay.sortCorners();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 3) {
                    // do nothing
                } else if (touchMode == 1) { // move handles
                    moved = true;
                    // Deltas are per event because touchDownX/Y are updated right away; sub-pixel
                    // motion is truncated by the int cast.
                    int dX = (int) (event.getX() - touchDownX);
                    int dY = (int) (event.getY() - touchDownY);
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    if ((dX != 0) || (dY != 0)) {
                        Log.e("crop move",edgeMode+" ");
                        switch (edgeMode) {
                            case 1: // corner A
                                int cx = cropOverlay.cornerA.x + dX;
                                int cy = cropOverlay.cornerA.y + dY;

                                // Clamp example: corner A at x 40 with dX = -20 gives 20, which is
                                // raised to imageRect.left 32.
                                cx = Math.min((int) imageRect.right, Math.max((int) imageRect.left, cx));
                                cy = Math.min((int) imageRect.bottom, Math.max((int) imageRect.top, cy));

                                cropOverlay.setCornerA(new Point(cx, cy));
                                // Gives the overlay a bitmap-pixel position built from the clamped
                                // corner and this event's delta, using the same (view - offset) /
                                // scale mapping as getPoint.
                                cropOverlay.touchX = (int) ((cx - dX - imageRect.left) / scale);
                                cropOverlay.touchY = (int) ((cy - dY - imageRect.top) / scale);

                                break;

                            case 2: // corner B
                                cx = cropOverlay.cornerB.x + dX;
                                cy = cropOverlay.cornerB.y + dY;

                                cx = Math.min((int) imageRect.right, Math.max((int) imageRect.left, cx));
                                cy = Math.min((int) imageRect.bottom, Math.max((int) imageRect.top, cy));

                                cropOverlay.setCornerB(new Point(cx, cy));
                                cropOverlay.touchX = (int) ((cx + dX - imageRect.left) / scale);
                                cropOverlay.touchY = (int) ((cy - dY - imageRect.top) / scale);
                                break;

                            case 4: // corner C
                                cx = cropOverlay.cornerC.x + dX;
                                cy = cropOverlay.cornerC.y + dY;

                                cx = Math.min((int) imageRect.right, Math.max((int) imageRect.left, cx));
                                cy = Math.min((int) imageRect.bottom, Math.max((int) imageRect.top, cy));

                                cropOverlay.setCornerC(new Point(cx, cy));
                                cropOverlay.touchX = (int) ((cx - dX - imageRect.left) / scale);
                                cropOverlay.touchY = (int) ((cy - dY - imageRect.top) / scale);
                                break;

                            case 3: // corner D
                                cx = cropOverlay.cornerD.x + dX;
                                cy = cropOverlay.cornerD.y + dY;

                                cx = Math.min((int) imageRect.right, Math.max((int) imageRect.left, cx));
                                cy = Math.min((int) imageRect.bottom, Math.max((int) imageRect.top, cy));

                                cropOverlay.setCornerD(new Point(cx, cy));
                                cropOverlay.touchX = (int) ((cx - dX - imageRect.left) / scale);
                                cropOverlay.touchY = (int) ((cy - dY - imageRect.top) / scale);
                                break;

                            // Both ends move by the same dY but are clamped separately, so if one
                            // end reaches the image border the other keeps moving and the edge
                            // tilts.
                            case -2: // edge AB moves vertically
                                cy = cropOverlay.cornerA.y + dY;
                                cy = Math.min((int) imageRect.bottom, Math.max((int) imageRect.top, cy));

                                cropOverlay.setCornerA(new Point(cropOverlay.cornerA.x, cy));

                                cy = cropOverlay.cornerB.y + dY;
                                cy = Math.min((int) imageRect.bottom, Math.max((int) imageRect.top, cy));

                                cropOverlay.setCornerB(new Point(cropOverlay.cornerB.x, cy));
                                break;

                            // Only x changes for this edge, so the y of B and C is kept as is.
                            case -3: // edge BC moves horizontally
                                cx = cropOverlay.cornerB.x + dX;
                                cx = Math.min((int) imageRect.right, Math.max((int) imageRect.left, cx));

                                cropOverlay.setCornerB(new Point(cx, cropOverlay.cornerB.y));

                                cx = cropOverlay.cornerC.x + dX;
                                cx = Math.min((int) imageRect.right, Math.max((int) imageRect.left, cx));

                                cropOverlay.setCornerC(new Point(cx, cropOverlay.cornerC.y));

                                break;

                            case -4: // edge CD moves vertically
                                cy = cropOverlay.cornerC.y + dY;
                                cy = Math.min((int) imageRect.bottom, Math.max((int) imageRect.top, cy));

                                cropOverlay.setCornerC(new Point(cropOverlay.cornerC.x, cy));

                                cy = cropOverlay.cornerD.y + dY;
                                cy = Math.min((int) imageRect.bottom, Math.max((int) imageRect.top, cy));

                                cropOverlay.setCornerD(new Point(cropOverlay.cornerD.x, cy));

                                break;

                            case -1: // edge DA moves horizontally
                                cx = cropOverlay.cornerA.x + dX;
                                cx = Math.min((int) imageRect.right, Math.max((int) imageRect.left, cx));

                                cropOverlay.setCornerA(new Point(cx, cropOverlay.cornerA.y));

                                cx = cropOverlay.cornerD.x + dX;
                                cx = Math.min((int) imageRect.right, Math.max((int) imageRect.left, cx));

                                cropOverlay.setCornerD(new Point(cx, cropOverlay.cornerD.y));


                                break;
                            default:
                                break;
                        }
                        // Redraws only when the pointer actually moved at least one whole pixel.
                        invalidate();
                    }

                }

                break;

        }

        // Returning true keeps the view receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    /**
     * True once the user has dragged with a single pointer since construction.
     */
    public Boolean getReSize(){
        return moved ;
    }

    public float getScale(){
        return scale;
    }




}
