package com.fenlator.sawalnama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PaperLayoutTest {

    /** Fixed metrics: every character is half the font size wide. */
    private static final PaperLayout.Measurer M = new PaperLayout.Measurer() {
        @Override public float lineHeight(PaperLayout.FStyle s) { return s.size * 1.2f; }
        @Override public float ascent(PaperLayout.FStyle s) { return s.size * 0.8f; }
        @Override public float width(String t, PaperLayout.FStyle s) { return t.length() * s.size * 0.5f; }
        @Override public int lines(String t, PaperLayout.FStyle s, float w) {
            return Math.max(1, (int) Math.ceil(width(t, s) / w));
        }
    };

    private static List<Q> questions(int n, String... options) {
        List<Q> qs = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Q q = new Q();
            q.text = "Question number " + i + " asks something long enough to need a second line of text here?";
            q.options = options;
            q.answer = i % options.length;
            qs.add(q);
        }
        return qs;
    }

    private static List<String> texts(PaperLayout.Page p) {
        List<String> out = new ArrayList<>();
        for (PaperLayout.Op op : p.ops) if (op.kind == PaperLayout.Op.TEXT) out.add(op.text);
        return out;
    }

    @Test
    public void longPaperBreaksBelowTheBottomAndEveryPageHasItsFooter() {
        PaperLayout.Meta meta = new PaperLayout.Meta();
        meta.subject = "Math";
        List<PaperLayout.Page> pages = PaperLayout.paper(questions(60, "first", "second", "third", "fourth"), meta, M);
        assertTrue(pages.size() > 1);
        int next = 1;
        for (int i = 0; i < pages.size(); i++) {
            List<String> t = texts(pages.get(i));
            assertEquals("Made with QuizNama", t.get(t.size() - 2));
            assertEquals("Page " + (i + 1) + " of " + pages.size(), t.get(t.size() - 1));
            for (PaperLayout.Op op : pages.get(i).ops) {
                if (op.kind == PaperLayout.Op.TEXT && op.y < PaperLayout.FOOTER_Y) {
                    assertTrue(op.y + M.lineHeight(op.style) <= PaperLayout.BOTTOM);
                }
                if (op.text != null && op.text.equals(next + ".")) next++;
            }
        }
        assertEquals("each question once, in order", 61, next);
    }

    @Test
    public void keyGivesEachAnswersLetterAndShortensLongAnswers() {
        PaperLayout.Meta meta = new PaperLayout.Meta();
        meta.subject = "Science";
        meta.topics = Arrays.asList("Matter", "Energy");
        String longAnswer = "An answer that runs on for well over sixty characters, so it is cut short";
        List<Q> qs = questions(3, "Solid", "Liquid", "Gas", longAnswer);
        qs.get(2).answer = 3;
        List<String> t = texts(PaperLayout.key(qs, meta, M).get(0));
        assertTrue(t.contains("ANSWER KEY — Teacher Copy"));
        assertTrue(t.contains("1 — A") && t.contains("2 — B") && t.contains("3 — D"));
        assertTrue(t.contains("2. B — Liquid"));
        assertTrue(t.contains("3. D — " + longAnswer.substring(0, 60) + "…"));
    }

    @Test
    public void headerHasLogoSchoolAndTopicsOnlyWhenTheyFit() {
        PaperLayout.Meta meta = new PaperLayout.Meta();
        meta.subject = "Math";
        meta.cls = 4;
        meta.hasLogo = true;
        meta.questionCount = 5;
        meta.marksPerQ = 2;
        meta.topics = Arrays.asList("Time");
        PaperLayout.Page p = PaperLayout.paper(questions(1, "a", "b"), meta, M).get(0);
        assertEquals(PaperLayout.Op.LOGO, p.ops.get(0).kind);
        List<String> t = texts(p);
        assertEquals("QuizNama", t.get(0));
        assertTrue(t.get(2), t.get(2).endsWith("Total Marks: 10  ·  Topics: Time"));

        meta.topics = Arrays.asList("A", "B", "C", "D");
        meta.school = "School";
        t = texts(PaperLayout.paper(questions(1, "a", "b"), meta, M).get(0));
        assertEquals("School", t.get(0));
        assertTrue(t.get(2), t.get(2).endsWith("Total Marks: 10"));
    }
}
