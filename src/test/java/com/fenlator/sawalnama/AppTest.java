package com.fenlator.sawalnama;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.StubServer;

/** Runs the app against the stand-in server, started once on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String PIN = "2468";
    static StubServer server;

    @Before
    public void serverUp() throws Exception {
        if (server == null) restartServer(0, 37);
    }

    /** A new server on the given port (0: a free one) announcing the given latest versionCode. */
    static void restartServer(int port, int latest) throws Exception {
        if (server != null) server.stop();
        server = new StubServer(port, PIN, latest);
        String base = "http://127.0.0.1:" + server.port();
        System.setProperty("sawalnama.counter", base);
        System.setProperty("sawalnama.updates", base);
    }

    static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Waits up to 8 s for the condition, letting the main looper run what threads post to it. */
    static void await(String what, BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 160 && !ok.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(what, ok.getAsBoolean());
    }

    /** The shown view whose text starts with the given text; fails when there is none. */
    static TextView find(Activity a, String text) {
        TextView v = find(a.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, v != null);
        return v;
    }

    static boolean shows(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text) != null;
    }

    private static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().toString().startsWith(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The n-th input of the shown screen, from 0. */
    static EditText input(Activity a, int n) {
        java.util.List<EditText> all = new java.util.ArrayList<>();
        inputs(a.findViewById(R.id.content), all);
        return all.get(n);
    }

    private static void inputs(View v, java.util.List<EditText> all) {
        if (v instanceof EditText) all.add((EditText) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) inputs(((ViewGroup) v).getChildAt(i), all);
        }
    }

    static void click(Activity a, String text) {
        find(a, text).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }
}
