/*
 * Exercises the app's network paths against the local test server. Covered: the owner stats dialog
 * behind a PIN, the update offer and its dismissal, events held in a file queue while the server
 * is down, and sharing the poster through the paper provider. Flags kept in the sawalnama_meta
 * preferences are inspected directly to see what each step recorded.
 */
package com.fenlator.sawalnama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ServerTest extends AppTest {

    private static SharedPreferences meta(Context c) {
        return c.getSharedPreferences("sawalnama_meta", Context.MODE_PRIVATE);
    }

    /**
     * A long press on the bar title opens the PIN dialog; the PIN goes in its text field and the
     * positive button sends it.
     */
    private static void askStats(MainActivity app, String pin) {
        app.findViewById(R.id.bar_title).performLongClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(pin);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Locks the received list because the server thread appends to it.
     */
    private static int received() {
        synchronized (server.received) { return server.received.size(); }
    }

    @Test
    public void ownerStatsNeedTheRightPinAndStopTheCounting() throws Exception {
        MainActivity app = startApp();
        askStats(app, "1111");
        await("wrong PIN said", () -> "Wrong PIN.".equals(ShadowToast.getTextOfLatestToast()));

        int port = server.port();
        server.stop();
        askStats(app, PIN);
        // With the server stopped, the right PIN still fails to load stats, and owner_exclude
        // stays unset.
        await("error said", () -> "The stats could not be loaded.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(meta(app).getBoolean("owner_exclude", false));
        // The second argument is the version the server reports; the update test below shows 40
        // being stored when the offer is dismissed.
        restartServer(port, 37);

        Events.quiz(app, "practice", 4, "Math", "Time", 5, 4);
        // 4 of 5 gives an average of 80 percent for Math.
        await("quiz counted", () -> server.stats().contains("\"Math\": {\"count\": 1, \"avg_pct\": 80}"));
        askStats(app, PIN);
        await("figures shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Stats".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        String figures = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(figures, figures.contains("installs: 1") && figures.contains("quizzes · Math · avg_pct: 80"));
        // A successful stats view sets owner_exclude on this device.
        assertTrue(meta(app).getBoolean("owner_exclude", false));

        // After that, neither a new quiz event nor a ping adds to the server's count. last_ping is
        // cleared first so the ping attempt is not held back by it, and the sleep gives background
        // sends time to land.
        int before = received();
        Events.quiz(app, "practice", 4, "Math", "Time", 5, 5);
        meta(app).edit().remove("last_ping").apply();
        Ping.send(app);
        Thread.sleep(700);
        assertEquals(before, received());
    }

    @Test
    public void newerVersionIsOfferedUntilLaterIsChosen() throws Exception {
        // The finally block restores the server's normal version, so later tests do not see an
        // update offer.
        restartServer(server.port(), 40);
        try {
            MainActivity app = startApp();
            await("update offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Update available", shadowOf(d).getTitle().toString());
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(Uri.parse("http://127.0.0.1:" + server.port() + "/sawalnama-apk"), view.getData());

            // Clearing update_last_check lets the next start check again.
            meta(app).edit().remove("update_last_check").apply();
            ShadowAlertDialog.reset();
            startApp();
            await("offered again", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Choosing Later stores the offered version.
            assertEquals(40, meta(app).getInt("update_dismissed", 0));

            meta(app).edit().remove("update_last_check").apply();
            ShadowAlertDialog.reset();
            startApp();
            await("checked again", () -> meta(app).getLong("update_last_check", 0) > 0);
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            // With 40 dismissed, the third start checks but shows no dialog.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            restartServer(server.port(), 37);
        }
    }

    @Test
    public void eventsQueueWhileTheServerIsDownAndGoOutWithTheNextOne() throws Exception {
        MainActivity app = startApp();
        File queue = new File(app.getFilesDir(), "event-queue.txt");
        int port = server.port();
        server.stop();
        Events.quiz(app, "practice", 5, "Urdu", "قواعد", 3, 2);
        // While the server is down, the event is written to event-queue.txt in the files
        // directory.
        await("queued", () -> queue.exists() && readQueue(queue).contains("type=quiz"));
        restartServer(port, 37);
        Events.quiz(app, "practice", 5, "Urdu", "محاورے", 3, 3);
        await("queue emptied", () -> readQueue(queue).isEmpty());
        String stats = server.stats();
        // The next event flushes the queue, so both arrive: 3 of 3 and 2 of 3 average (100 + 66.7)
        // / 2, which gives 83.
        assertTrue(stats, stats.contains("\"Urdu\": {\"count\": 2, \"avg_pct\": 83}"));
    }

    private static String readQueue(File f) {
        // A read failure returns "?", which keeps an isEmpty wait from passing by mistake.
        try { return new String(Files.readAllBytes(f.toPath()), "UTF-8"); } catch (Exception e) { return "?"; }
    }

    @Test
    public void shareSendsThePosterThroughThePaperProvider() throws Exception {
        MainActivity app = startApp();
        click(app, R.id.bar_share);
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The poster is served from the provider's root rather than the papers folder, and it
        // decodes as a 600-pixel-wide bitmap.
        assertEquals("content://com.example.sawalnama.papers/share-poster.jpg", uri.toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            Bitmap poster = BitmapFactory.decodeStream(in);
            assertEquals(600, poster.getWidth());
        }
    }
}
