/*
 * Shows each animated value of a ValueAnimator as text in the reward-ad screen's sum view. The
 * text therefore changes on every animation frame and ends at the animator's final value.
 */
package app.base;

import android.animation.ValueAnimator;

import com.example.faxtest.activity.ShowRewardAdActivity;

public final class CounterAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final ShowRewardAdActivity activity;

    public CounterAnimatorListener(ShowRewardAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        this.activity.sumTextView.setText(animation.getAnimatedValue().toString());
    }
}
