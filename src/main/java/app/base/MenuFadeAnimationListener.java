/*
 * Animation end handler for MenuActivity that shows the send sub-bar, hides the receive sub-bar,
 * and queues message 1 on animHandler to arrive 10,000 ms (10 s) later.
 */
package app.base;

import android.view.View;
import android.view.animation.Animation;

import com.example.faxtest.activity.MenuActivity;

public final class MenuFadeAnimationListener implements Animation.AnimationListener {
    public final MenuActivity activity;
    @Override
    public final void onAnimationEnd(Animation animation) {
        activity.sendSubBar.setVisibility(View.VISIBLE);
        activity.receiveSubBar.setVisibility(View.GONE);
        activity.animHandler.sendEmptyMessageDelayed(1, 10000);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

// Constructor
    public MenuFadeAnimationListener(final MenuActivity activity_) {
       activity = activity_;
    }
}
