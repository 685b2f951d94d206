/*
 * Checks the app's entry path and navigation. The splash screen passes control to the main
 * activity on the Practice tab. Each bottom tab sets the title and highlights its own label, the
 * back button steps within a tab, and back at a tab's root closes the app.
 */
package com.fenlator.sawalnama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class StartTest extends AppTest {

    @Test
    public void splashHandsOverToThePracticeTab() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The handover has happened once 1.7 seconds of simulated time have passed, and the splash
        // finishes itself.
        ShadowLooper.idleMainLooper(1700, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        MainActivity app = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Practice", ((TextView) app.findViewById(R.id.bar_title)).getText().toString());
        assertTrue(shows(app, "Start quiz"));
    }

    @Test
    public void tabsOpenTheirScreensAndBackGoesOneStepWithinATab() {
        MainActivity app = startApp();
        click(app, R.id.nav_students);
        TextView title = app.findViewById(R.id.bar_title);
        assertEquals("Students", title.getText().toString());
        // The active tab label takes the primary colour and the others are muted. The back button
        // stays hidden at a tab's root.
        assertEquals(app.getColor(R.color.colorPrimary), ((TextView) app.findViewById(R.id.nav_students_label)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.sn_muted), ((TextView) app.findViewById(R.id.nav_practice_label)).getCurrentTextColor());
        assertEquals(View.GONE, app.findViewById(R.id.btn_back).getVisibility());

        click(app, "Add student");
        assertEquals("Add student", title.getText().toString());
        click(app, R.id.btn_back);
        assertEquals("Students", title.getText().toString());

        click(app, R.id.nav_test);
        assertEquals("Test paper", title.getText().toString());
        // At the root of the Test paper tab, system back finishes the activity instead of
        // returning to Students.
        app.onBackPressed();
        assertTrue(app.isFinishing());
    }
}
