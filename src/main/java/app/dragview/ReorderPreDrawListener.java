/*
 * Runs one reorder step of a drag in the grid. It is registered on a view tree observer and fires
 * once before the next draw. It animates every cell between the current drag position and the
 * target so each shifts by one slot, then records the target as the new drag position.
 * animateReorder must read gridView.dragPosition before onPreDraw overwrites it, and
 * DragAnimationListener marks the grid as animating until the set ends.
 */
package app.dragview;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.example.faxtest.view.DragGridView;
import android.animation.Animator;
import android.animation.AnimatorSet;

import java.util.LinkedList;

public final class ReorderPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final int targetPosition;
    public final DragGridView gridView;
    public final ViewTreeObserver observer;

    public ReorderPreDrawListener(final DragGridView gridView,
                                  final ViewTreeObserver observer,
                                  final int targetPosition) {

        this.gridView = gridView;
        this.observer = observer;
        this.targetPosition = targetPosition;
    }

    @Override
    public boolean onPreDraw() {
        // Removing the listener first makes it run for this one frame only; if it stayed
        // registered, the animation would repeat before every draw.
        observer.removeOnPreDrawListener(this);
        animateReorder(gridView.dragPosition, targetPosition);
        gridView.dragPosition = targetPosition;
        // Returning true lets the current frame draw.
        return true;
    }

    private void animateReorder(final int oldPosition,
                                final int newPosition) {

        boolean isForward = newPosition > oldPosition;
        LinkedList<Animator> resultList = new LinkedList<>();
        if (isForward) {
            for (int pos = oldPosition; pos < newPosition; pos++) {
                // Subtracting the first visible position turns an adapter position into a child
                // index.
                final View view = gridView.getChildAt(pos - gridView.getFirstVisiblePosition());
                // A cell at the end of a row (pos + 1 a multiple of numColumns) gets an offset
                // back to the first column and one row down. With 3 columns, width 100, spacing
                // 10, height 120 and vertical spacing 8, pos 2 gets x = -110 * 2 = -220 and y =
                // 128. Other cells get one cell width plus spacing to the right.
                if ((pos + 1) % gridView.numColumns == 0) {
                    final int count = gridView.numColumns - 1;
                    final float localWidth = view.getWidth();
                    final int offset = gridView.horizontalSpacing;
                    final float deltaX = -localWidth - offset;
                    final float x = deltaX * count;
                    final float y = view.getHeight() + gridView.verticalSpacing;

                    resultList.add(gridView.createTranslationAnimation(view, x, y));
                } else {
                    final int offset = gridView.horizontalSpacing;
                    final float localWidth = view.getWidth();
                    final float deltaX = localWidth + offset;
                    resultList.add(gridView.createTranslationAnimation(view, deltaX, 0.0F));
                }
            }
        } else {
            for (int pos = oldPosition; pos > newPosition; pos--) {
                final View view = gridView.getChildAt(pos - gridView.getFirstVisiblePosition());
                // Moving backward mirrors this: a first-column cell (pos a multiple of numColumns)
                // is offset numColumns - 1 cells right and one row up, and every other cell one
                // cell left.
                if (pos % gridView.numColumns == 0) {
                    final int count = gridView.numColumns - 1;
                    final float localWidth = view.getWidth();
                    final int offset = gridView.horizontalSpacing;
                    final float deltaX = localWidth + offset;
                    final float x = deltaX * count;
                    final float y = -view.getHeight() - gridView.verticalSpacing;

                    resultList.add(gridView.createTranslationAnimation(view, x, y));
                } else {
                    final int offset = gridView.horizontalSpacing;
                    final float localWidth = view.getWidth();
                    final float deltaX = -localWidth - offset;
                    resultList.add(gridView.createTranslationAnimation(view, deltaX, 0.0F));
                }
            }
        }

        // All the offsets play at once over 300 ms.
        AnimatorSet resultSet = new AnimatorSet();
        resultSet.playTogether(resultList);
        resultSet.setDuration(300L);
        resultSet.setInterpolator(new AccelerateDecelerateInterpolator());
        resultSet.addListener(new DragAnimationListener(gridView));
        resultSet.start();
    }
}
