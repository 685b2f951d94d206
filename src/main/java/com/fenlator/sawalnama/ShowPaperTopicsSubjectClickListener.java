/*
 * Click listener bound to one subject. It stores that subject with a topic list, its LinearLayout,
 * a TextView array and a refresh Runnable, and on each click passes them with the clicked view to
 * MainActivity.onSubjectClick.
 */
package com.fenlator.sawalnama;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public final class ShowPaperTopicsSubjectClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public final String subject;
    public final List<String> topics;
    public final LinearLayout topicList;
    public final TextView[] views;
    public final Runnable refresh;

    public ShowPaperTopicsSubjectClickListener(MainActivity activity, String subject, List<String> topics,
            LinearLayout topicList, TextView[] views, Runnable refresh) {
        this.activity = activity;
        this.subject = subject;
        this.topics = topics;
        this.topicList = topicList;
        this.views = views;
        this.refresh = refresh;
    }

    @Override
    public final void onClick(View view) {
        // The handler receives the same list and array objects that were given to the constructor.
        this.activity.onSubjectClick(subject, topics, topicList, views, refresh, view);
    }
}
