/*
 * Holds a stroke's points and width state for a subclass that paints one piece between two points.
 * setPaint must be called before draw, which otherwise paints nothing.
 */
package pen;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stroke state of a pen whose width follows speed (finger) or pressure (stylus). The view feeding
 * it fills controlPoints with the touch points and drawPoints with points sampled along the
 * curve; draw paints drawPoints with their widths.
 */
public abstract class BasePen {
    /** Fastest strokes keep this share of baseWidth. */
    public static final double MIN_WIDTH_RATIO = 0.3;
    /** Width changes by at most this share of the previous width from one point to the next. */
    public static final double MAX_WIDTH_CHANGE = 0.2;

    public Paint paint;
    public final List<ControlPoint> controlPoints = new ArrayList<>();
    public final List<ControlPoint> drawPoints = new ArrayList<>();
    public double baseWidth;
    public double lastWidth;
    public double lastSpeed;
    public ControlPoint lastPoint;
    public ControlPoint currentPoint;
    public final Bezier bezier = new Bezier();

    /**
     * Takes the colour and, from its stroke width, the pen's base width.
     */
    public void setPaint(Paint paint) {
        this.paint = paint;
        // The stroke width at the time of this call becomes the widest line; changing the Paint's
        // width later does not change baseWidth.
        this.baseWidth = paint.getStrokeWidth();
    }

    public TouchPoint createTouchPoint(MotionEvent event) {
        // The tool type is read for pointer index 0 only.
        return new TouchPoint(event.getX(), event.getY(), event.getPressure(), event.getToolType(0));
    }

    /**
     * Width for a point moved at speed (the view passes 2% of the distance since the last event),
     * smoothed with lastSpeed: baseWidth at rest, thinner the faster, never under
     * MIN_WIDTH_RATIO of baseWidth, and within MAX_WIDTH_CHANGE of lastWidth.
     */
    public double calcWidth(double speed, double lastSpeed) {
        // Weighted mix of the two speeds. Only the parameter is used, not the lastSpeed field, and
        // neither lastWidth nor lastSpeed is updated here, so the caller must keep them current.
        double v = speed * 0.7 + lastSpeed * 0.3;
        // Example: baseWidth 10, speed 1 and lastSpeed 0 give v = 0.7 and 10 * e^-0.7 ≈ 4.97; past
        // v ≈ 1.2 the 0.3 floor (3.0) wins.
        double width = baseWidth * Math.max(MIN_WIDTH_RATIO, Math.exp(-v));
        // A lastWidth of 0 means there is no earlier point, so the first width is not limited;
        // with lastWidth 10 the 4.97 above is raised to 8.
        if (lastWidth > 0) {
            width = Math.max(lastWidth * (1 - MAX_WIDTH_CHANGE),
                    Math.min(lastWidth * (1 + MAX_WIDTH_CHANGE), width));
        }
        return Math.min(baseWidth, width);
    }

    /**
     * Paints the sampled stroke: each pair of neighbouring points is one piece.
     */
    public void draw(Canvas canvas) {
        if (paint == null || drawPoints.isEmpty()) {
            return;
        }
        if (drawPoints.size() == 1) {
            ControlPoint p = drawPoints.get(0);
            // A lone point is drawn as a piece from itself to itself, so a tap leaves a mark.
            drawSegment(canvas, p, p);
            return;
        }
        for (int i = 1; i < drawPoints.size(); i++) {
            drawSegment(canvas, drawPoints.get(i - 1), drawPoints.get(i));
        }
    }

    /**
     * Paints the piece from a to b, its width going from a's to b's.
     */
    protected abstract void drawSegment(Canvas canvas, ControlPoint a, ControlPoint b);
}
