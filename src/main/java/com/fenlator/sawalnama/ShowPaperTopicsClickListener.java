/*
 * Click listener that stores a topic list, its LinearLayout, a TextView array and a refresh
 * Runnable when it is built. On each click it passes these, together with the clicked view, to
 * MainActivity.onTopicClick.
 */
package com.fenlator.sawalnama;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public final class ShowPaperTopicsClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public final List<String> topics;
    public final LinearLayout topicList;
    public final TextView[] views;
    public final Runnable refresh;

    public ShowPaperTopicsClickListener(MainActivity activity, List<String> topics, LinearLayout topicList,
            TextView[] views, Runnable refresh) {
        this.activity = activity;
        this.topics = topics;
        this.topicList = topicList;
        this.views = views;
        this.refresh = refresh;
    }

    @Override
    public final void onClick(View view) {
        // The stored references are passed as they are, so later changes to the list or array made
        // elsewhere are seen here.
        this.activity.onTopicClick(topics, topicList, views, refresh, view);
    }
}
