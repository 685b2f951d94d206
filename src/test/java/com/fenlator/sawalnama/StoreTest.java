/*
 * Covers Store persistence: students and results survive a save and reload, results are capped at
 * the most recent 3000, malformed JSON entries are skipped, and avgPct averages per-result
 * percentages.
 */
package com.fenlator.sawalnama;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private static Store.Result result(String sid, int score, int total) {
        Store.Result r = new Store.Result();
        // The timestamp grows with the score, so a result's score also gives its order.
        r.sid = sid; r.subject = "Math"; r.topic = "Time"; r.score = score; r.total = total; r.ts = 1000L * score;
        return r;
    }

    @Test
    public void saveAndLoadKeepStudentsAndOnlyTheLatest3000Results() {
        Store s = new Store(RuntimeEnvironment.getApplication());
        Store.Student st = new Store.Student();
        st.id = "a1"; st.name = "Sara"; st.roll = null; st.cls = 5;
        s.students.add(st);
        for (int i = 0; i < 3002; i++) s.results.add(result(i % 2 == 0 ? "a1" : "b2", i, 3002));
        s.save();

        Store back = new Store(RuntimeEnvironment.getApplication());
        assertEquals(1, back.students.size());
        assertEquals("Sara", Store.label(back.students.get(0)));
        assertEquals(5, back.students.get(0).cls);
        assertEquals(3000, back.results.size());
        // Of 3002 saved results, the two with scores 0 and 1 are dropped. Student a1 had the even
        // indices 2 to 3000, which is 1500 results, and a student with no roll is labelled by name
        // alone.
        assertEquals(2, back.results.get(0).score);
        assertEquals(1500, back.resultsOf("a1").size());
    }

    @Test
    public void aMalformedEntryIsSkippedAndTheRestLoad() throws Exception {
        // The bare numbers 5 and 7 in the arrays are skipped, so both named students load, along
        // with b's result of 2 of 4, which averages 50.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "students.json").toPath(),
                ("{\"students\":[{\"id\":\"a\",\"name\":\"Ali\"},5,{\"id\":\"b\",\"name\":\"Bina\"}],"
                        + "\"results\":[7,{\"sid\":\"b\",\"score\":2,\"total\":4}]}").getBytes(StandardCharsets.UTF_8));
        Store s = new Store(RuntimeEnvironment.getApplication());
        assertEquals(2, s.students.size());
        assertEquals(50, Store.avgPct(s.resultsOf("b")));
    }

    @Test
    public void averageCountsEachResultAlikeAndAnEmptyTotalAsZero() {
        List<Store.Result> rs = new ArrayList<>();
        assertEquals(0, Store.avgPct(rs));
        rs.add(result("a", 1, 3));   // 33.3 %
        rs.add(result("a", 9, 10));  // 90 %
        // Each result counts alike: (33.3 + 90) / 2 = 61.7, which rounds to 62.
        assertEquals(62, Store.avgPct(rs));
        rs.add(result("a", 0, 0));
        // A total of 0 counts as 0 percent, so (33.3 + 90 + 0) / 3 = 41.1, which gives 41.
        assertEquals(41, Store.avgPct(rs));
    }
}
