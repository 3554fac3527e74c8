/*
 * Shows a frequently asked questions screen: twelve tappable question rows whose answers open and
 * close in place. onCreate picks a night or day layout from a stored theme value, looks up every
 * question row, answer text and arrow image, applies a bundled Roboto typeface to the answers, and
 * hides four credit rows unless a stored flag enables them. One click listener shared by all
 * twelve rows maps the tapped row's id to its answer and arrow, switches the answer between GONE
 * and VISIBLE, and plays one of two shared rotate animations on the arrow. Any toolbar menu
 * selection goes back.
 */
package com.example.faxtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.base.StatusBarActivity;

import com.appxy.tinyfax.R;

public class Activity_Faq extends StatusBarActivity {
    /**
     * Answer text views, one per question. They are filled in onCreate and read by
     * faqClickListener, so they are null until onCreate has run.
     */
    public TextView answerOne, answerTwo, answerThree, answerFour, answerFive, answerSix, answerSeven,answerEight,
    answerNine, answerTen, answerEleven,answerTwelve;
    /**
     * Two rotations built once in onCreate and reused for every arrow. Expand turns an arrow 0 to
     * 180 degrees, and collapse turns it 180 to 360, which looks the same as its starting
     * position.
     */
    public RotateAnimation expandAnimation;
    public RotateAnimation collapseAnimation;
    /**
     * Clickable question rows, plus four credit rows (ll2 to ll5) that are only ever hidden, never
     * clicked.
     */
    public LinearLayout questionOneLayout, questionTwoLayout, questionThreeLayout, questionFourLayout, questionFiveLayout,
            questionSixLayout,questionSevenLayout,questionEightLayout,questionNineLayout,questionTenLayout,
            questionElevenLayout,questionTwelveLayout,creditLayoutTwo, creditLayoutThree,
            creditLayoutFour, creditLayoutFive;
    /**
     * Arrow images, one per question, rotated when their answer opens or closes.
     */
    public ImageView arrowOne, arrowTwo, arrowThree, arrowFour, arrowFive, arrowSix,arrowSeven,arrowEight,arrowNine,arrowTen,
            arrowEleven,arrowTwelve;
    /**
     * Preferences store that holds the app_theme and has_credits values read in onCreate.
     */
    public SharedPreferences prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content view is set, or the framework
        // throws. That is why this call comes ahead of setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);
        // A missing app_theme key reads as 0, which means the day layout.
        int theme = prefs.getInt("app_theme",0);

        // The night theme and layout apply only below Android 10 (Q) and only when app_theme is 1.
        // On Q and later, or for any other value, the regular faqcontent layout is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && theme == 1) {
            setTheme(R.style.AppTheme_night);
            setContentView(R.layout.faqcontent_night);
        } else {
            setContentView(R.layout.faqcontent);
        }

        // The layout's toolbar becomes the action bar, so its items, including the home button,
        // reach onOptionsItemSelected.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Loads the font from the app's assets folder each time the screen is created.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto.ttf");
        // These six locals are named as questions but look up the answer ids faqanone to faqansix.
        // Together with the six answer fields below, the typeface ends up on all twelve answer
        // views and on none of the question rows.
        TextView questionOne = findViewById(R.id.faqanone);
        questionOne.setTypeface(typeface);
        TextView questionTwo = findViewById(R.id.faqanthree);
        questionTwo.setTypeface(typeface);
        TextView questionThree = findViewById(R.id.faqanfour);
        questionThree.setTypeface(typeface);
        TextView questionFour = findViewById(R.id.faqanfive);
        questionFour.setTypeface(typeface);
        TextView questionFive = findViewById(R.id.faqansix);
        questionFive.setTypeface(typeface);
        TextView questionSix = findViewById(R.id.faqantwo);
        questionSix.setTypeface(typeface);
        // Answers seven to twelve use underscore ids, unlike the word ids of answers one to six.
        // The two groups are looked up separately.
        answerSeven = findViewById(R.id.faqan_7);
        answerEight = findViewById(R.id.faqan_8);
        answerNine = findViewById(R.id.faqan_9);
        answerTen = findViewById(R.id.faqan_10);
        answerEleven = findViewById(R.id.faqan_11);
        answerTwelve = findViewById(R.id.faqan_12);

        answerSeven.setTypeface(typeface);
        answerEight.setTypeface(typeface);
        answerNine.setTypeface(typeface);
        answerTen.setTypeface(typeface);
        answerEleven.setTypeface(typeface);
        answerTwelve.setTypeface(typeface);

        // Both pivots are RELATIVE_TO_SELF 0.5, so the arrow spins about its own center rather
        // than its top-left corner.
        expandAnimation = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        expandAnimation.setDuration(300);
        // setFillAfter keeps the arrow at its final angle once the 300 ms run ends. Without it the
        // arrow would snap back to 0 degrees after expanding.
        expandAnimation.setFillAfter(true);
        // Starting at 180 matches where expand left the arrow, so an open-close pair ends at 360
        // degrees with no visible jump.
        collapseAnimation = new RotateAnimation(180.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        collapseAnimation.setDuration(300);
        collapseAnimation.setFillAfter(true);
        questionOneLayout = findViewById(R.id.faqaskone);
        questionTwoLayout = findViewById(R.id.faqasktwo);
        questionThreeLayout = findViewById(R.id.faqaskthree);
        questionFourLayout = findViewById(R.id.faqaskfour);
        questionFiveLayout = findViewById(R.id.faqaskfive);
        questionSixLayout = findViewById(R.id.faqasksix);

        questionSevenLayout = findViewById(R.id.faqask_7);
        questionEightLayout = findViewById(R.id.faqask_8);
        questionNineLayout = findViewById(R.id.faqask_9);
        questionTenLayout = findViewById(R.id.faqask_10);
        questionElevenLayout = findViewById(R.id.faqask_11);
        questionTwelveLayout = findViewById(R.id.faqask_12);
        // The credit rows are looked up only so they can be hidden below.
        creditLayoutTwo = findViewById(R.id.ll2);
        creditLayoutThree = findViewById(R.id.ll3);
        creditLayoutFour = findViewById(R.id.ll4);
        creditLayoutFive = findViewById(R.id.ll5);

        arrowOne = findViewById(R.id.one);
        arrowTwo = findViewById(R.id.two);
        arrowThree = findViewById(R.id.three);
        arrowFour = findViewById(R.id.four);
        arrowFive = findViewById(R.id.five);
        arrowSix = findViewById(R.id.six);

        arrowSeven = findViewById(R.id.iv_7);
        arrowEight = findViewById(R.id.iv_8);
        arrowNine = findViewById(R.id.iv_9);
        arrowTen = findViewById(R.id.iv_10);
        arrowEleven = findViewById(R.id.iv_11);
        arrowTwelve = findViewById(R.id.iv_12);

        // answerOne to answerSix resolve to the same views the question locals above already
        // styled. The fields are what the click listener reads.
        answerOne = findViewById(R.id.faqanone);
        answerTwo = findViewById(R.id.faqantwo);
        answerThree = findViewById(R.id.faqanthree);
        answerFour = findViewById(R.id.faqanfour);
        answerFive = findViewById(R.id.faqanfive);
        answerSix = findViewById(R.id.faqansix);

        // has_credits defaults to false, so a missing key hides the credit rows. When it is true,
        // the rows keep whatever visibility the layout gives them.
        Boolean credit_enabled = prefs.getBoolean("has_credits", false);
        if (!credit_enabled) {
            creditLayoutTwo.setVisibility(View.GONE);
            creditLayoutThree.setVisibility(View.GONE);
            creditLayoutFour.setVisibility(View.GONE);
            creditLayoutFive.setVisibility(View.GONE);
        }

        // The listener is an instance field initialized when the activity object is constructed,
        // so it already exists here. It reads the answer and arrow fields only at click time,
        // after onCreate has assigned them.
        questionOneLayout.setOnClickListener(faqClickListener);
        questionTwoLayout.setOnClickListener(faqClickListener);
        questionThreeLayout.setOnClickListener(faqClickListener);
        questionFourLayout.setOnClickListener(faqClickListener);
        questionFiveLayout.setOnClickListener(faqClickListener);
        questionSixLayout.setOnClickListener(faqClickListener);

        questionSevenLayout.setOnClickListener(faqClickListener);
        questionEightLayout.setOnClickListener(faqClickListener);
        questionNineLayout.setOnClickListener(faqClickListener);
        questionTenLayout.setOnClickListener(faqClickListener);
        questionElevenLayout.setOnClickListener(faqClickListener);
        questionTwelveLayout.setOnClickListener(faqClickListener);
    }

    // Toggles the answer under the tapped question and rotates its arrow
    public View.OnClickListener faqClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatch is by the clicked row's view id. Any id not listed falls through to default
            // and does nothing.
            switch (view.getId()) {
                case R.id.faqaskone:
                    // An answer counts as closed only when it is GONE. A VISIBLE or INVISIBLE
                    // answer goes to the else branch and becomes GONE. For example, two taps on a
                    // GONE answer show it and then remove it again.
                    if (answerOne.getVisibility() == View.GONE) {
                        answerOne.setVisibility(View.VISIBLE);
                        // Every case decides whether to animate by checking arrowOne's visibility,
                        // then starts the animation on its own arrow. If arrowOne is INVISIBLE, no
                        // arrow turns but answers still toggle.
                        if (arrowOne.getVisibility() != View.INVISIBLE)
                            arrowOne.startAnimation(expandAnimation);
                    } else {
                        // GONE removes the answer from layout, so the rows below move up instead
                        // of leaving a blank gap.
                        answerOne.setVisibility(View.GONE);
                        if (arrowOne.getVisibility() != View.INVISIBLE)
                            arrowOne.startAnimation(collapseAnimation);
                    }
                    break;
                case R.id.faqasktwo:
                    if (answerTwo.getVisibility() == View.GONE) {
                        answerTwo.setVisibility(View.VISIBLE);
                        // Starting the shared expandAnimation here restarts that one Animation
                        // object. Another arrow still running it is affected as well.
                        if (arrowOne.getVisibility() != View.INVISIBLE)
                            arrowTwo.startAnimation(expandAnimation);
                    } else {
                        answerTwo.setVisibility(View.GONE);
                        if (arrowOne.getVisibility() != View.INVISIBLE)
                            arrowTwo.startAnimation(collapseAnimation);
                    }
                    break;
                case R.id.faqaskthree:
                    if (answerThree.getVisibility() == View.GONE) {
                        answerThree.setVisibility(View.VISIBLE);
                        if (arrowOne.getVisibility() != View.INVISIBLE)
                            arrowThree.startAnimation(expandAnimation);
                    } else {
                        answerThree.setVisibility(View.GONE);
                        if (arrowOne.getVisibility() != View.INVISIBLE)
                            arrowThree.startAnimation(collapseAnimation);
                    }
                    break;
                case R.id.faqaskfour:
                    if (answerFour.getVisibility() == View.GONE) {
                        answerFour.setVisibility(View.VISIBLE);
                        if (arrowOne.getVisibility() != View.INVISIBLE)
                            arrowFour.startAnimation(expandAnimation);
                    } else {
                        answerFour.setVisibility(View.GONE);
                        if (arrowOne.getVisibility() != View.INVISIBLE)
                            arrowFour.startAnimation(collapseAnimation);
                    }
                    break;
                case R.id.faqaskfive:
                    if (answerFive.getVisibility() == View.GONE) {
                        answerFive.setVisibility(View.VISIBLE);
                        if (arrowOne.getVisibility() != View.INVISIBLE)
                            arrowFive.startAnimation(expandAnimation);
                    } else {
                        answerFive.setVisibility(View.GONE);
                        if (arrowOne.getVisibility() != View.INVISIBLE)
                            arrowFive.startAnimation(collapseAnimation);
                    }
                    break;
                case R.id.faqasksix:
                    if (answerSix.getVisibility() == View.GONE) {
                        answerSix.setVisibility(View.VISIBLE);
                        if (arrowOne.getVisibility() != View.INVISIBLE)
                            arrowSix.startAnimation(expandAnimation);
                    } else {
                        answerSix.setVisibility(View.GONE);
                        if (arrowOne.getVisibility() != View.INVISIBLE)
                            arrowSix.startAnimation(collapseAnimation);
                    }
                    break;
                // Questions seven to twelve follow the same toggle pattern as one to six, with
                // their own answer and arrow fields.
                case R.id.faqask_7:
                    if (answerSeven.getVisibility() == View.GONE) {
                        answerSeven.setVisibility(View.VISIBLE);
                        if (arrowOne.getVisibility() != View.INVISIBLE)
                            arrowSeven.startAnimation(expandAnimation);
                    } else {
                        answerSeven.setVisibility(View.GONE);
                        if (arrowOne.getVisibility() != View.INVISIBLE)
                            arrowSeven.startAnimation(collapseAnimation);
                    }
                    break;
                case R.id.faqask_8:
                    if (answerEight.getVisibility() == View.GONE) {
                        answerEight.setVisibility(View.VISIBLE);
                        if (arrowOne.getVisibility() != View.INVISIBLE)
                            arrowEight.startAnimation(expandAnimation);
                    } else {
                        answerEight.setVisibility(View.GONE);
                        if (arrowOne.getVisibility() != View.INVISIBLE)
                            arrowEight.startAnimation(collapseAnimation);
                    }
                    break;
                case R.id.faqask_9:
                    if (answerNine.getVisibility() == View.GONE) {
                        answerNine.setVisibility(View.VISIBLE);
                        if (arrowOne.getVisibility() != View.INVISIBLE)
                            arrowNine.startAnimation(expandAnimation);
                    } else {
                        answerNine.setVisibility(View.GONE);
                        if (arrowOne.getVisibility() != View.INVISIBLE)
                            arrowNine.startAnimation(collapseAnimation);
                    }
                    break;
                case R.id.faqask_10:
                    if (answerTen.getVisibility() == View.GONE) {
                        answerTen.setVisibility(View.VISIBLE);
                        if (arrowOne.getVisibility() != View.INVISIBLE)
                            arrowTen.startAnimation(expandAnimation);
                    } else {
                        answerTen.setVisibility(View.GONE);
                        if (arrowOne.getVisibility() != View.INVISIBLE)
                            arrowTen.startAnimation(collapseAnimation);
                    }
                    break;
                case R.id.faqask_11:
                    if (answerEleven.getVisibility() == View.GONE) {
                        answerEleven.setVisibility(View.VISIBLE);
                        if (arrowOne.getVisibility() != View.INVISIBLE)
                            arrowEleven.startAnimation(expandAnimation);
                    } else {
                        answerEleven.setVisibility(View.GONE);
                        if (arrowOne.getVisibility() != View.INVISIBLE)
                            arrowEleven.startAnimation(collapseAnimation);
                    }
                    break;
                case R.id.faqask_12:
                    if (answerTwelve.getVisibility() == View.GONE) {
                        answerTwelve.setVisibility(View.VISIBLE);
                        if (arrowOne.getVisibility() != View.INVISIBLE)
                            arrowTwelve.startAnimation(expandAnimation);
                    } else {
                        answerTwelve.setVisibility(View.GONE);
                        if (arrowOne.getVisibility() != View.INVISIBLE)
                            arrowTwelve.startAnimation(collapseAnimation);
                    }
                    break;
                // Unlisted ids, such as a credit row that gained this listener some other way, are
                // ignored.
                default:
                    break;
            }
        }
    };

    /**
     * Handles every menu item the same way. In practice this is the toolbar's home or up button.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item triggers back navigation, which normally finishes this screen. The
        // superclass result is still returned to the framework.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
