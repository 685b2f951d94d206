package com.fenlator.sawalnama;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public final class ShowPaperTopicsSubjectClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public final String subject;
    public final List topics;
    public final LinearLayout layout;
    public final TextView[] views;
    public final Runnable runnable;

    public ShowPaperTopicsSubjectClickListener(MainActivity activity, String subject, List topics,
            LinearLayout layout, TextView[] views, Runnable runnable) {
        this.activity = activity;
        this.subject = subject;
        this.topics = topics;
        this.layout = layout;
        this.views = views;
        this.runnable = runnable;
    }

    @Override
    public final void onClick(View view) {
        this.activity._lambda$showPaperTopics$36$com_fenlator_sawalnama_MainActivity(subject, topics, layout, views, runnable, view);
    }
}
