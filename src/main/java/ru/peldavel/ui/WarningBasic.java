/*
 * Shows the basic-course warning, reports the user's choice to the opening activity as a result
 * code, and closes.
 */
package ru.peldavel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.listeners.BaseActivity;

import ru.peldavel.R;

/**
 * Asks to do the basic course first: "to the basics" answers RESULT_OK, "continue" (or back)
 * answers RESULT_CANCELED.
 */
public class WarningBasic extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning_basic);
        findViewById(R.id.btnBasics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so that it reaches the activity that started
                // this one for a result. CoursesTest shows the course screen switching to course 1
                // on this answer and starting the lesson on the other.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }
}
