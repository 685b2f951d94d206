/*
 * Holds a school name and teacher name and keeps them as a JSON object in the app's private files
 * directory. The constructor loads any saved values at once, so the fields start with what is on
 * disk or as empty strings. Callers edit the public fields and then call save to write them back.
 * A missing or unreadable file leaves the empty defaults in place.
 */
package com.fenlator.sawalnama;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The teacher's school identity, kept as a small JSON file in app storage.
 */
public class SchoolProfile {

    public String schoolName = "";
    public String teacherName = "";

    private final File file;

    public SchoolProfile(Context c) {
        file = new File(c.getFilesDir(), "school_profile.json");
        load();
    }

    private void load() {
        try {
            if (!file.exists()) return;
            byte[] b = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            int n = in.read(b); in.close();
            // A read that returns nothing leaves both fields empty instead of trying to parse
            // empty text.
            if (n <= 0) return;
            JSONObject o = new JSONObject(new String(b, 0, n, StandardCharsets.UTF_8));
            schoolName = o.optString("school_name", "");
            teacherName = o.optString("teacher_name", "");
        } catch (Exception ignore) {}
    }

    /** False if the file could not be written. */
    public boolean save() {
        try {
            JSONObject o = new JSONObject();
            // Null fields are written as empty strings, so a later load gives back "" rather than
            // null.
            o.put("school_name", schoolName == null ? "" : schoolName);
            o.put("teacher_name", teacherName == null ? "" : teacherName);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(o.toString().getBytes(StandardCharsets.UTF_8));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
