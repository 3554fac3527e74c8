/*
 * Keeps the grid view's animationEnd flag false while an animator runs and sets it true when the
 * animator ends; ReorderPreDrawListener attaches it to its reorder animation set.
 */
package app.dragview;

import com.example.faxtest.view.DragGridView;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class DragAnimationListener
        extends AnimatorListenerAdapter {

    public final DragGridView view;

    public DragAnimationListener(final DragGridView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(final Animator animator) {
        view.animationEnd = false;
    }

    @Override
    public void onAnimationEnd(final Animator animator) {
        view.animationEnd = true;
    }
}
