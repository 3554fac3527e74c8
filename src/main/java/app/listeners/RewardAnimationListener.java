/*
 * On every animation frame, sets NewRewardActivity's credit label to the animator's current value,
 * a space and the credits string, so a counting animation shows as text.
 */
package app.listeners;

import android.animation.ValueAnimator;

import com.appxy.tinyfax.R;
import com.example.faxtest.subscribe.NewRewardActivity;

public final class RewardAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final NewRewardActivity activity;

    public RewardAnimationListener(final NewRewardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        final StringBuilder sb = new StringBuilder();
        // The value is printed with toString, so an int animator at 120 shows 120 and a float
        // animator shows its decimals.
        sb.append(valueAnimator.getAnimatedValue().toString());
        sb.append(" ");
        sb.append(this.activity.getResources().getString(R.string.credits));
        this.activity.creditTv.setText(sb.toString());
    }
}
