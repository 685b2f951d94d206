/*
 * Shows a splash image on a purple gradient, then opens MainActivity on a tap or after 1600 ms,
 * whichever comes first. Both paths run the same go Runnable, and its gone flag makes the hand-off
 * happen once. onDestroy removes the pending delayed post so it cannot fire after the activity has
 * gone.
 */
package com.fenlator.sawalnama;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Brief full-screen splash showing the splash art. Tap anywhere to skip
 * straight to MainActivity, which it always does after 1.6s otherwise.
 */
public class SplashActivity extends Activity {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean gone = false;

    private final Runnable go = new Runnable() {
        @Override public void run() {
            // Without this guard, a tap followed by the timer, or a second tap, would start
            // MainActivity twice.
            if (gone || isFinishing()) return;
            gone = true;
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Root view fills the window; the artwork is centered over a
        // top-to-bottom purple gradient.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackground(new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0xFF6D28D9, 0xFF4C1D95}));
        // Converts 32 dp to pixels; for example, a density of 2.0 gives 64 px of padding on each
        // side.
        int pad = Math.round(32 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        ImageView art = new ImageView(this);
        art.setImageResource(R.drawable.splash_art);
        art.setAdjustViewBounds(true);
        art.setContentDescription("QuizNama \u2014 by Sample Author");
        root.addView(art, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        root.setOnClickListener(v -> go.run());
        handler.postDelayed(go, 1600);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(go);
        super.onDestroy();
    }
}
