/*
 * Adds a student through the Students tab and checks that the entry survives a restart, with its
 * name trimmed and a 0 % average. A blank name is refused, and nothing is stored.
 */
package com.fenlator.sawalnama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StudentsTest extends AppTest {

    @Test
    public void addedStudentIsListedAndStaysAfterARestart() {
        MainActivity app = startApp();
        click(app, R.id.nav_students);
        assertTrue(shows(app, "No students yet."));
        click(app, "Add student");
        input(app, 0).setText("  Bilal ");
        input(app, 1).setText("12");
        input(app, 2).setText("4");
        click(app, "Save");
        // The spaces around the name are trimmed, and a student with no results shows 0 %.
        assertTrue(shows(app, "Bilal (Roll 12) · Class 4 · 0 %"));

        MainActivity again = startApp();
        click(again, R.id.nav_students);
        assertTrue(shows(again, "Bilal (Roll 12) · Class 4 · 0 %"));
        click(again, "Bilal (Roll 12)");
        assertTrue(shows(again, "No results yet."));
    }

    @Test
    public void blankNameIsRefusedAndAddsNothing() {
        MainActivity app = startApp();
        click(app, R.id.nav_students);
        click(app, "Add student");
        input(app, 0).setText("   ");
        click(app, "Save");
        assertTrue(shows(app, "Enter the student's name."));
        // Reloading the Store from disk confirms nothing was saved.
        assertEquals(0, new Store(app).students.size());
    }
}
