/*
 * Keeps a sliding window of three control points that addNode updates in place, and evaluates the
 * resulting quadratic curve for both position and width.
 */
package pen;

/**
 * One quadratic segment of a stroke, from source through control to destination. Each new touch
 * point becomes nextControl, and the segment's ends sit at midpoints between control points, so
 * consecutive segments join smoothly.
 */
public class Bezier {
    /**
     * All four points start at the origin with width 0, so the first two segments still reach back
     * to the origin.
     */
    public final ControlPoint source = new ControlPoint();
    public final ControlPoint control = new ControlPoint();
    public final ControlPoint destination = new ControlPoint();
    public final ControlPoint nextControl = new ControlPoint();

    public float mid(float a, float b) {
        return (a + b) / 2f;
    }

    /**
     * Moves on by one point: the old end starts the next segment, the pending control point bends
     * it, and it ends halfway to the new point, which waits as the next control.
     */
    public void addNode(ControlPoint point) {
        // The order matters because destination and nextControl are read before they are
        // overwritten. Example: destination (0,0), nextControl (10,0) and point (20,10) give
        // source (0,0), control (10,0), destination (15,5) and nextControl (20,10).
        source.copyFrom(destination);
        control.copyFrom(nextControl);
        destination.set(mid(nextControl.x, point.x), mid(nextControl.y, point.y),
                mid(nextControl.width, point.width));
        nextControl.copyFrom(point);
    }

    /**
     * The point at t (0..1) on the segment; its width follows the same curve.
     */
    public ControlPoint getPoint(double t) {
        // A new object on each call, so callers can keep it while the curve moves on.
        ControlPoint point = new ControlPoint();
        point.set(quad(source.x, control.x, destination.x, t),
                quad(source.y, control.y, destination.y, t),
                quad(source.width, control.width, destination.width, t));
        return point;
    }

    private static float quad(float p0, float p1, float p2, double t) {
        double u = 1 - t;
        // t = 0 gives p0, t = 1 gives p2, and t = 0.5 gives 0.25 p0 + 0.5 p1 + 0.25 p2.
        return (float) (u * u * p0 + 2 * u * t * p1 + t * t * p2);
    }
}
