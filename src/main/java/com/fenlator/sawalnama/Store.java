/*
 * Keeps an in-memory list of students and a list of quiz results, loaded once from a JSON file in
 * the app's files directory when a Store is constructed. Callers change the public lists directly
 * and call save to write both lists back. Results point to their student by sid, which matches a
 * student id. resultsOf filters the results for one student, avgPct averages their percentage
 * scores, and label builds a display name. A missing or unparsable file leaves both lists empty.
 */
package com.fenlator.sawalnama;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Students and their quiz results, kept as a JSON file in app storage.
 */
public class Store {
    public static class Student {
        public String id, name, roll; public int cls;
    }
    public static class Result {
        public String sid; public long ts; public String subject, topic; public int score, total;
    }

    public final List<Student> students = new ArrayList<>();
    public final List<Result> results = new ArrayList<>();

    private final File file;

    public Store(Context c) {
        file = new File(c.getFilesDir(), "students.json");
        load();
    }

    private void load() {
        try {
            if (!file.exists()) return;
            byte[] b = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            int n = in.read(b); in.close();
            if (n <= 0) return;
            JSONObject o = new JSONObject(new String(b, 0, n, StandardCharsets.UTF_8));
            JSONArray sa = o.optJSONArray("students");
            if (sa != null) for (int i = 0; i < sa.length(); i++) {
                JSONObject s = sa.optJSONObject(i);
                if (s == null) continue;
                Student st = new Student();
                st.id = s.optString("id"); st.name = s.optString("name");
                // An entry with no roll gets an empty string and an entry with no cls gets 3.
                // Array entries that are not objects are skipped.
                st.roll = s.optString("roll", ""); st.cls = s.optInt("cls", 3);
                students.add(st);
            }
            JSONArray ra = o.optJSONArray("results");
            if (ra != null) for (int i = 0; i < ra.length(); i++) {
                JSONObject r = ra.optJSONObject(i);
                if (r == null) continue;
                Result res = new Result();
                res.sid = r.optString("sid"); res.ts = r.optLong("ts");
                res.subject = r.optString("subject"); res.topic = r.optString("topic");
                res.score = r.optInt("score"); res.total = r.optInt("total");
                results.add(res);
            }
        } catch (Exception ignore) {}
    }

    /** Writes a new copy beside the file, then puts it in its place; false if that failed. */
    public boolean save() {
        try {
            JSONObject o = new JSONObject();
            JSONArray sa = new JSONArray();
            for (Student s : students) {
                JSONObject so = new JSONObject();
                so.put("id", s.id); so.put("name", s.name); so.put("roll", s.roll == null ? "" : s.roll);
                so.put("cls", s.cls); sa.put(so);
            }
            o.put("students", sa);
            JSONArray ra = new JSONArray();
            // Only the most recent 3000 results are written.
            int from = Math.max(0, results.size() - 3000);
            for (int i = from; i < results.size(); i++) {
                Result r = results.get(i);
                JSONObject ro = new JSONObject();
                ro.put("sid", r.sid); ro.put("ts", r.ts); ro.put("subject", r.subject);
                ro.put("topic", r.topic); ro.put("score", r.score); ro.put("total", r.total);
                ra.put(ro);
            }
            o.put("results", ra);
            // The text goes to a .tmp file beside the real one and is synced before the rename, so
            // the live file is replaced only once the full text is on disk. save returns the
            // rename's result.
            File tmp = new File(file.getPath() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(o.toString().getBytes(StandardCharsets.UTF_8)); out.getFD().sync();
            }
            return tmp.renameTo(file);
        } catch (Exception e) {
            return false;
        }
    }

    public List<Result> resultsOf(String sid) {
        List<Result> r = new ArrayList<>();
        // The returned list keeps the same order as the stored results.
        for (Result x : results) if (x.sid.equals(sid)) r.add(x);
        return r;
    }

    public static int avgPct(List<Result> list) {
        if (list.isEmpty()) return 0;
        double sum = 0;
        // A result with a total of 0 counts as 0% but still adds to the divisor; for example, 8/10
        // and 0/0 average to 40.
        for (Result r : list) sum += r.total > 0 ? (r.score * 100.0 / r.total) : 0;
        return (int) Math.round(sum / list.size());
    }

    public static String label(Student s) {
        return s.name + (s.roll != null && !s.roll.isEmpty() ? " (Roll " + s.roll + ")" : "");
    }
}
