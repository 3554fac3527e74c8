/*
 * Mutable point with a width, reused in place by Bezier through set and copyFrom; width stays 0
 * unless it is set.
 */
package pen;

/**
 * A point of a pen stroke with the stroke width wanted there.
 */
public class ControlPoint {
    public float x;
    public float y;
    public float width;

    public ControlPoint() {
    }

    public ControlPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y, float width) {
        this.x = x;
        this.y = y;
        this.width = width;
    }

    public void copyFrom(ControlPoint point) {
        set(point.x, point.y, point.width);
    }
}
