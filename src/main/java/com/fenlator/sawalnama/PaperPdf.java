/*
 * Lays out the question paper and the answer key through PaperLayout, then draws each list of
 * pages as A4 PDF pages under the cache's papers folder. One AndroidMeasurer serves both layout
 * passes and the drawing, so text is measured and drawn with the same cached paints. Each page's
 * ops are drawn in order: rules as lines, the logo as the scaled poster, and everything else as
 * wrapped text.
 */
package com.fenlator.sawalnama;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Renders the pages laid out by PaperLayout (question paper and answer key) to PDF files.
 */
public class PaperPdf {

    private static final int PW = 595, PH = 842; // A4 portrait @ 72dpi

    /**
     * Centre alignment wins over everything else. Nastaliq styles always get ALIGN_NORMAL even when
     * align is ALIGN_RIGHT. Both NORMAL and OPPOSITE are relative to the paragraph's text direction.
     */
    private static Layout.Alignment alignOf(PaperLayout.Op op) {
        if (op.align == PaperLayout.ALIGN_CENTER) return Layout.Alignment.ALIGN_CENTER;
        if (op.style != null && op.style.font == PaperLayout.FONT_NASTALIQ) return Layout.Alignment.ALIGN_NORMAL;
        return op.align == PaperLayout.ALIGN_RIGHT ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
    }

    /** Writes the question paper + answer key PDFs. Returns [paper, key] files. */
    public static File[] generate(Context ctx, List<Q> items, PaperLayout.Meta meta, Bitmap poster) {
        // One measurer shares its per-style paint and line-height caches across the paper, the key
        // and the drawing in write.
        AndroidMeasurer m = new AndroidMeasurer(ctx);
        List<PaperLayout.Page> paper = PaperLayout.paper(items, meta, m);
        List<PaperLayout.Page> key = PaperLayout.key(items, meta, m);

        File dir = new File(ctx.getCacheDir(), "papers");
        dir.mkdirs();
        // Locale.US keeps the date digits ASCII in the file name whatever the device locale; a
        // second run on the same day overwrites that day's files.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String base = "QuizNama-Paper-Class" + meta.cls + "-" + meta.subject + "-" + date;
        File paperFile = new File(dir, base + ".pdf");
        File keyFile = new File(dir, base + "_ANSWER-KEY.pdf");
        // The paper is written first; if it fails, the RuntimeException from write means the key
        // is never written.
        write(ctx, paper, paperFile, m, poster);
        write(ctx, key, keyFile, m, poster);
        return new File[]{paperFile, keyFile};
    }

    /**
     * Op kinds: RULE is a horizontal rule of width w at y, LOGO is the poster box, anything else
     * is text. Any failure is rethrown unchecked, and the document is closed either way.
     */
    private static void write(Context ctx, List<PaperLayout.Page> pages, File out, AndroidMeasurer m, Bitmap poster) {
        PdfDocument pdf = new PdfDocument();
        try {
            Paint linePaint = new Paint();
            linePaint.setColor(0xFF000000);
            linePaint.setStrokeWidth(0.8f);
            for (int p = 0; p < pages.size(); p++) {
                PdfDocument.Page pg = pdf.startPage(new PdfDocument.PageInfo.Builder(PW, PH, p + 1).create());
                Canvas c = pg.getCanvas();
                for (PaperLayout.Op op : pages.get(p).ops) {
                    if (op.kind == PaperLayout.Op.RULE) {
                        c.drawLine(op.x, op.y, op.x + op.w, op.y, linePaint);
                    } else if (op.kind == PaperLayout.Op.LOGO) {
                        if (poster != null) {
                            float iw = poster.getWidth(), ih = poster.getHeight();
                            // Uniform scale to fit inside the box: a 1000x500 poster in a 200x200
                            // box gives s = min(0.2, 0.4) = 0.2, drawn 200x100 and shifted down by
                            // (200 - 100) / 2 = 50 to centre it.
                            float s = Math.min(op.w / iw, op.h / ih);
                            float dw = iw * s, dh = ih * s;
                            float dx = op.x + (op.w - dw) / 2f, dy = op.y + (op.h - dh) / 2f;
                            c.drawBitmap(poster, null, new RectF(dx, dy, dx + dw, dy + dh), null);
                        }
                    } else {
                        // Text is laid out again with the same measurer PaperLayout was given, at
                        // the op's width.
                        StaticLayout sl = m.layout(op.text, op.style, op.w, alignOf(op));
                        // Translating puts the layout's top-left at (x, y); save and restore keep
                        // that shift from carrying into later ops.
                        c.save();
                        c.translate(op.x, op.y);
                        sl.draw(c);
                        c.restore();
                    }
                }
                // PdfDocument allows one open page at a time, so each page is finished before the
                // next startPage.
                pdf.finishPage(pg);
            }
            try (FileOutputStream fos = new FileOutputStream(out)) {
                pdf.writeTo(fos);
            }
        } catch (Exception e) {
            throw new RuntimeException("PDF write failed", e);
        } finally {
            pdf.close();
        }
    }

    /** Android text measurement and layout, using the bundled Nastaliq font for Urdu styles. */
    static class AndroidMeasurer implements PaperLayout.Measurer {
        private final Context ctx;
        private Typeface nastaliq;
        /**
         * Keyed by object identity, so two distinct FStyle objects with equal fields each get
         * their own paint; reuse depends on the same style objects being passed again.
         */
        private final Map<PaperLayout.FStyle, TextPaint> paints = new IdentityHashMap<>();
        private final Map<PaperLayout.FStyle, Float> lineHeightCache = new IdentityHashMap<>();
        AndroidMeasurer(Context ctx) { this.ctx = ctx; }

        Typeface nastaliq() {
            if (nastaliq == null) {
                // If the asset can't be loaded the default typeface is cached instead, and loading
                // is never retried.
                try { nastaliq = Typeface.createFromAsset(ctx.getAssets(), "fonts/NotoNastaliqUrdu-Regular.ttf"); }
                catch (Exception e) { nastaliq = Typeface.DEFAULT; }
            }
            return nastaliq;
        }

        TextPaint paint(PaperLayout.FStyle st) {
            TextPaint p = paints.get(st);
            if (p != null) return p;
            p = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            if (st.font == PaperLayout.FONT_NASTALIQ) p.setTypeface(nastaliq());
            else if (st.bold && st.italic) p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
            else if (st.bold) p.setTypeface(Typeface.DEFAULT_BOLD);
            else if (st.italic) p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
            else p.setTypeface(Typeface.DEFAULT);
            p.setTextSize(st.size);
            p.setColor(st.color);
            paints.put(st, p);
            return p;
        }

        StaticLayout layout(String s, PaperLayout.FStyle st, float w, Layout.Alignment a) {
            // The width is truncated to whole units and raised to at least 1, so a zero or
            // negative op width still builds a layout; font padding is left out and spacing is the
            // style's multiplier.
            return StaticLayout.Builder.obtain(s, 0, s.length(), paint(st), Math.max(1, (int) w))
                    .setAlignment(a).setLineSpacing(0f, st.spacing).setIncludePad(false).build();
        }

        @Override
        public float width(String s, PaperLayout.FStyle st) { return paint(st).measureText(s); }
        @Override
        public float lineHeight(PaperLayout.FStyle st) {
            Float v = lineHeightCache.get(st);
            if (v != null) return v;
            // height of two lines / 2 = the measured per-line step at exact font size
            float h = layout("A\nA", st, 1000f, Layout.Alignment.ALIGN_NORMAL).getHeight() / 2f;
            lineHeightCache.put(st, h);
            return h;
        }
        @Override
        public float ascent(PaperLayout.FStyle st) { return -paint(st).getFontMetrics().ascent; }
        @Override
        public int lines(String s, PaperLayout.FStyle st, float w) { return layout(s, st, w, Layout.Alignment.ALIGN_NORMAL).getLineCount(); }
    }
}
