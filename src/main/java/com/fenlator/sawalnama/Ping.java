/*
 * Sends at most one GET per 30-minute window on a background thread, carrying a random install id
 * kept in preferences and the app version. An owner_exclude preference turns it off, and every
 * failure is swallowed.
 */
package com.fenlator.sawalnama;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/** One anonymous heartbeat per install, debounced. Only a random install id and the
 *  app version are sent. */
public class Ping {

    /**
     * A sawalnama.counter system property replaces the base address; /ping is appended either way.
     */
    private static final String ENDPOINT = System.getProperty("sawalnama.counter", "https://sawalnama-counter.example") + "/ping";
    private static final long MIN_GAP_MS = 30L * 60 * 1000; // 30-minute debounce

    public static void send(final Context ctx) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection c = null;
                try {
                    SharedPreferences p = ctx.getSharedPreferences("sawalnama_meta", Context.MODE_PRIVATE);
                    // Checked before the id is created, so an excluded install never stores one.
                    if (p.getBoolean("owner_exclude", false)) return;
                    String id = p.getString("install_id", null);
                    if (id == null) {
                        id = UUID.randomUUID().toString();
                        p.edit().putString("install_id", id).apply();
                    }
                    long now = System.currentTimeMillis();
                    // A missing last_ping reads as 0, so the first call goes through; a call 10
                    // minutes after the last gives 600000 < 1800000 and returns.
                    if (now - p.getLong("last_ping", 0) < MIN_GAP_MS) return;
                    // Stored before the request, so a failed request still starts a new window.
                    p.edit().putLong("last_ping", now).apply();
                    String ver = "3.7";
                    try { ver = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName; }
                    catch (Exception ignore) {}
                    c = (HttpURLConnection) new URL(ENDPOINT + "?id=" + id + "&v=" + ver).openConnection();
                    c.setConnectTimeout(5000);
                    c.setReadTimeout(5000);
                    c.setRequestMethod("GET");
                    // Asking for the response code makes the request go out; the body is never
                    // read.
                    c.getResponseCode();
                } catch (Exception ignore) {
                    // a failed ping must never affect the app
                } finally {
                    if (c != null) c.disconnect();
                }
            }
        }).start();
    }
}
