/*
 * Shows one help question and its answer, chosen by the "question" extra as an index into the
 * help_questions and help_answers string arrays; the answer is rendered from HTML.
 */
package com.example.faxtest.activity.help;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.appxy.tinyfax.R;

import app.base.StatusBarActivity;

public class HelpAnswerActivity extends StatusBarActivity {
    public TextView titleText;
    public TextView answerText;

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);
        prefs.getInt("app_theme", 0);
        this.setContentView(R.layout.activity_help_answer);
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // Defaults to -1 when no extra is given, in which case the title and answer keep whatever
        // the layout sets.
        int question = this.getIntent().getIntExtra("question", -1);
        String[] questions = this.getResources().getStringArray(R.array.help_questions);
        String[] answers = this.getResources().getStringArray(R.array.help_answers);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/ROBOTO_MEDIUM.TTF");
        this.answerText = this.findViewById(R.id.tv);
        this.titleText = this.findViewById(R.id.title_tv);
        // Only the title gets the medium font; the answer keeps the layout's typeface.
        this.titleText.setTypeface(typeface);
        if (question >= 0) {
            this.titleText.setText(questions[question]);
            String answer = String.format(answers[question]);
            // Html.fromHtml turns the markup in the answer string into styled text for the
            // TextView.
            answerText.setText(Html.fromHtml(answer));
        }
    }

    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        this.finish();
        return super.onOptionsItemSelected(item);
    }
}
