/*
 * Sends usage events to the counter service as small GET requests: a throttled heartbeat and one
 * event per finished quiz. Every network and file operation runs on one shared single-thread
 * executor. A send that succeeds triggers a drain of a file-backed backlog, and a send that fails
 * is appended to that backlog. The file keeps at most 200 paths. When the owner_exclude preference
 * is true, nothing is sent and any flush empties the backlog file.
 */
package com.fenlator.sawalnama;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** App-open heartbeat + quiz event beacon. All IO on a single background thread,
 *  tiny GET only. An owner install (owner_exclude pref) sends nothing; failed/offline
 *  sends are queued (capped) and flushed after the next successful event. */
public class Events {

    private static final String BASE = System.getProperty("sawalnama.counter", "https://sawalnama-counter.example");
    private static final String QUEUE_NAME = "event-queue.txt";
    private static final int QUEUE_CAP = 200;
    /**
     * 4 * 60 * 1000 = 240000 ms, so at most one heartbeat is sent in any four-minute span.
     */
    private static final long HB_MIN_GAP_MS = 4 * 60 * 1000L;
    /**
     * Because there is only one thread, reads and rewrites of the queue file never interleave, so
     * no read-modify-write of the backlog can lose entries to another.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

    public static void heartbeat(final Context ctx) {
        IO.execute(new Runnable() {
            public void run() {
                try {
                    SharedPreferences p = prefs(ctx);
                    long now = System.currentTimeMillis();
                    // The stored time defaults to 0, so the first heartbeat always passes. A call
                    // three minutes after the last one (180000 < 240000) returns without sending.
                    if (now - p.getLong("last_hb", 0L) < HB_MIN_GAP_MS) return;
                    // The time is stored before sending, so a failed heartbeat still throttles the
                    // next one; the failed request itself goes to the queue.
                    p.edit().putLong("last_hb", now).apply();
                } catch (Exception ignored) { return; }
                send(ctx, "/event?id=" + installId(ctx) + "&v=" + version(ctx) + "&type=heartbeat");
            }
        });
    }

    public static void quiz(final Context ctx, final String mode, final int cls, final String subject,
                             final String topic, final int n, final int score) {
        // Events with no subject or no questions are dropped before anything is sent or queued.
        if (subject == null || n <= 0) return;
        // The path is built on the caller's thread, so installId may create and store the id there
        // on first use. Subject and topic are URL-encoded, and a null topic is sent as Mix.
        final String path = "/event?id=" + installId(ctx) + "&v=" + version(ctx) + "&type=quiz"
                + "&mode=" + mode + "&cls=" + cls + "&subj=" + enc(subject)
                + "&topic=" + enc(topic == null ? "Mix" : topic) + "&n=" + n + "&score=" + score;
        IO.execute(new Runnable() { public void run() { send(ctx, path); } });
    }

    /** Flushes any queued events on the background thread. */
    public static void flush(final Context ctx) {
        IO.execute(new Runnable() { public void run() { flushNow(ctx); } });
    }

    // ── Internals (IO thread) ─────────────────────────────────────────────

    /** Sends one event; on success drains the backlog, otherwise queues it. */
    private static void send(Context ctx, String path) {
        // Excluded installs neither send nor queue the event.
        if (excluded(ctx)) return;
        if (get(ctx, path)) {
            flushNow(ctx);      // success: opportunistically drain the backlog
        } else {
            enqueue(ctx, path); // failure: keep for later
        }
    }

    static boolean excluded(Context ctx) {
        try { return prefs(ctx).getBoolean("owner_exclude", false); } catch (Exception e) { return false; }
    }

    private static boolean get(Context ctx, String path) {
        HttpURLConnection c = null;
        try {
            URL u = new URL(BASE + path);
            c = (HttpURLConnection) u.openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            c.setRequestMethod("GET");
            int code = c.getResponseCode();
            // Any 2xx status counts as delivered; an exception or timeout counts as a failure.
            return code >= 200 && code < 300;
        } catch (Exception e) {
            return false;
        } finally {
            if (c != null) c.disconnect();
        }
    }

    /** Try to drain the local queue. Stops at the first failure (still offline);
     *  anything sent stays out of the file. */
    private static void flushNow(Context ctx) {
        // An excluded install has its backlog wiped by overwriting the file with an empty list.
        if (excluded(ctx)) { writeQueue(ctx, new ArrayList<String>()); return; }
        List<String> q = readQueue(ctx);
        if (q.isEmpty()) return;
        List<String> keep = new ArrayList<String>();
        boolean stopped = false;
        // Entries are retried in file order, and the loop stops at the first failure. For example,
        // with [a, b, c], if a succeeds and b fails, the file keeps [b, c] and c is not tried.
        for (String path : q) {
            if (stopped) { keep.add(path); continue; }
            if (get(ctx, path)) { /* sent */ }
            else { stopped = true; keep.add(path); }
        }
        // The file is rewritten even when every entry was sent, which leaves it empty.
        writeQueue(ctx, keep);
    }

    private static void enqueue(Context ctx, String path) {
        List<String> q = readQueue(ctx);
        q.add(path);
        while (q.size() > QUEUE_CAP) q.remove(0); // drop oldest
        writeQueue(ctx, q);
    }

    private static List<String> readQueue(Context ctx) {
        List<String> out = new ArrayList<String>();
        BufferedReader r = null;
        try {
            File f = new File(ctx.getFilesDir(), QUEUE_NAME);
            if (!f.exists()) return out;
            r = new BufferedReader(new FileReader(f));
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                // Blank or foreign lines are skipped. A read error keeps whatever lines were read
                // before it.
                if (line.startsWith("/event?")) out.add(line);
            }
        } catch (Exception ignored) {
        } finally { if (r != null) try { r.close(); } catch (Exception ignored) {} }
        return out;
    }

    private static void writeQueue(Context ctx, List<String> q) {
        FileWriter w = null;
        try {
            File f = new File(ctx.getFilesDir(), QUEUE_NAME);
            // Passing false truncates the file, so the list written here replaces the whole
            // backlog. Write errors are swallowed.
            w = new FileWriter(f, false);
            for (String p : q) { w.write(p); w.write("\n"); }
        } catch (Exception ignored) {
        } finally { if (w != null) try { w.close(); } catch (Exception ignored) {} }
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("sawalnama_meta", Context.MODE_PRIVATE);
    }

    /**
     * The id is a random UUID created on first use and stored, so later events carry the same id.
     */
    private static String installId(Context ctx) {
        SharedPreferences p = prefs(ctx);
        String id = p.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            p.edit().putString("install_id", id).apply();
        }
        return id;
    }

    private static String version(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Returned when the package info cannot be read.
            return "3.21";
        }
    }

    private static String enc(String s) {
        // If encoding throws, the raw text is used.
        try { return URLEncoder.encode(s, "UTF-8"); } catch (Exception e) { return s; }
    }
}
