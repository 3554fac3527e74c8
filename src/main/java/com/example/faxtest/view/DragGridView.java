/*
 * Keeps drag state in dragPosition and animationEnd. The long-click listener set in init starts a
 * drag; onTouchEvent then takes over all touch handling until the finger lifts or the gesture is
 * cancelled. moveTo has the adapter move the item, then registers a ReorderPreDrawListener so the
 * shifted cells can slide before the next frame, using createTranslationAnimation. The adapter
 * must implement DragListener, because it is cast to that type on every long press, move and drop.
 */
package com.example.faxtest.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import app.dragview.DragListener;
import app.dragview.ReorderPreDrawListener;

/**
 * A grid whose cells are reordered by dragging: a long press picks a cell up, moving over another
 * cell moves it there (the adapter, a DragListener, moves its item and hides the one being
 * dragged), and the cells in between slide into their new slots. Lifting the finger drops it.
 */
public class DragGridView extends GridView {

    /** False while the slide animation of a move runs; no new move starts until it ends. */
    public boolean animationEnd = true;
    /** Position of the cell being dragged, or INVALID_POSITION when none is. */
    public int dragPosition = AdapterView.INVALID_POSITION;
    public int numColumns = 1;
    public int horizontalSpacing;
    public int verticalSpacing;

    public DragGridView(Context context) {
        super(context);
        init();
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored before the adapter is told, so the next ACTION_MOVE is
                // already handled as a drag.
                dragPosition = position;
                ((DragListener) getAdapter()).onItemRemove(position);
                // Returning true consumes the long click, so no item click follows it.
                return true;
            }
        });
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        this.numColumns = numColumns;
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        super.setHorizontalSpacing(horizontalSpacing);
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    public void setVerticalSpacing(int verticalSpacing) {
        super.setVerticalSpacing(verticalSpacing);
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no drag in progress, normal GridView scrolling and clicks apply.
        if (dragPosition == AdapterView.INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // pointToPosition returns INVALID_POSITION over gaps between cells and outside
                // them; such moves are skipped.
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                // While a slide animation runs, moves are ignored, so a fast drag across several
                // cells waits for each slide to end.
                if (target != AdapterView.INVALID_POSITION && target != dragPosition && animationEnd) {
                    moveTo(target);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the drag; passing INVALID_POSITION to onItemRemove tells the adapter that
                // no cell is being dragged any more.
                dragPosition = AdapterView.INVALID_POSITION;
                ((DragListener) getAdapter()).onItemRemove(AdapterView.INVALID_POSITION);
                break;
        }
        // Every event is consumed during a drag, so the grid does not scroll underneath it.
        return true;
    }

    /**
     * Moves the dragged cell to target; the cells between slide over before the next draw, and
     * the listener then takes target as the new drag position.
     */
    public void moveTo(int target) {
        DragListener listener = (DragListener) getAdapter();
        // The move comes first: after it the dragged item sits at target, so target is the
        // position to hide.
        listener.onItemMove(dragPosition, target);
        listener.onItemRemove(target);
        ViewTreeObserver observer = getViewTreeObserver();
        // Runs before the next draw, when the cells already have their new layout and can be
        // animated from their old places.
        observer.addOnPreDrawListener(new ReorderPreDrawListener(this, observer, target));
    }

    /** Slides view from its old slot, (x, y) away, into its place. */
    public Animator createTranslationAnimation(View view, float x, float y) {
        // Animates from the given offset back to 0; for example, x = -120 starts the view 120
        // pixels to the left of its slot.
        ObjectAnimator animX = ObjectAnimator.ofFloat(view, "translationX", x, 0.0F);
        ObjectAnimator animY = ObjectAnimator.ofFloat(view, "translationY", y, 0.0F);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animX, animY);
        return set;
    }
}
