/*
 * Runs on a background thread, fetches a small JSON document and pulls out its versionCode. If
 * that code is higher than the installed app's versionCode and is not the version the user put
 * off, a dialog is shown on the UI thread. The positive button opens the download address in a
 * viewer. The negative button records that version so it is not offered again. The time of each
 * attempt is saved before the network request, so a failed request still waits out the six-hour
 * gap. Every exception is swallowed.
 */
package com.fenlator.sawalnama;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Checks, at most every 6 hours, the published latest.json for a newer
 * APK than the one installed. Shows a dialog if one is available (and the
 * teacher hasn't already dismissed this particular version). Silent on any
 * failure (no network, etc.) — never blocks or crashes the app.
 */
public class UpdateCheck {

    /**
     * A system property can override the base address, and both URLs share it.
     */
    private static final String LATEST_URL = System.getProperty("sawalnama.updates", "https://updates.example") + "/sawalnama/latest.json";
    private static final String DOWNLOAD_URL = System.getProperty("sawalnama.updates", "https://updates.example") + "/sawalnama-apk";
    private static final long MIN_GAP_MS = 6L * 60 * 60 * 1000; // 6 hours

    public static void check(final Activity activity) {
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    SharedPreferences sp = activity.getSharedPreferences("sawalnama_meta", Context.MODE_PRIVATE);
                    long now = System.currentTimeMillis();
                    // On first run the stored time is 0, so the gap passes at once. A check made 2
                    // hours after the last one returns without any request.
                    if (now - sp.getLong("update_last_check", 0) < MIN_GAP_MS) return;
                    sp.edit().putLong("update_last_check", now).apply();

                    int current;
                    try {
                        current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    } catch (Exception e) { return; }

                    HttpURLConnection c = null;
                    try {
                        c = (HttpURLConnection) new URL(LATEST_URL).openConnection();
                        c.setConnectTimeout(5000); c.setReadTimeout(5000);
                        c.setRequestMethod("GET");
                        if (c.getResponseCode() != 200) return;
                        StringBuilder sb = new StringBuilder();
                        BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
                        String line;
                        while ((line = br.readLine()) != null) sb.append(line);
                        br.close();
                        // Tiny JSON, hand-parse versionCode to avoid a dependency.
                        String s = sb.toString();
                        // Finds the key, then its colon, then collects the first run of digits
                        // after it. For text like "versionCode": 42, the space is skipped, 42 is
                        // read, and the scan stops at the next non-digit.
                        int idx = s.indexOf("\"versionCode\"");
                        if (idx < 0) return;
                        int colon = s.indexOf(':', idx);
                        if (colon < 0) return;
                        StringBuilder num = new StringBuilder();
                        for (int i = colon + 1; i < s.length(); i++) {
                            char ch = s.charAt(i);
                            if (ch >= '0' && ch <= '9') num.append(ch);
                            else if (num.length() > 0) break;
                        }
                        if (num.length() == 0) return;
                        // Digits too long for an int make parseInt throw, and the outer catch
                        // turns that into a silent return.
                        final int latest = Integer.parseInt(num.toString());
                        if (latest <= current) return;

                        int dismissed = sp.getInt("update_dismissed", 0);
                        // Only the most recently put-off version is remembered, so a newer version
                        // with a different code is shown again.
                        if (dismissed == latest) return;

                        if (activity.isFinishing()) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                try {
                                    // Checked again on the UI thread because the activity may have
                                    // started finishing while the post waited.
                                    if (activity.isFinishing()) return;
                                    new AlertDialog.Builder(activity)
                                        .setTitle("Update available")
                                        .setMessage("A new version of QuizNama is available. Update now to get the latest questions and fixes.")
                                        .setPositiveButton("Update", (d, w) -> {
                                            try { activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_URL))); }
                                            catch (Exception e) { /* no browser found; ignore */ }
                                        })
                                        .setNegativeButton("Later", (d, w) ->
                                            activity.getSharedPreferences("sawalnama_meta", Context.MODE_PRIVATE)
                                                .edit().putInt("update_dismissed", latest).apply())
                                        .show();
                                } catch (Exception ignore) {}
                            }
                        });
                    } catch (Exception e) {
                        // Silent: no network, no such field, whatever.
                    } finally {
                        // Runs on every exit path once the connection is opened, including the
                        // early returns.
                        if (c != null) c.disconnect();
                    }
                } catch (Exception ignore) {}
            }
        }).start();
    }
}
