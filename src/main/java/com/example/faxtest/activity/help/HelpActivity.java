/*
 * Shows the help home screen in a day or night layout chosen from the stored theme setting and
 * applies a bundled medium font to its headings and question titles. Clicks are routed to the
 * detail or answer screens. Topic entries open HelpDetailActivity with a "type" of 1 to 6, which
 * picks the topic layout there. The four top questions open HelpAnswerActivity with "question"
 * indices 0 to 3 into the shared help question and answer arrays, and HelpDetailActivity's
 * questions continue from index 4.
 */
package com.example.faxtest.activity.help;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.appxy.tinyfax.R;

import app.base.StatusBarActivity;

public class HelpActivity extends StatusBarActivity implements View.OnClickListener {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the same "TinyFax" preferences file read by the other help screens, opened in
        // multi-process mode.
        SharedPreferences prefs = getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);
        int mode = prefs.getInt("app_theme", 0);
        // The night theme and layout are used only below API 29 with app_theme equal to 1; from
        // API 29 on, the normal layout is always used, whatever the setting. The theme is set
        // before setContentView so the layout inflates with it.
        if (Build.VERSION.SDK_INT < 29 && mode == 1) {
            setTheme(R.style.AppTheme_night);
            setContentView(R.layout.activity_help_main_night);
        } else {
            setContentView(R.layout.activity_help_main);
        }

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        // These ids must exist in both the day and the night layouts, or the setTypeface calls
        // below get a null view.
        TextView tvFaq = (TextView)findViewById(R.id.title_faq);
        TextView textView1 = (TextView)findViewById(R.id.title1);
                TextView textView2 = (TextView)findViewById(R.id.title2);
                TextView textView3 = (TextView)findViewById(R.id.title3);
                TextView textView4 = (TextView)findViewById(R.id.title4);
                TextView textView5 = (TextView)findViewById(R.id.title5);
                TextView textView6 = (TextView)findViewById(R.id.title6);
        TextView question1 = (TextView)findViewById(R.id.q1_tv);
        TextView question2 = (TextView)findViewById(R.id.q2_tv);
        TextView question3 = (TextView)findViewById(R.id.q3_tv);
        TextView question4 = (TextView)findViewById(R.id.q4_tv);

        // One Typeface instance is loaded from the app's assets and shared by all eleven views
        // below.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/ROBOTO_MEDIUM.TTF");
        tvFaq.setTypeface(typeface);
        textView1.setTypeface(typeface);
        textView2.setTypeface(typeface);
        textView3.setTypeface(typeface);
        textView4.setTypeface(typeface);
        textView5.setTypeface(typeface);
        textView6.setTypeface(typeface);
        question1.setTypeface(typeface);
        question2.setTypeface(typeface);
        question3.setTypeface(typeface);
        question4.setTypeface(typeface);
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Any menu item, including the toolbar's home button, closes the screen; the superclass
        // still supplies the return value.
        finish();
        return super.onOptionsItemSelected(item);
    }

    public void onClick(View v) {
        Intent detailIntent;
        Intent answerIntent;
        // Topic ids map in order to types 1 to 6, and question ids map in order to indices 0 to 3.
        switch (v.getId()) {
            case R.id.menu_sending:
                detailIntent = new Intent();
                detailIntent.setClass(HelpActivity.this, HelpDetailActivity.class);
                // Type 1 selects the sending layout in HelpDetailActivity; types 2 to 6 select the
                // receiving, account, sub, payment and privacy layouts.
                detailIntent.putExtra("type", 1);
                startActivity(detailIntent);
                break;
            case R.id.menu_receiving:
                detailIntent = new Intent();
                detailIntent.setClass(HelpActivity.this, HelpDetailActivity.class);
                detailIntent.putExtra("type", 2);
                startActivity(detailIntent);
                break;
            case R.id.menu_account:
                detailIntent = new Intent();
                detailIntent.setClass(HelpActivity.this, HelpDetailActivity.class);
                detailIntent.putExtra("type", 3);
                startActivity(detailIntent);
                break;
            case R.id.menu_sub:
                detailIntent = new Intent();
                detailIntent.setClass(HelpActivity.this, HelpDetailActivity.class);
                detailIntent.putExtra("type", 4);
                startActivity(detailIntent);
                break;
            case R.id.menu_payment:
                detailIntent = new Intent();
                detailIntent.setClass(HelpActivity.this, HelpDetailActivity.class);
                detailIntent.putExtra("type", 5);
                startActivity(detailIntent);
                break;
            case R.id.menu_privacy:
                detailIntent = new Intent();
                detailIntent.setClass(HelpActivity.this, HelpDetailActivity.class);
                detailIntent.putExtra("type", 6);
                startActivity(detailIntent);
                break;
            case R.id.help_q1:
                answerIntent = new Intent();
                answerIntent.setClass(HelpActivity.this, HelpAnswerActivity.class);
                // The index is zero-based and used for both the help_questions and help_answers
                // arrays, so entry 0 of each belongs to this question.
                answerIntent.putExtra("question", 0);
                startActivity(answerIntent);
                break;
            case R.id.help_q2:
                answerIntent = new Intent();
                answerIntent.setClass(HelpActivity.this, HelpAnswerActivity.class);
                answerIntent.putExtra("question", 1);
                startActivity(answerIntent);
                break;
            case R.id.help_q3:
                answerIntent = new Intent();
                answerIntent.setClass(HelpActivity.this, HelpAnswerActivity.class);
                answerIntent.putExtra("question", 2);
                startActivity(answerIntent);
                break;
            case R.id.help_q4:
                answerIntent = new Intent();
                answerIntent.setClass(HelpActivity.this, HelpAnswerActivity.class);
                answerIntent.putExtra("question", 3);
                startActivity(answerIntent);
                break;
            default:
                startActivity(new Intent());
                break;
        }


    }

}
