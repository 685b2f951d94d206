/*
 * Drives PaperSelect.select on small hand-built banks, with fixed Random seeds so each draw
 * repeats. Covered rules: figure items are excluded from the draw, repeated texts are merged,
 * per-topic quotas follow pool sizes, and topics with no items take no share. Difficulty mixes set
 * the tier counts, and the largestRemainder apportioning breaks ties the stated way.
 */
package com.fenlator.sawalnama;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class PaperSelectTest {

    /**
     * Class, subject and options are the same on every item, so cases differ only by topic, tier
     * and text.
     */
    private static Q q(String topic, String difficulty, String text) {
        Q q = new Q();
        q.cls = 5; q.subject = "Math"; q.topic = topic; q.difficulty = difficulty; q.text = text;
        q.options = new String[]{"a", "b", "c", "d"};
        return q;
    }

    private static List<Q> tiers(String topic, int easy, int medium, int hard) {
        List<Q> out = new ArrayList<>();
        for (int i = 0; i < easy; i++) out.add(q(topic, "easy", topic + " e" + i));
        for (int i = 0; i < medium; i++) out.add(q(topic, "medium", topic + " m" + i));
        for (int i = 0; i < hard; i++) out.add(q(topic, "hard", topic + " h" + i));
        return out;
    }

    private static int count(PaperSelect.Result r, String topic) {
        int n = 0;
        for (Q q : r.sources) if (q.topic.equals(topic)) n++;
        return n;
    }

    @Test
    public void figureItemsAreNeverDrawnAndAShortDrawIsReported() {
        List<Q> bank = new ArrayList<>(Arrays.asList(
                q("Time", "easy", "  The time on the GIVEN   clock is: "), q("Time", "easy", "How long is a day?"),
                q("Time", "hard", "How long is a week?")));
        // The first Time item reads as a figure item and is left out, so a request for 5 yields 2
        // items, a pool of 2 and the shortfall flag.
        PaperSelect.Result r = PaperSelect.select(bank, 5, "Math", Arrays.asList("Time"), 5, "Medium", new Random(1));
        assertEquals(2, r.items.size());
        assertEquals(2, r.poolSize);
        assertTrue(r.shortfall);
        for (Q q : r.sources) assertFalse(PaperSelect.isFigureItem(q));
        assertEquals(2, PaperSelect.topicUniqueCount(bank, 5, "Math", "Time"));
    }

    @Test
    public void aRepeatedTextKeepsItsFirstOccurrenceAcrossTopics() {
        Q first = q("A", "easy", "Same  question?");
        Q again = q("B", "easy", "same question?");
        Q other = q("B", "easy", "Other question?");
        // Case and extra spaces are ignored when texts are matched, so three of these count once.
        // The copy kept is the topic A one listed first, and uniqueCount gives 2 even with the
        // topics passed as B, A.
        List<Q> bank = Arrays.asList(first, again, other, q("A", "easy", "same question? "));
        PaperSelect.Result r = PaperSelect.select(bank, 5, "Math", Arrays.asList("A", "B"), 10, "Medium", new Random(2));
        assertEquals(2, r.poolSize);
        assertTrue(r.sources.contains(first) && r.sources.contains(other));
        assertEquals(2, PaperSelect.uniqueCount(bank, 5, "Math", Arrays.asList("B", "A")));
    }

    @Test
    public void quotasFollowPoolSizesAndEveryCoveredTopicGetsOne() {
        List<Q> bank = new ArrayList<>(tiers("A", 2, 2, 2));
        bank.addAll(tiers("B", 0, 2, 0));
        // Pools are 6 and 2, so 4 splits as 4·6/8 = 3 and 4·2/8 = 1.
        PaperSelect.Result r = PaperSelect.select(bank, 5, "Math", Arrays.asList("A", "B"), 4, "Medium", new Random(3));
        assertEquals(3, count(r, "A"));
        assertEquals(1, count(r, "B"));

        bank = new ArrayList<>(tiers("A", 20, 0, 0));
        bank.addAll(tiers("B", 1, 0, 0));
        // The plain split of 5 is 4.76 and 0.24, which rounds to 5 and 0. B still gets one item
        // because it has a question, which leaves A with 4.
        r = PaperSelect.select(bank, 5, "Math", Arrays.asList("A", "B"), 5, "Medium", new Random(4));
        assertEquals(4, count(r, "A"));
        assertEquals(1, count(r, "B"));

        bank = new ArrayList<>(tiers("A", 5, 0, 0));
        bank.addAll(tiers("B", 3, 0, 0));
        bank.addAll(tiers("C", 1, 0, 0));
        // With 2 items for three topics, not every topic can get one. The shares 1.11, 0.67 and
        // 0.22 floor to 1, 0, 0, and the leftover item goes to B's larger remainder.
        r = PaperSelect.select(bank, 5, "Math", Arrays.asList("A", "B", "C"), 2, "Medium", new Random(5));
        assertEquals(1, count(r, "A"));
        assertEquals(1, count(r, "B"));
        assertEquals(0, count(r, "C"));
    }

    @Test
    public void anEmptyTopicTakesNoShareOfTheRequest() {
        List<Q> bank = tiers("A", 5, 0, 0);
        PaperSelect.Result r = PaperSelect.select(bank, 5, "Math", Arrays.asList("A", "B"), 4, "Medium", new Random(8));
        assertEquals(4, r.items.size());
        assertFalse(r.shortfall);
        r = PaperSelect.select(bank, 5, "Math", Arrays.asList("B", "A", "C"), 2, "Medium", new Random(9));
        assertEquals(2, r.items.size());
    }

    @Test
    public void difficultyMixSetsTheTiersAndMediumFillsAShortTier() {
        List<Q> bank = tiers("A", 10, 10, 10);
        PaperSelect.Result r = PaperSelect.select(bank, 5, "Math", Arrays.asList("A"), 10, "Easy", new Random(6));
        assertArrayEquals(new int[]{7, 3, 0}, new int[]{r.easy, r.medium, r.hard});
        r = PaperSelect.select(bank, 5, "Math", Arrays.asList("A"), 10, "Hard", new Random(6));
        assertArrayEquals(new int[]{2, 3, 5}, new int[]{r.easy, r.medium, r.hard});

        // Easy asks for 7 easy items, but only 1 exists. The other 6 go to medium, giving 1, 9, 0,
        // and each item keeps its source's text in the same order.
        r = PaperSelect.select(tiers("A", 1, 10, 10), 5, "Math", Arrays.asList("A"), 10, "Easy", new Random(7));
        assertArrayEquals(new int[]{1, 9, 0}, new int[]{r.easy, r.medium, r.hard});
        for (int i = 0; i < r.items.size(); i++) assertEquals(r.sources.get(i).text, r.items.get(i).text);
    }

    @Test
    public void largestRemainderGivesTiesToTheEarlierIndex() {
        // Equal weights give 3.33 each, and the spare unit goes to index 0. The weights 0.7 and
        // 0.3 give 3.5 and 1.5, and the tied remainder again favours index 0. All-zero weights
        // hand out nothing.
        assertArrayEquals(new int[]{4, 3, 3}, PaperSelect.largestRemainder(10, new double[]{1, 1, 1}));
        assertArrayEquals(new int[]{4, 1, 0}, PaperSelect.largestRemainder(5, new double[]{0.7, 0.3, 0}));
        assertArrayEquals(new int[]{0, 0}, PaperSelect.largestRemainder(3, new double[]{0, 0}));
    }
}
