/*
 * Checks that Q.from maps the bank's JSON keys onto fields and fills defaults for missing keys,
 * and that shuffled moves the answer index along with its option.
 */
package com.fenlator.sawalnama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;

public class QTest {

    @Test
    public void fromReadsTheBankKeysAndDefaultsTheMissingOnes() throws Exception {
        Q q = Q.from(new JSONObject("{\"cls\": 4, \"subject\": \"Math\", \"topic\": \"Time\", \"difficulty\": \"hard\","
                + " \"q\": \"When?\", \"options\": [\"Now\", \"Later\"], \"answer\": 1, \"img\": \"clock.png\"}"));
        assertEquals(4, q.cls);
        assertEquals("When?", q.text);
        assertEquals("Later", q.options[q.answer]);
        assertEquals("clock.png", q.img);

        // With only a text given, cls is 0, img is null and options is an empty array rather than
        // null.
        Q bare = Q.from(new JSONObject("{\"q\": \"Why?\"}"));
        assertEquals(0, bare.cls);
        assertNull(bare.img);
        assertEquals(0, bare.options.length);
    }

    @Test
    public void shuffledAnswerFollowsItsOption() throws Exception {
        Q q = Q.from(new JSONObject("{\"q\": \"Pick C\", \"options\": [\"A\", \"B\", \"C\", \"D\"], \"answer\": 2}"));
        Random r = new Random(7);
        for (int i = 0; i < 20; i++) {
            Q s = q.shuffled(r);
            assertEquals("C", s.options[s.answer]);
        }
        // An answer index outside the options comes back from shuffled as -1.
        q.answer = 9;
        assertEquals(-1, q.shuffled(r).answer);
    }
}
