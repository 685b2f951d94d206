/*
 * Walks the test-paper flow through the UI: pick a subject and its topics, fill in the paper
 * details, generate the paper and its answer key as PDFs, then read them back through the provider
 * and share them. A second case does the same for an Urdu topic in class 5.
 */
package com.fenlator.sawalnama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;

public class PaperTest extends AppTest {

    /**
     * Rebuilds the name the app is expected to write under cache/papers: the class-subject part,
     * today's date as yyyy-MM-dd, and an optional suffix for the key.
     */
    private static File paper(MainActivity app, String subject, String suffix) {
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        return new File(new File(app.getCacheDir(), "papers"), "QuizNama-Paper-Class" + subject + "-" + date + suffix + ".pdf");
    }

    @Test
    public void paperAndKeyForTwoTopicsAreWrittenServedAndShared() throws Exception {
        MainActivity app = startApp();
        click(app, R.id.nav_test);
        click(app, "Math");
        // Next stays disabled until at least one topic is ticked.
        assertFalse(find(app, "Next").isEnabled());
        click(app, "Addition (3)");
        click(app, "Shapes (3)");
        // Each topic holds 3 questions, so two topics report 6, and unticking Addition drops the
        // count to 3 before it is ticked again.
        assertTrue(shows(app, "6 unique questions in the chosen topics"));
        click(app, "Addition (3)");
        assertTrue(shows(app, "3 unique questions"));
        click(app, "Addition (3)");
        click(app, "Next");
        assertEquals("Paper details", ((TextView) app.findViewById(R.id.bar_title)).getText().toString());

        input(app, 0).setText("Green Valley School");
        input(app, 1).setText("Mr. Khan");
        // The sixth input holds the question count, and 0 is refused before any file is written.
        input(app, 5).setText("0");
        click(app, "Generate PDFs");
        assertTrue(shows(app, "Enter a number of questions above 0."));
        assertFalse(paper(app, "4-Math", "").exists());

        input(app, 5).setText("8");
        click(app, "Print the logo box");
        click(app, "Generate PDFs");
        File paper = paper(app, "4-Math", ""), key = paper(app, "4-Math", "_ANSWER-KEY");
        String msg = find(app, "Saved ").getText().toString();
        assertTrue(msg, msg.contains(paper.getName()) && msg.contains(key.getName()));
        // 8 were asked for but only 6 unique questions exist, so the saved message names both
        // files and reports the smaller count.
        assertTrue(msg, msg.contains("Only 6 questions were available."));
        try (PDDocument d = Loader.loadPDF(key)) {
            assertEquals(1, d.getNumberOfPages());
        }
        assertEquals("Green Valley School", new SchoolProfile(app).schoolName);

        // Both URIs carry just the file name, which is how the provider locates files in the
        // papers folder.
        Uri paperUri = Uri.parse("content://" + PaperProvider.AUTHORITY + "/" + paper.getName());
        Uri keyUri = Uri.parse("content://" + PaperProvider.AUTHORITY + "/" + key.getName());
        try (InputStream in = app.getContentResolver().openInputStream(paperUri)) {
            byte[] head = new byte[5];
            assertEquals(5, in.read(head));
            assertEquals("%PDF-", new String(head, "US-ASCII"));
        }

        click(app, "Share paper and key");
        // The started activity is a chooser, and the send intent sits inside it as EXTRA_INTENT,
        // listing both files with read permission granted.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList(paperUri, keyUri), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void urduTopicGivesAPaperAndKey() throws Exception {
        MainActivity app = startApp();
        click(app, R.id.nav_test);
        click(app, "Class 5");
        click(app, "Urdu");
        click(app, "قواعد (3)");
        click(app, "Next");
        input(app, 5).setText("3");
        click(app, "Generate PDFs");
        // 3 questions are asked of a 3-question topic, so no "Only" notice appears.
        assertFalse(find(app, "Saved ").getText().toString().contains("Only"));
        try (PDDocument d = Loader.loadPDF(paper(app, "5-Urdu", ""))) {
            assertEquals(1, d.getNumberOfPages());
        }
        assertTrue(paper(app, "5-Urdu", "_ANSWER-KEY").length() > 0);
    }
}
