/*
 * Lays out an A4 question paper and its answer key as lists of pages, each a flat list of drawing
 * ops (text boxes, rules, a logo) in point coordinates for a renderer to draw. paper and key each
 * create a Pager, draw the shared header, then place blocks top-down, advancing the Pager's y
 * cursor and starting a new page when a block would pass BOTTOM. footers runs last, once the page
 * count is known. All sizes come from the caller's Measurer, so positions depend on its
 * measurements. Question lines mix Latin and Nastaliq words: flowLines groups tokens into styled
 * segments per line, lineHeightOf sizes each line, and emitLine with segY places segments on a
 * shared baseline, right to left on Urdu papers.
 */
package com.fenlator.sawalnama;

import java.util.ArrayList;
import java.util.List;

public class PaperLayout {

    // ---------------- Page geometry (PDF points, A4 portrait) ----------------
    public static final float PAGE_W    = 595f;
    public static final float PAGE_H    = 842f;
    public static final float MARGIN    = 36f;
    /**
     * Usable width between the side margins: 595 - 2 * 36 = 523 points.
     */
    public static final float CONTENT_W = PAGE_W - 2 * MARGIN;  // 523
    /**
     * y grows downward from the top, so a block may be placed only if its bottom stays at or above
     * 842 - 54 = 788; the footer line at 810 sits below this limit.
     */
    public static final float BOTTOM    = PAGE_H - 54f;
    public static final float FOOTER_Y  = PAGE_H - 32f;

    // ---------------- Fonts ----------------
    // spacing = line-height multiplier per style. Nastaliq styles use NAS_SPACING.
    public static final int   FONT_LATIN    = 0;
    public static final int   FONT_NASTALIQ = 1;
    public static final float NAS_SPACING   = 1.08f;

    // ---------------- Colours ----------------
    private static final int BLACK = 0xFF000000;
    private static final int GREY  = 0xFF666666;

    /**
     * Immutable text style. font is FONT_LATIN or FONT_NASTALIQ, and color is an ARGB int with
     * full alpha. Styles are compared by reference in flowLines, so two separately built styles
     * with equal fields still count as different.
     */
    public static class FStyle {
        public final int font;
        public final float size;
        public final boolean bold;
        public final boolean italic;
        public final float spacing;
        public final int color;
        /**
         * Shorthand for a non-italic style.
         */
        public FStyle(int font, float size, boolean bold, float spacing, int color) {
            this(font, size, bold, false, spacing, color);
        }
        public FStyle(int font, float size, boolean bold, boolean italic, float spacing, int color) {
            this.font = font; this.size = size; this.bold = bold;
            this.italic = italic; this.spacing = spacing; this.color = color;
        }
    }

    // Style table. The *_UR styles use the Nastaliq font.
    public static final FStyle SCHOOL_LAT = new FStyle(FONT_LATIN,    18, true,  1.15f, BLACK);
    public static final FStyle SCHOOL_UR  = new FStyle(FONT_NASTALIQ, 18, false, NAS_SPACING, BLACK);
    public static final FStyle TITLE      = new FStyle(FONT_LATIN,    13, true,  1.15f, BLACK);
    public static final FStyle TITLE_UR   = new FStyle(FONT_NASTALIQ, 13, false, NAS_SPACING, BLACK);
    public static final FStyle BANNER     = new FStyle(FONT_LATIN,    12, true,  1.15f, BLACK);
    public static final FStyle FALLBACK_NAME =
            new FStyle(FONT_LATIN, 13, true, 1.15f, GREY);
    public static final FStyle INFO       = new FStyle(FONT_LATIN,    10.5f, false, 1.2f, BLACK);
    public static final FStyle STUDENT    = new FStyle(FONT_LATIN,    12, false, 1.25f, BLACK);
    public static final FStyle INSTR_LAT  = new FStyle(FONT_LATIN,    11, false, true, 1.25f, BLACK);
    public static final FStyle INSTR_UR   = new FStyle(FONT_NASTALIQ, 11, false, NAS_SPACING, BLACK);
    public static final FStyle Q_LAT      = new FStyle(FONT_LATIN,    11.5f, false, 1.15f, BLACK);
    public static final FStyle Q_UR       = new FStyle(FONT_NASTALIQ, 12, false, NAS_SPACING, BLACK);
    public static final FStyle NUM        = new FStyle(FONT_LATIN,    11.5f, true,  1.15f, BLACK);
    /**
     * Same values as Q_LAT and OPT_LABEL but a separate object, so option words never merge into a
     * segment with question words or labels.
     */
    public static final FStyle OPT_LAT    = new FStyle(FONT_LATIN,    11.5f, false, 1.15f, BLACK);
    public static final FStyle OPT_UR     = new FStyle(FONT_NASTALIQ, 12, false, NAS_SPACING, BLACK);
    public static final FStyle OPT_LABEL  = new FStyle(FONT_LATIN,    11.5f, false, 1.15f, BLACK);
    public static final FStyle GRID       = new FStyle(FONT_LATIN,    12, false, 1.3f, BLACK);
    public static final FStyle KEY_HEAD   = new FStyle(FONT_LATIN,    13, true,  1.2f, BLACK);
    public static final FStyle KEY_LAT    = new FStyle(FONT_LATIN,    12, false, 1.25f, BLACK);
    public static final FStyle KEY_UR     = new FStyle(FONT_NASTALIQ, 12, false, NAS_SPACING, BLACK);
    public static final FStyle FOOTER     = new FStyle(FONT_LATIN,    8.5f, false, 1.2f, GREY);

    public static final String INSTR_EN = "Choose the correct answer.";
    public static final String INSTR_UR_TEXT = "درست جواب منتخب کریں۔";

    /**
     * Option and answer indices are used to index this array, so they must lie in 0..3.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D"};

    // ---------------- Model ----------------
    public static class Meta {
        /**
         * Defaults apply until the caller overwrites them; questionCount is set by the caller, not
         * taken from the question list.
         */
        public String school = "", teacher = "", title = "Class Test", dateStr = "", subject = "";
        public List<String> topics = new ArrayList<>();
        public int cls, timeMin = 20, marksPerQ = 1;
        public int questionCount;
        public boolean hasLogo = false;
        /**
         * For example, 25 questions at 1 mark each give 25.
         */
        public int totalMarks() { return questionCount * marksPerQ; }
    }

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    /**
     * One drawing instruction. kind selects which fields are used: text, style and align for TEXT,
     * width only for RULE, width and height for LOGO.
     */
    public static class Op {
        // op kinds the renderer draws 1:1
        public static final int TEXT = 0;
        public static final int RULE = 1;
        public static final int LOGO = 2;

        public int kind;
        public float x, y, w, h;     // top-left, page coords; h: logo only
        public String text;
        public FStyle style;
        public int align;          // TEXT only
        static Op text(String t, float x, float y, float w, FStyle s, int align) {
            Op o = new Op();
            o.kind = TEXT; o.text = t; o.x = x; o.y = y; o.w = w; o.style = s; o.align = align;
            return o;
        }
        static Op rule(float x, float y, float w) {
            Op o = new Op(); o.kind = RULE; o.x = x; o.y = y; o.w = w; return o;
        }
        static Op logo(float x, float y, float w, float h) {
            Op o = new Op(); o.kind = LOGO; o.x = x; o.y = y; o.w = w; o.h = h; return o;
        }
    }

    /**
     * One output page; footers appends two footer ops to each page after layout.
     */
    public static class Page {
        public final List<Op> ops = new ArrayList<>();
    }

    /**
     * Supplied by the renderer to measure text; all positions below are
     * computed from its measurements.
     */
    public interface Measurer {
        float lineHeight(FStyle s);
        float ascent(FStyle s);
        float width(String text, FStyle s);
        int lines(String text, FStyle s, float maxW);
        /**
         * Height of wrapped text, for example 2 lines at a 14-point line height give 28.
         */
        default float height(String text, FStyle s, float maxW) {
            return lines(text, s, maxW) * lineHeight(s);
        }
    }

    /**
     * Returns true as soon as one char falls in the Arabic, Arabic Supplement or Arabic
     * Presentation Forms A/B ranges; null and strings without such chars give false. Used to
     * choose Nastaliq styles for the school name and title.
     */
    static boolean hasArabic(String s) {
        if (s == null) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 0x0600 && c <= 0x06FF) || (c >= 0x0750 && c <= 0x077F)
                    || (c >= 0xFB50 && c <= 0xFDFF) || (c >= 0xFE70 && c <= 0xFEFF)) return true;
        }
        return false;
    }

    /**
     * Draws text in a full-width centered box at the cursor, then moves the cursor down by the
     * measured height plus gap. It does not check BOTTOM, so callers rely on the header fitting on
     * the first page.
     */
    private static float centered(Pager pg, Measurer m, String text, FStyle s, float gap) {
        float h = m.height(text, s, CONTENT_W);
        pg.page.ops.add(Op.text(text, MARGIN, pg.y, CONTENT_W, s, ALIGN_CENTER));
        pg.y += h + gap;
        return h;
    }

    /**
     * Stacks, in order: optional logo, school name, optional answer-key banner, title, info strip
     * and a rule. Both paper and key call it first on a fresh Pager.
     */
    private static void header(Pager pg, Measurer m, Meta meta, boolean keyBanner) {
        if (meta.hasLogo) {
            // A 54 x 40 logo centered on the page: x = (595 - 54) / 2 = 270.5. The cursor advances
            // 46, leaving 6 points under it.
            pg.page.ops.add(Op.logo((PAGE_W - 54f) / 2f, pg.y, 54f, 40f));
            pg.y += 46f;
        }

        // A null or blank school name falls back to a fixed grey name.
        if (meta.school != null && !meta.school.trim().isEmpty()) {
            FStyle ss = hasArabic(meta.school) ? SCHOOL_UR : SCHOOL_LAT;
            centered(pg, m, meta.school.trim(), ss, 1f);
        } else {
            centered(pg, m, "QuizNama", FALLBACK_NAME, 1f);
        }
        if (keyBanner) centered(pg, m, "ANSWER KEY — Teacher Copy", BANNER, 1f);
        FStyle ts = hasArabic(meta.title) ? TITLE_UR : TITLE;
        centered(pg, m, meta.title, ts, 2f);

        // Info strip: put everything on ONE line when it fits, wrap ONLY as a last resort.
        String core = "Class: " + meta.cls + "  ·  Subject: " + meta.subject
                + "  ·  Date: " + meta.dateStr + "  ·  Time: " + meta.timeMin
                + " min  ·  Total Marks: " + meta.totalMarks();
        String topicsPart = "";
        // Topics are shown only for 1 to 3 entries; an empty list or four or more omits them
        // entirely.
        if (meta.topics.size() >= 1 && meta.topics.size() <= 3) {
            StringBuilder tb = new StringBuilder("  ·  Topics: ");
            for (int i = 0; i < meta.topics.size(); i++) {
                if (i > 0) tb.append(" · ");
                tb.append(meta.topics.get(i));
            }
            topicsPart = tb.toString();
        }

        // Attempt 1: single line with Topics appended (preferred)
        if (!topicsPart.isEmpty() && m.width(core + topicsPart, INFO) <= CONTENT_W) {
            centered(pg, m, core + topicsPart, INFO, 1f);
        // Attempt 2: single line WITHOUT Topics
        } else if (m.width(core, INFO) <= CONTENT_W) {
            centered(pg, m, core, INFO, 1f);
        // Attempt 3: two-line fallback (last resort only) — same centring
        } else {
            // Gap 0 keeps the two halves tight; the second line adds the usual 1-point gap.
            centered(pg, m, "Class: " + meta.cls + "  ·  Subject: " + meta.subject
                    + "  ·  Date: " + meta.dateStr, INFO, 0f);
            centered(pg, m, "Time: " + meta.timeMin + " min  ·  Total Marks: "
                    + meta.totalMarks(), INFO, 1f);
        }
        // rule
        pg.page.ops.add(Op.rule(MARGIN, pg.y + 2f, CONTENT_W));
        pg.y += 8f;
    }

    /**
     * Must run after every page exists, because each label uses the final total: with 3 pages the
     * second reads "Page 2 of 3". Both ops share one full-width box, one aligned left and one
     * right.
     */
    private static void footers(List<Page> pages) {
        int total = pages.size();
        for (int i = 0; i < total; i++) {
            Page p = pages.get(i);
            String right = "Page " + (i + 1) + " of " + total;
            p.ops.add(Op.text("Made with QuizNama", MARGIN, FOOTER_Y, CONTENT_W, FOOTER, ALIGN_LEFT));
            p.ops.add(Op.text(right, MARGIN, FOOTER_Y, CONTENT_W, FOOTER, ALIGN_RIGHT));
        }
    }

    /**
     * Vertical space after each question tile; Urdu pages use a tighter gap.
     */
    private static final float BLOCK_GAP = 5f;
    private static final float BLOCK_GAP_UR = 2f;

    // ---------------- QUESTION PAPER (student) ----------------
    public static List<Page> paper(List<Q> qs, Meta meta, Measurer m) {
        // Exact, case-sensitive match; any other subject lays out left to right with Latin
        // instruction and question styles.
        final boolean urdu = "Urdu".equals(meta.subject);
        Pager pg = new Pager();
        header(pg, m, meta, false);

        // student info line
        String info = "Name: ____________________          Roll No: __________          Class/Section: ____________";
        // Placed without a page check, since it directly follows the header on the first page.
        pg.page.ops.add(Op.text(info, MARGIN, pg.y, CONTENT_W, STUDENT, ALIGN_LEFT));
        pg.y += m.height(info, STUDENT, CONTENT_W) + 2f;

        // instructions (never alone: the first question never breaks to a new page)
        if (urdu) {
            pg.page.ops.add(Op.text(INSTR_UR_TEXT, MARGIN, pg.y, CONTENT_W, INSTR_UR, ALIGN_RIGHT));
            pg.y += m.height(INSTR_UR_TEXT, INSTR_UR, CONTENT_W) + 3f;
        } else {
            pg.page.ops.add(Op.text(INSTR_EN, MARGIN, pg.y, CONTENT_W, INSTR_LAT, ALIGN_LEFT));
            pg.y += m.height(INSTR_EN, INSTR_LAT, CONTENT_W) + 3f;
        }

        FStyle qStyle = urdu ? Q_UR : Q_LAT;
        FStyle opStyle = urdu ? OPT_UR : OPT_LAT;

        // Each question is one unbreakable tile whose height is the sum of its line heights.
        // ensure gets canBreak false for the first question, so it stays on the page with the
        // instructions even if it runs past BOTTOM. Any later tile that does not fit moves whole
        // to a new page.
        for (int idx = 0; idx < qs.size(); idx++) {
            Q q = qs.get(idx);
            List<List<Seg>> lines = flowLines(q, idx + 1, qStyle, opStyle, m);
            float tileH = 0f;
            for (List<Seg> ln : lines) tileH += lineHeightOf(ln, m);
            pg.ensure(tileH, idx > 0);

            float ly = pg.y;
            for (List<Seg> ln : lines) {
                emitLine(pg, ln, ly, urdu, m);
                ly += lineHeightOf(ln, m);
            }
            pg.y = ly + (urdu ? BLOCK_GAP_UR : BLOCK_GAP);   // minimal gap between questions
        }
        footers(pg.pages);
        return pg.pages;
    }

    /**
     * One word, or the question number or option label, together with its style.
     */
    private static class Tok { final String text; final FStyle style;
        Tok(String t, FStyle s) { text = t; style = s; } }
    /**
     * A run of same-style words drawn as one text op; width is the measured width of the whole
     * joined text.
     */
    private static class Seg { final StringBuilder text = new StringBuilder();
        final FStyle style; float width; Seg(FStyle s) { style = s; } }

    /**
     * Extra box width given to each segment. segHeight and emitLine use the same padded width,
     * capped at CONTENT_W, so measured heights match the drawn boxes.
     */
    private static final float SEG_PAD = 3f;

    private static void addWords(List<Tok> t, String text, FStyle s) {
        if (text == null) return;
        // Splits on runs of whitespace; empty pieces, such as the one left by blank text, are
        // dropped.
        for (String w : text.trim().split("\\s+")) if (!w.isEmpty()) t.add(new Tok(w, s));
    }

    /**
     * Mixed-script wrapping: each word keeps ITS font, and only CONSECUTIVE
     * same-style words group into one string. The question number is its own
     * token in the NUM style.
     */
    private static List<List<Seg>> flowLines(Q q, int qNo, FStyle qStyle, FStyle opStyle, Measurer m) {
        // Token order is the number, the question words, then each option's label followed by its
        // words, all laid out in one continuous flow.
        List<Tok> toks = new ArrayList<>();
        toks.add(new Tok(qNo + ".", NUM));
        addWords(toks, q.text, qStyle);
        for (int i = 0; i < q.options.length; i++) {
            toks.add(new Tok(LETTERS[i] + ")", OPT_LABEL));
            addWords(toks, q.options[i], opStyle);
        }

        List<List<Seg>> lines = new ArrayList<>();
        List<Seg> cur = new ArrayList<>();
        float curW = 0f;
        for (Tok t : toks) {
            float tw = m.width(t.text, t.style);
            Seg last = cur.isEmpty() ? null : cur.get(cur.size() - 1);
            boolean appended = false;
            // A same-style token is joined to the last segment, and the joined string is
            // re-measured rather than summing widths. The line's new width is curW - last.width +
            // grown.
            if (last != null && last.style == t.style) {
                float grown = m.width(last.text + " " + t.text, t.style);
                if (curW - last.width + grown <= CONTENT_W) {
                    last.text.append(' ').append(t.text);
                    curW += grown - last.width;
                    last.width = grown;
                    appended = true;
                }
            } else if (last != null) {
                float sw = m.width(" ", last.style);
                if (curW + sw + tw <= CONTENT_W) {
                    Seg s = new Seg(t.style); s.text.append(t.text); s.width = tw;
                    cur.add(s); curW += sw + tw; appended = true;
                }
            }
            // Either the token does not fit or the line is empty, so the token starts a new line.
            // For example, with curW 500, a space of 3 and a token of 30, 533 > 523 breaks the
            // line and curW becomes 30. A single token wider than 523 still sits alone on its
            // line.
            if (!appended) {
                if (!cur.isEmpty()) { lines.add(cur); cur = new ArrayList<>(); }
                Seg s = new Seg(t.style); s.text.append(t.text); s.width = tw;
                cur.add(s); curW = tw;
            }
        }
        if (!cur.isEmpty()) lines.add(cur);
        return lines;
    }

    /**
     * Lines needed by the segment in its padded box, times its line height. This is normally 1,
     * but a segment capped at CONTENT_W may wrap.
     */
    private static float segHeight(Seg s, Measurer m) {
        float w = Math.min(s.width + SEG_PAD, CONTENT_W);
        return m.lines(s.text.toString(), s.style, w) * m.lineHeight(s.style);
    }

    /**
     * The tallest segment sets the line height, so a single Nastaliq segment raises the whole
     * line.
     */
    private static float lineHeightOf(List<Seg> line, Measurer m) {
        float h = 0f;
        for (Seg s : line) h = Math.max(h, segHeight(s, m));
        return h;
    }

    /** Places all segments of a line on a shared baseline. */
    private static void emitLine(Pager pg, List<Seg> line, float lineTop, boolean urduPage, Measurer m) {
        float maxAsc = 0f;
        boolean hasNas = false;
        for (Seg s : line) {
            maxAsc = Math.max(maxAsc, m.ascent(s.style));
            if (s.style.font == FONT_NASTALIQ) hasNas = true;
        }
        if (!urduPage) {
            float x = MARGIN;
            for (int i = 0; i < line.size(); i++) {
                Seg s = line.get(i);
                float w = Math.min(s.width + SEG_PAD, CONTENT_W);
                pg.page.ops.add(Op.text(s.text.toString(), x, segY(s, lineTop, maxAsc, hasNas, m), w, s.style, ALIGN_LEFT));
                if (i < line.size() - 1) x += s.width + m.width(" ", s.style);
            }
        } else {
            // Urdu page: pen starts at the right margin. A Nastaliq segment gets
            // ALIGN_RIGHT in a box ending at the pen; Latin/digit segments keep
            // ALIGN_LEFT in a box of their own width ending at the pen.
            float right = MARGIN + CONTENT_W;
            float x = right;
            for (int i = 0; i < line.size(); i++) {
                Seg s = line.get(i);
                float w = Math.min(s.width + SEG_PAD, CONTENT_W);
                float y = segY(s, lineTop, maxAsc, hasNas, m);
                if (s.style.font == FONT_NASTALIQ) {
                    float boxX = x - w;
                    pg.page.ops.add(Op.text(s.text.toString(), boxX, y, w, s.style, ALIGN_RIGHT));
                } else {
                    float boxX = x - s.width;
                    pg.page.ops.add(Op.text(s.text.toString(), boxX, y, w, s.style, ALIGN_LEFT));
                }
                if (i < line.size() - 1) x -= s.width + m.width(" ", s.style);
            }
        }
    }

    /** Segment top so ALL segments share one baseline. When any Nastaliq is on
     *  the line, Latin segments are additionally shifted by LATIN_ON_URDU_SHIFT. */
    private static float segY(Seg s, float lineTop, float maxAsc, boolean hasNas, Measurer m) {
        float base = maxAsc - m.ascent(s.style);
        if (hasNas && s.style.font == FONT_LATIN) {
            base += LATIN_ON_URDU_SHIFT;
        }
        return lineTop + base;
    }

    // Extra downward shift for Latin segments on lines that also contain Nastaliq; 0 = none.
    private static final float LATIN_ON_URDU_SHIFT = 0f;

    // ---------------- ANSWER KEY ----------------
    public static List<Page> key(List<Q> qs, Meta meta, Measurer m) {
        final boolean urdu = "Urdu".equals(meta.subject);
        Pager pg = new Pager();
        header(pg, m, meta, true);

        // answer grid: 5 columns  "1 — A"
        final int cols = 5;
        // Each of 5 columns is 523 / 5 = 104.6 wide. Rows are rounded up, so 12 questions give (12
        // + 4) / 5 = 3 rows, the last holding 2 cells.
        float colW = CONTENT_W / cols;
        float rowH = m.lineHeight(GRID) + 5f;
        int rows = (qs.size() + cols - 1) / cols;
        for (int r = 0; r < rows; r++) {
            // Rows break individually; a row is never split across pages.
            if (pg.y + rowH > BOTTOM) pg.newPage();
            for (int c = 0; c < cols; c++) {
                int i = r * cols + c;
                if (i >= qs.size()) break;
                String cell = (i + 1) + " \u2014 " + LETTERS[qs.get(i).answer]; // "N — X" em dash
                pg.page.ops.add(Op.text(cell, MARGIN + c * colW, pg.y, colW, GRID, ALIGN_LEFT));
            }
            pg.y += rowH;
        }
        pg.y += 12f;

        // full answers — never alone: header with its first entry
        if (pg.y + m.lineHeight(KEY_HEAD) + 4f + m.lineHeight(urdu ? KEY_UR : KEY_LAT) > BOTTOM) pg.newPage();
        pg.page.ops.add(Op.text("Full answers", MARGIN, pg.y, CONTENT_W, KEY_HEAD, ALIGN_LEFT));
        pg.y += m.lineHeight(KEY_HEAD) + 4f;
        FStyle kStyle = urdu ? KEY_UR : KEY_LAT;
        // A fixed prefix column width, measured in kStyle from a sample two-digit prefix, so that
        // on Urdu pages every answer starts at the same x.
        float prefixW = m.width("99.  A \u2014  ", kStyle);
        for (int i = 0; i < qs.size(); i++) {
            Q q = qs.get(i);
            String ans = q.options[q.answer];
            // Answers longer than 60 chars are cut to 60 and given an ellipsis, which keeps key
            // entries short.
            if (ans.length() > 60) ans = ans.substring(0, 60) + "\u2026";
            String prefix = (i + 1) + ". " + LETTERS[q.answer] + " \u2014 ";
            if (urdu) {
                // answer right-aligned; number / letter prefix left-aligned
                float txtWUr = CONTENT_W - prefixW;
                // Only the answer text is measured, in the narrower box to the right of the prefix
                // column.
                float hUr = m.height(ans, KEY_UR, txtWUr);
                if (pg.y + hUr > BOTTOM) pg.newPage();
                // Moves the Latin prefix down by the ascent difference, so its baseline meets the
                // Nastaliq answer's baseline.
                float latOff = m.ascent(KEY_UR) - m.ascent(KEY_LAT); // Latin baseline → Nastaliq
                pg.page.ops.add(Op.text(prefix, MARGIN, pg.y + latOff, prefixW, KEY_LAT, ALIGN_LEFT));
                pg.page.ops.add(Op.text(ans, MARGIN + prefixW, pg.y, txtWUr, KEY_UR, ALIGN_RIGHT));
                pg.y += hUr + 2f;
            } else {
                String line = prefix + ans;
                float h = m.height(line, KEY_LAT, CONTENT_W);
                if (pg.y + h > BOTTOM) pg.newPage();
                pg.page.ops.add(Op.text(line, MARGIN, pg.y, CONTENT_W, KEY_LAT, ALIGN_LEFT));
                pg.y += h + 2f;
            }
        }
        footers(pg.pages);
        return pg.pages;
    }

    /**
     * The shared layout cursor. It holds the current page and its y, and the page list. The
     * constructor opens the first page so page is never null, and every new page resets y to the
     * top margin of 36.
     */
    private static class Pager {
        final List<Page> pages = new ArrayList<>();
        Page page; float y = MARGIN;
        Pager() { newPage(); }
        void newPage() { page = new Page(); pages.add(page); y = MARGIN; }
        /**
         * Breaks only when allowed and the block's bottom would pass 788. A block taller than a
         * whole page is still placed and overflows.
         */
        void ensure(float blockH, boolean canBreak) {
            if (canBreak && y + blockH > BOTTOM) newPage();
        }
    }
}
