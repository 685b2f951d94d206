/*
 * Click listener that holds the spinner, the text fields for school, teacher, title, date, time,
 * count and marks, the easy, medium and hard int arrays, a result TextView and a logo int array.
 * On each click it passes all of them, plus the clicked view, to MainActivity.onGenerateClick.
 */
package com.fenlator.sawalnama;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public final class ShowSubmitClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public final Spinner spinner;
    public final EditText school;
    public final EditText teacher;
    public final EditText title;
    public final EditText date;
    public final EditText time;
    /**
     * These arrays are held by reference. Values written into them after the listener is built are
     * the values onGenerateClick receives.
     */
    public final int[] easy;
    public final int[] medium;
    public final int[] hard;
    public final TextView resultView;
    public final int[] logo;
    public final EditText count;
    public final EditText marks;

    public ShowSubmitClickListener(MainActivity activity, Spinner spinner, EditText school,
            EditText teacher, EditText title,
            EditText date, EditText time,
            int[] easy, int[] medium, int[] hard,
            TextView resultView, int[] logo,
            EditText count, EditText marks) {
        this.activity = activity;
        this.spinner = spinner;
        this.school = school;
        this.teacher = teacher;
        this.title = title;
        this.date = date;
        this.time = time;
        this.easy = easy;
        this.medium = medium;
        this.hard = hard;
        this.resultView = resultView;
        this.logo = logo;
        this.count = count;
        this.marks = marks;
    }

    @Override
    public final void onClick(View view) {
        // Nothing is read from the fields here; the handler reads the current text and the spinner
        // selection at click time.
        this.activity.onGenerateClick(
                spinner, school, teacher, title, date, time,
                easy, medium, hard, resultView, logo, count, marks, view);
    }
}
