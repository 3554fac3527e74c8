package app.dragview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;
import android.view.View;

import java.util.ArrayList;

/**
 * A simple view that draws shapes.
 */
public final class ShapeDrawView extends View {

    /**
     * A collection of shapes to draw.
     */
    public final ArrayList<ShapeEntry> shapes = new ArrayList<>();

    /**
     * Construct a new ShapeDrawView.
     *
     * @param context context
     */
    public ShapeDrawView(final Context context) {
        super(context);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        // Shapes fill the area inside the padding, e.g. 200 px wide with 10 px padding on each
        // side gives 180.
        int innerWidth = getWidth() - paddingLeft - paddingRight;
        int innerHeight = getHeight() - paddingTop - paddingBottom;

        // Shapes draw in list order, so later entries paint over earlier ones, and an outline over
        // its own fill.
        canvas.save();
        canvas.translate(paddingLeft, paddingTop);
        for (ShapeEntry e : shapes) {
            e.shape.resize(innerWidth, innerHeight);
            e.shape.draw(canvas, e.paint);
            if (e.outlinePaint != null) {
                e.shape.draw(canvas, e.outlinePaint);
            }
        }
        canvas.restore();
    }

    /**
     * Clear all shapes.
     */
    public void clearShapes() {
        // No invalidate here; the view redraws only when something else requests it.
        shapes.clear();
    }

    /**
     * Defines an entry for the shape collection ArrayList.
     */
    public final class ShapeEntry {

        /**
         * The paint object used for drawing.
         */
        public final Paint paint;

        /**
         * The shape to draw.
         */
        public final Shape shape;

        /**
         * If set, draw an outline of the shape with this paint.
         */
        public final Paint outlinePaint;

        /**
         * The outline paint is switched to stroke style, changing the caller's Paint object
         * itself.
         */
        public ShapeEntry(final Shape shape,
                          final Paint paint,
                          final Paint outlinePaint) {

            this.shape = shape;
            this.paint = paint;
            this.outlinePaint = outlinePaint;
            if (this.outlinePaint != null) {
                this.outlinePaint.setStyle(Paint.Style.STROKE);
            }
        }
    }

}
