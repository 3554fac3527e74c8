/*
 * Paints each piece as a row of filled circles whose position and size are interpolated between
 * the two points, in the base pen's colour.
 */
package pen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Pen that lays round dabs along each piece, close enough to read as one stroke, their size
 * following the width of the points. Dabs never shrink below one dp so a tapering end stays
 * visible.
 */
public class BrushPen extends BasePen {
    private final Paint dabPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float minWidth;

    public BrushPen(Context context) {
        // Display density is pixels per dp, so this value is one dp in pixels.
        minWidth = context.getResources().getDisplayMetrics().density;
        dabPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void drawSegment(Canvas canvas, ControlPoint a, ControlPoint b) {
        // Copied for every piece so that a colour change in the pen's Paint takes effect at once.
        dabPaint.setColor(paint.getColor());
        float widthA = Math.max(minWidth, a.width);
        float widthB = Math.max(minWidth, b.width);
        float distance = (float) Math.hypot(b.x - a.x, b.y - a.y);
        // dabs a quarter of the thinner width apart
        float step = Math.max(0.5f, Math.min(widthA, widthB) / 4f);
        // Example: widths 8 and 4 over 10 px give step 1 and n = 10, so 11 dabs whose radius goes
        // from 4 to 2; a zero-length piece still gives two dabs.
        int n = Math.max(1, (int) Math.ceil(distance / step));
        for (int i = 0; i <= n; i++) {
            float t = (float) i / n;
            float x = a.x + (b.x - a.x) * t;
            float y = a.y + (b.y - a.y) * t;
            float w = widthA + (widthB - widthA) * t;
            canvas.drawCircle(x, y, w / 2f, dabPaint);
        }
    }
}
