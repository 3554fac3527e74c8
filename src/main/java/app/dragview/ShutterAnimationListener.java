/*
 * On each animation frame, copies the animator's current value into the shutter button's arcStart
 * and invalidates the button so it redraws with that value.
 */
package app.dragview;

import android.animation.ValueAnimator;

import com.example.faxtest.view.ShutterButton;

public final class ShutterAnimationListener
        implements ValueAnimator.AnimatorUpdateListener {

    public final ShutterButton shutter;

    public ShutterAnimationListener(final ShutterButton shutter) {
        this.shutter = shutter;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        // The cast requires a float-valued animator, such as one built with ValueAnimator.ofFloat.
        shutter.arcStart = (Float) animation.getAnimatedValue();
        shutter.invalidate();
    }
}
