/*
 * Runs one practice quiz end to end for a newly added student. It checks the elapsed timer, how
 * options are marked after a tap, the final score, and the stored result. It also waits for the
 * quiz event to reach the test server, then checks that the student's history lists the result
 * under today's date.
 */
package com.fenlator.sawalnama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class PracticeTest extends AppTest {

    @Test
    public void quizForAStudentIsScoredStoredAndSent() throws Exception {
        MainActivity app = startApp();
        click(app, R.id.nav_students);
        click(app, "Add student");
        input(app, 0).setText("Ayesha");
        input(app, 1).setText("7");
        input(app, 2).setText("5");
        click(app, "Save");

        click(app, R.id.nav_practice);
        click(app, "Class 5");
        click(app, "Science");
        click(app, "Energy (3)");
        click(app, "Ayesha (Roll 7)");
        click(app, "Start quiz");
        TextView timer = app.findViewById(R.id.bar_timer);
        assertEquals(View.VISIBLE, timer.getVisibility());
        // After 65.5 seconds of simulated time the timer shows 1:05, so the half second is dropped
        // rather than rounded up.
        ShadowLooper.idleMainLooper(65500, TimeUnit.MILLISECONDS);
        assertEquals("1:05", timer.getText().toString());

        int score = 0;
        for (int q = 1; q <= 3; q++) {
            assertTrue(shows(app, "Question " + q + " of 3"));
            // The question column is the first child of the content's first child. Its children 2
            // to 5 are the four options, so the code reads them by position.
            ViewGroup col = (ViewGroup) ((ViewGroup) ((ViewGroup) app.findViewById(R.id.content)).getChildAt(0)).getChildAt(0);
            View first = col.getChildAt(2);
            assertEquals(R.drawable.bg_option, shadowOf(first.getBackground()).getCreatedFromResId());
            first.performClick();
            // The tapped option's background shows whether it was right, and that is how the test
            // tallies the score without knowing the answer.
            int marked = shadowOf(first.getBackground()).getCreatedFromResId();
            if (marked == R.drawable.bg_option_correct) score++;
            else assertEquals(R.drawable.bg_option_wrong, marked);
            int correct = 0;
            for (int i = 2; i < 6; i++) {
                if (shadowOf(col.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.bg_option_correct) correct++;
            }
            // Whatever was tapped, exactly one option ends up marked correct.
            assertEquals("the right option shows", 1, correct);
            click(app, q < 3 ? "Next" : "See score");
        }
        assertTrue(shows(app, score + " / 3"));
        assertEquals(View.GONE, timer.getVisibility());

        Store store = new Store(app);
        assertEquals(1, store.results.size());
        Store.Result r = store.results.get(0);
        assertEquals(store.students.get(0).id, r.sid);
        assertEquals("Science", r.subject);
        assertEquals("Energy", r.topic);
        assertEquals(score, r.score);
        assertEquals(3, r.total);

        final int s = score;
        // The received list is shared with the server thread, so it is read under its own lock.
        await("the quiz event reaches the server", () -> {
            synchronized (server.received) {
                for (Map<String, String> e : server.received) {
                    if ("quiz".equals(e.get("type")) && "Energy".equals(e.get("topic")) && "practice".equals(e.get("mode"))
                            && "5".equals(e.get("cls")) && "Science".equals(e.get("subj"))
                            && "3".equals(e.get("n")) && String.valueOf(s).equals(e.get("score"))) return true;
                }
            }
            return false;
        });

        click(app, R.id.nav_students);
        // The list label ends with the average percentage that Store.avgPct computes over the
        // stored results.
        click(app, "Ayesha (Roll 7) · Class 5 · " + Store.avgPct(store.results) + " %");
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertTrue(shows(app, day + "\nScience · Energy\n" + score + " / 3"));
    }
}
