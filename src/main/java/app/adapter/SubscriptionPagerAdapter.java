/*
 * Supplies ViewPager pages that describe subscription plans, choosing their content from two flags
 * read from shared preferences in the constructor. With neither flag set there are two pages, the
 * unlimited plan and then fax receiving; with either flag set there is a single page. Each page's
 * learn-more link carries a plan number as its tag, and a tap passes that number to listener if
 * one is set.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.appxy.tinyfax.R;

public final class SubscriptionPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    public PlanSelectionListener listener;
    public Context context;
    /**
     * Both flags are read only at construction, so a later change in preferences takes effect only
     * in a new adapter.
     */
    public boolean hasSubscribed;
    public boolean recSubscribed;
    public Typeface typeface;
    /**
     * 1 picks the night page layout. It is read when a page is instantiated, so pages that already
     * exist keep their layout.
     */
    public int nightMode = 0;

    public SubscriptionPagerAdapter(Context context) {
        this.context = context;
        SharedPreferences sharedPre =
                context.getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);
        hasSubscribed = sharedPre.getBoolean("has_subscribed", false);
        recSubscribed = sharedPre.getBoolean("rec_subscribed", false);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ROBOTO_MEDIUM.TTF");
    }

    @Override
    public int getCount() {
        // e.g. hasSubscribed false and recSubscribed true give a count of 1.
        return hasSubscribed || recSubscribed ? 1 : 2;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View childView;
        if (nightMode == 1) {
            childView = LayoutInflater.from(context).inflate(R.layout.setting_send_sub_top_night, null);
        } else {
            childView = LayoutInflater.from(context).inflate(R.layout.setting_send_sub_top, null);
        }
        RelativeLayout parent = childView.findViewById(R.id.parent);
        TextView context_tv = childView.findViewById(R.id.context_tv);
        TextView title_tv = childView.findViewById(R.id.title_tv);
        LinearLayout top_ll = childView.findViewById(R.id.top_ll);
        TextView learn_more = childView.findViewById(R.id.learn_more);

        title_tv.setTypeface(typeface);
        learn_more.setTypeface(typeface);

        // When has_subscribed is set, the single page shows receiving with tag 1, even if
        // rec_subscribed is also set; with only rec_subscribed it shows the unlimited plan with
        // tag 0. These tags match the positions in the two-page case, so the listener always sees
        // 0 for the unlimited plan and 1 for receiving.
        if (hasSubscribed || recSubscribed) {
            if (hasSubscribed) {
                title_tv.setText(context.getResources().getString(R.string.receive_fax));
                context_tv.setText(context.getResources().getString(R.string.receive_fax_note));
                learn_more.setTag(1);
            } else if (recSubscribed) {
                title_tv.setText(context.getResources().getString(R.string.unlimited_plan));
                context_tv.setText(context.getResources().getString(R.string.sun_title_content));
                learn_more.setTag(0);
            }
        } else {
            if (position == 0) {
                title_tv.setText(context.getResources().getString(R.string.unlimited_plan));
                context_tv.setText(context.getResources().getString(R.string.sun_title_content));
            } else {
                title_tv.setText(context.getResources().getString(R.string.receive_fax));
                context_tv.setText(context.getResources().getString(R.string.receive_fax_note));
            }
            learn_more.setTag(position);
        }

        learn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The tag is always an Integer here, because every branch above sets one
                    // before the listener is attached.
                    listener.onPlanClicked((int) learn_more.getTag());
                }
            }
        });
        // The inflated view is both added to the container and returned as the page key, which is
        // why isViewFromObject compares by identity.
        container.addView(childView);
        return childView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Undoes the addView made in instantiateItem.
        container.removeView((View) object);
    }

    public interface PlanSelectionListener {
        void onPlanClicked(int plan);
    }
}
