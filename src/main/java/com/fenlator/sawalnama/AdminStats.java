/*
 * Fetches owner statistics from the counter service on a fresh background thread for each call,
 * then reports the outcome back on the main thread. It sends a GET with the PIN as a query
 * parameter and maps the reply to one Callback method: onWrongPin for 401 or 403, onOk with the
 * parsed JSON body for 200, and onError for any other status or any exception. The connection is
 * disconnected in the finally block on every path.
 */
package com.fenlator.sawalnama;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Owner-only stats fetch with a PIN. Runs on a worker thread and delivers
 *  results on the main thread. 401/403 → wrong PIN; network/parse error →
 *  generic error. */
public class AdminStats {
    /**
     * All three methods run on the main looper because they are posted through a Handler, so
     * implementations may update views directly.
     */
    public interface Callback {
        void onOk(JSONObject data);
        void onWrongPin();
        void onError();
    }

    /**
     * The base address comes from the system property sawalnama.counter when it is set. It is read
     * once, when the class loads.
     */
    private static final String STATS_URL = System.getProperty("sawalnama.counter", "https://sawalnama-counter.example") + "/api/stats";

    public static void fetch(String pin, final Callback cb) {
        new Thread(new Runnable() { public void run() {
            HttpURLConnection conn = null;
            Handler main = new Handler(Looper.getMainLooper());
            try {
                URL u = new URL(STATS_URL + "?pin=" + pin);
                conn = (HttpURLConnection) u.openConnection();
                conn.setConnectTimeout(8000);
                conn.setReadTimeout(8000);
                conn.setRequestMethod("GET");
                // This blocks until the status line arrives, bounded by the 8 second connect and
                // read timeouts; a timeout throws and ends in onError.
                int code = conn.getResponseCode();
                if (code == 401 || code == 403) {
                    main.post(new Runnable() { public void run() { cb.onWrongPin(); } });
                    return;
                }
                // Any other status, for example 500 or even 204, becomes an exception here so the
                // catch block reports onError.
                if (code != 200) throw new Exception("http " + code);
                InputStream is = conn.getInputStream();
                String body = readAll(is);
                // If the body is not valid JSON, the constructor throws and the catch block
                // reports onError. The variable is final so the posted Runnable can capture it.
                final JSONObject data = new JSONObject(body);
                main.post(new Runnable() { public void run() { cb.onOk(data); } });
            } catch (Exception e) {
                main.post(new Runnable() { public void run() { cb.onError(); } });
            } finally {
                if (conn != null) conn.disconnect();
            }
        }}).start();
    }

    /**
     * Line terminators are dropped, so the result is the body's lines joined with nothing between
     * them.
     */
    private static String readAll(InputStream is) throws Exception {
        BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) sb.append(line);
        br.close();
        return sb.toString();
    }
}
