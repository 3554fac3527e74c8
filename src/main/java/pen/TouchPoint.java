/*
 * Plain holder for one touch sample, built by BasePen.createTouchPoint from a MotionEvent's first
 * pointer.
 */
package pen;

/**
 * What a pen reads from one touch event: place, pressure and tool (2 = stylus).
 */
public class TouchPoint {
    public float x;
    public float y;
    public float pressure;
    public int toolType;

    public TouchPoint(float x, float y, float pressure, int toolType) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.toolType = toolType;
    }
}
