/*
 * Holds one multiple-choice question built from a JSON object, with an answer index into its
 * options, and makes copies whose options are shuffled with the answer index remapped to match.
 */
package com.fenlator.sawalnama;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/** A quiz question loaded from JSON. */
public class Q {
    public int cls;
    public String subject;
    public String topic;
    public String difficulty; // easy | medium | hard
    public String text;
    public String[] options;
    public int answer;        // index into options
    public String img;        // optional figure
    public int own;

    static Q from(JSONObject o) {
        Q q = new Q();
        q.cls = o.optInt("cls", 0);
        q.subject = o.optString("subject");
        q.topic = o.optString("topic");
        q.difficulty = o.optString("difficulty");
        q.text = o.optString("q");
        // An absent key gives null here, not an empty string.
        q.img = o.optString("img", null);
        q.answer = o.optInt("answer", 0);
        q.own = o.optInt("own", 0);
        JSONArray opts = o.optJSONArray("options");
        // With no options array the question gets zero options.
        q.options = new String[opts == null ? 0 : opts.length()];
        for (int i = 0; i < q.options.length; i++) q.options[i] = opts.optString(i);
        return q;
    }

    /** A copy with options in a fresh random order. */
    Q shuffled(Random r) {
        Q q = new Q();
        q.cls = cls; q.subject = subject; q.topic = topic; q.difficulty = difficulty;
        q.text = text; q.img = img; q.own = own;
        List<Integer> idx = new ArrayList<>();
        for (int i = 0; i < options.length; i++) idx.add(i);
        Collections.shuffle(idx, r);
        q.options = new String[options.length];
        for (int i = 0; i < idx.size(); i++) q.options[i] = options[idx.get(i)];
        // The copy's answer is the new position of the old index: with answer 1 and idx [1, 2, 0],
        // options [A, B, C] become [B, C, A] and answer becomes 0.
        q.answer = idx.indexOf(answer);
        return q;
    }
}
