/*
 * Draws a horizontal progress bar with the percentage text riding at the progress point. The drawn
 * part runs from the left padding to just before the text, and the rest of the track runs from
 * just after the text to the right end. Colors, heights, text size, gap and text visibility come
 * from XML attributes, with dp/sp defaults. onMeasure works out the height and stores barWidth,
 * which onDraw uses, so drawing depends on a prior measure pass.
 */
package app.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.appxy.tinyfax.R;

public class PercentProgressBar extends ProgressBar {
    public Paint paint = new Paint();
    public int reachedColor = 0xFFFC00D1;
    public int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, this.getResources().getDisplayMetrics());
    public int textGap = dpToPx(6);
    public int reachedHeight = dpToPx(1);
    public int barColor = 0xFFFC00D1;
    public int unreachedColor = 0xFFD3D6DA;
    public int unreachedHeight = dpToPx(2);
    public boolean showText = true;
    public int barWidth;

    public PercentProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                R.styleable.PercentProgressBar);
        reachedColor = attributes.getColor(R.styleable.PercentProgressBar_progress_text_color, reachedColor);
        textSize = (int) attributes.getDimension(R.styleable.PercentProgressBar_progress_text_size, textSize);
        // With no reached color set, the bar falls back to the text color rather than to its own
        // default.
        barColor = attributes.getColor(R.styleable.PercentProgressBar_progress_reached_color, reachedColor);
        unreachedColor = attributes.getColor(R.styleable.PercentProgressBar_progress_unreached_color, unreachedColor);
        reachedHeight = (int) attributes.getDimension(R.styleable.PercentProgressBar_progress_reached_bar_height, reachedHeight);
        unreachedHeight = (int) attributes.getDimension(R.styleable.PercentProgressBar_progress_unreached_bar_height, unreachedHeight);
        textGap = (int) attributes.getDimension(R.styleable.PercentProgressBar_progress_text_offset, textGap);
        // Any nonzero visibility value hides the text; 0, the default, shows it.
        int textVisibility = attributes.getInt(R.styleable.PercentProgressBar_progress_text_visibility, 0);
        if (textVisibility != 0)
            showText = false;
        attributes.recycle();
        paint.setTextSize(textSize);
        paint.setColor(reachedColor);
    }

    public final int dpToPx(int padding) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, this
                .getResources().getDisplayMetrics());
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(getPaddingLeft(), getHeight() / 2);
        boolean needUnreachedBar = true;
        // Despite the name, this is the completed fraction of the bar; e.g. progress 50 of max 100
        // gives 0.5, so 200px of bar puts the text at x = 100.
        float unreachedBarRatio = getProgress() * 1.0f / getMax();
        float unreachedBarWidth = (int) (barWidth * unreachedBarRatio);
        String text = getProgress() + "%";
        float textWidth = paint.measureText(text);
        // ascent is negative and larger in magnitude than descent, so this is a negative offset;
        // drawing at its negation centers the text on the bar's line.
        float textHeight = (paint.descent() + paint.ascent()) / 2;
        float barWidth = this.barWidth;
        // Near the end, the text is pinned so its right edge meets the bar end and no remaining
        // track is drawn; e.g. 95% of 200px with 20px of text gives 190 + 20 > 200, so the text
        // starts at 180.
        if (unreachedBarWidth + textWidth > barWidth) {
            needUnreachedBar = false;
            unreachedBarWidth = barWidth - textWidth;
        }
        float textInitLeft = unreachedBarWidth;
        // Stops the drawn part half a gap before the text; textGap / 2 is integer division, so a
        // 6px gap leaves 3px, e.g. 100 - 3 = 97.
        float reachedBarWidth = unreachedBarWidth - textGap / 2;

        if (reachedBarWidth > 0) {
            paint.setColor(barColor);
            paint.setStrokeWidth(reachedHeight);
            canvas.drawLine(0, 0, reachedBarWidth, 0, paint);
        }
        if (showText) {
            paint.setColor(reachedColor);
            canvas.drawText(text, textInitLeft, -textHeight, paint);
        }
        if (needUnreachedBar) {
            // Starts half a gap after the text's right edge; continuing the 50% example, 100 + 3 +
            // 20 = 123, drawn to 200.
            float unreachedBarStart = textInitLeft + textGap / 2 + textWidth;
            paint.setColor(unreachedColor);
            paint.setStrokeWidth(unreachedHeight);
            canvas.drawLine(unreachedBarStart, 0, this.barWidth, 0, paint);
        }

        canvas.restore();
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Unless the height is EXACTLY, it is padding plus the tallest of the two bar heights and
        // the text height; AT_MOST caps that at the offered size.
        if (mode != MeasureSpec.EXACTLY) {
            float textHeight = (paint.descent() - paint.ascent());
            int expect = (int) (getPaddingTop() + getPaddingBottom() + Math.max(Math.max
                    (reachedHeight, unreachedHeight), Math.abs(textHeight)));
            if (mode == MeasureSpec.AT_MOST)
                height = Math.min(expect, height);
            else
                height = expect;
        }
        setMeasuredDimension(width, height);
        // Recomputed on every measure pass so the bar tracks width changes; padding is removed
        // because onDraw starts at the left padding.
        barWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    }
}
