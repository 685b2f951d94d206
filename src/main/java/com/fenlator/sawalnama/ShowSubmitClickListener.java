package com.fenlator.sawalnama;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public final class ShowSubmitClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public final Spinner spinner;
    public final EditText firstInput;
    public final EditText secondInput;
    public final EditText thirdInput;
    public final EditText fourthInput;
    public final EditText fifthInput;
    public final int[] firstCounts;
    public final int[] secondCounts;
    public final int[] thirdCounts;
    public final TextView resultView;
    public final int[] markCounts;
    public final EditText sixthInput;
    public final EditText seventhInput;

    public ShowSubmitClickListener(MainActivity activity, Spinner spinner, EditText firstInput,
            EditText secondInput, EditText thirdInput,
            EditText fourthInput, EditText fifthInput,
            int[] firstCounts, int[] secondCounts, int[] thirdCounts,
            TextView resultView, int[] markCounts,
            EditText sixthInput, EditText seventhInput) {
        this.activity = activity;
        this.spinner = spinner;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.thirdInput = thirdInput;
        this.fourthInput = fourthInput;
        this.fifthInput = fifthInput;
        this.firstCounts = firstCounts;
        this.secondCounts = secondCounts;
        this.thirdCounts = thirdCounts;
        this.resultView = resultView;
        this.markCounts = markCounts;
        this.sixthInput = sixthInput;
        this.seventhInput = seventhInput;
    }

    @Override
    public final void onClick(View view) {
        this.activity._lambda$showSubmit$70$com_fenlator_sawalnama_MainActivity(
                spinner, firstInput, secondInput, thirdInput, fourthInput, fifthInput,
                firstCounts, secondCounts, thirdCounts, resultView, markCounts, sixthInput, seventhInput, view);
    }
}
