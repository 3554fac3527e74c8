/*
 * Vertical A–Z index bar whose measured height is split into 26 equal rows, one per letter. The
 * selected row is drawn as a red letter over a filled circle, and the others are drawn in gray. A
 * touch down or drag maps the finger's Y to a row and updates selectedIndex. When a listener is
 * set, the listener's list is then scrolled to the first name starting with that letter.
 * setTouchIndex lets other code move the highlight by letter, and the listener must be a
 * SearchListener because touch handling casts it to one.
 */
package com.example.faxtest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.appxy.tinyfax.R;

import app.listeners.SearchListener;

public class AZSearchView extends View {
    public String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    public Context context;
    /**
     * Index into letters of the highlighted row, starting at 0 ("A"). A touch can push it below 0
     * or past 25, for example by dragging beyond the rows; then no row is highlighted and no list
     * jump happens.
     */
    public int selectedIndex = 0;
    public Paint circlePaint;
    public Paint textPaint;
    public int width;
    public int itemHeight;
    public float textSize;
    public OnWordsChangeListener wordsListener;

    /**
     * Empty marker type; the stored listener is cast to SearchListener when used.
     */
    public interface OnWordsChangeListener {}

    public AZSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        textSize = context.getResources().getDimension(R.dimen.searchbar_text_size);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        // Integer division: a view 1050 px tall gives 40 px rows, which leaves 10 px unused at the
        // bottom.
        itemHeight = getMeasuredHeight() / 26;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(context.getResources().getColor(R.color.az_search_bg));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        for (int i = 0; i < letters.length; i++) {
            if (selectedIndex == i) {
                // The radius is half the smaller of width and row height, so the circle fits the
                // row. For example, width 60 and row 40 give radius 20 centered at (30, 40*i +
                // 20).
                int circleRadi = Math.min(width, itemHeight) / 2;
                canvas.drawCircle(width / 2, (itemHeight * i) + itemHeight / 2, circleRadi, circlePaint);
                textPaint.setColor(Color.RED);
            } else {
                textPaint.setColor(Color.GRAY);
            }
            Rect textRec = new Rect();
            textPaint.getTextBounds(letters[i], 0, letters[i].length(), textRec);
            float textWidth = textPaint.measureText(letters[i]);
            int textHeiget = textRec.height();
            // X centers the measured text width. The baseline sits half the glyph-bounds height
            // below the row's middle; for row 2 with 40 px rows and 12 px text, y = 80 + 20 + 6 =
            // 106.
            canvas.drawText(letters[i], width / 2 - textWidth / 2, itemHeight * i + itemHeight / 2 + textHeiget / 2, textPaint);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                // Float Y divided by row height and truncated: y = 130 with 40 px rows selects row
                // 3, which is "D".
                int newSelectedIndex = (int) (event.getY() / itemHeight);
                if (newSelectedIndex != selectedIndex) {
                    selectedIndex = newSelectedIndex;
                }
                if (wordsListener != null && selectedIndex >= 0 && selectedIndex <= letters.length - 1) {
                    String letter = letters[selectedIndex];
                    SearchListener searchListener = (SearchListener) wordsListener;
                    // Jump to the first name that starts with the touched letter
                    for (String name : searchListener.owner.sortedNames) {
                        if (name.startsWith(letter)) {
                            // indexOf returns the first position of that string, which is the
                            // matched name's own position here because the scan stops at the first
                            // hit.
                            searchListener.listView.setSelection(searchListener.owner.sortedNames.indexOf(name));
                            break;
                        }
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Overrides the size read from resources; it applies from the next draw, because onDraw
     * rebuilds textPaint each time.
     */
    public void setTextSize(float size) {
        textSize = size;
        invalidate();
    }

    /**
     * Needs an exact match: "C" selects index 2. Lowercase or unknown strings leave the selection
     * unchanged and trigger no redraw.
     */
    public void setTouchIndex(String word) {
        for (int i = 0; i < letters.length; i++) {
            if (letters[i].equals(word)) {
                selectedIndex = i;
                invalidate();
                break;
            }
        }
    }

    public void setOnWordsChangeListener(OnWordsChangeListener listener) {
        this.wordsListener = listener;
    }
}
