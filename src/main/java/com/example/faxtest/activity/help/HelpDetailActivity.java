/*
 * Shows one help topic page whose layout is picked from the "type" extra and the stored theme, and
 * opens HelpAnswerActivity for a tapped question. Types 1 to 6 each have a day and a night layout.
 * The night layout is used only below API 29 with app_theme set to 1, the same rule HelpActivity
 * applies. Question views help_q5 to help_q25 map to answer indices 4 to 24, which continue after
 * the four indices used on the help home screen.
 */
package com.example.faxtest.activity.help;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.appxy.tinyfax.R;

import app.base.StatusBarActivity;

public class HelpDetailActivity extends StatusBarActivity implements View.OnClickListener {
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);
        int mode = prefs.getInt("app_theme", 0);
        // Records whether the night theme was applied, so the switch below picks the matching
        // night layout.
        boolean isNightOrDark = false;
        if (Build.VERSION.SDK_INT < 29) {
            if (mode == 1) {
                isNightOrDark = true;
                // The theme is set before any setContentView so the chosen layout inflates with
                // the night theme.
                setTheme(R.style.AppTheme_night);
            }
        }
        // Defaults to 0 when no type is passed; values outside 1 to 6 match no case, so no layout
        // is set.
        int type = this.getIntent().getIntExtra("type", 0);
        switch(type) {
            case 1:
                if (isNightOrDark) {
                    this.setContentView(R.layout.layout_help_sending_night);
                } else {
                    this.setContentView(R.layout.layout_help_sending);
                }
                break;
            case 2:
                if (isNightOrDark) {
                    this.setContentView(R.layout.layout_help_receiving_night);
                } else {
                    this.setContentView(R.layout.layout_help_receiving);
                }
                break;
            case 3:
                if (isNightOrDark) {
                    this.setContentView(R.layout.layout_help_account_night);
                } else {
                    this.setContentView(R.layout.layout_help_account);
                }
                break;
            case 4:
                if (isNightOrDark) {
                    this.setContentView(R.layout.layout_help_sub_night);
                } else {
                    this.setContentView(R.layout.layout_help_sub);
                }
                break;
            case 5:
                if (isNightOrDark) {
                    this.setContentView(R.layout.layout_help_payment_night);
                } else {
                    this.setContentView(R.layout.layout_help_payment);
                }
                break;
            case 6:
                if (isNightOrDark) {
                    this.setContentView(R.layout.layout_help_privacy_night);
                } else {
                    this.setContentView(R.layout.layout_help_privacy);
                }
                break;
        }

        // The toolbar is looked up only after the layout is set, so it comes from whichever topic
        // layout was chosen.
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

    }

    /**
     * As on the help home screen, any menu item finishes this screen.
     */
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    public void onClick(View v) {
        int question = -1;
        // Each id maps to its number minus one, for example help_q5 gives 4 and help_q25 gives 24,
        // which lines up with the zero-based help arrays.
        switch (v.getId()) {
            case R.id.help_q5:
                question = 4;
                break;
            case R.id.help_q6:
                question = 5;
                break;
            case R.id.help_q7:
                question = 6;
                break;
            case R.id.help_q8:
                question = 7;
                break;
            case R.id.help_q9:
                question = 8;
                break;
            case R.id.help_q10:
                question = 9;
                break;
            case R.id.help_q11:
                question = 10;
                break;
            case R.id.help_q12:
                question = 11;
                break;
            case R.id.help_q13:
                question = 12;
                break;
            case R.id.help_q14:
                question = 13;
                break;
            case R.id.help_q15:
                question = 14;
                break;
            case R.id.help_q16:
                question = 15;
                break;
            case R.id.help_q17:
                question = 16;
                break;
            case R.id.help_q18:
                question = 17;
                break;
            case R.id.help_q19:
                question = 18;
                break;
            case R.id.help_q20:
                question = 19;
                break;
            case R.id.help_q21:
                question = 20;
                break;
            case R.id.help_q22:
                question = 21;
                break;
            case R.id.help_q23:
                question = 22;
                break;
            case R.id.help_q24:
                question = 23;
                break;
            case R.id.help_q25:
                question = 24;
                break;
        }

        // An id outside the switch leaves question at -1, which HelpAnswerActivity treats as no
        // selection and shows no question text.
        Intent intent = new Intent(HelpDetailActivity.this, HelpAnswerActivity.class);
        intent.putExtra("question", question);
        startActivity(intent);
    }
}
