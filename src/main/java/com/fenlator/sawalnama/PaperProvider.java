/*
 * Serves files from the app cache by the last segment of the requested URI: share-poster.jpg from
 * the cache root and names ending in .pdf from cache/papers, always read-only. Only file opening
 * and type lookup do work; query, insert, delete and update answer with null or zero.
 */
package com.fenlator.sawalnama;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves generated paper PDFs and the share poster read-only from the app cache.
 */
public class PaperProvider extends ContentProvider {
    public static final String AUTHORITY = "com.example.sawalnama.papers";

    @Override public boolean onCreate() { return true; }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String file = uri.getLastPathSegment();
        // Names containing a slash or .. are refused before any file path is built.
        if (file == null || file.contains("/") || file.contains("..")) throw new FileNotFoundException("bad name");
        // The share poster lives in the cache root; everything else under cache/papers.
        if ("share-poster.jpg".equals(file)) {
            File out = new File(getContext().getCacheDir(), file);
            if (!out.exists()) throw new FileNotFoundException(file);
            return ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        if (!file.endsWith(".pdf")) throw new FileNotFoundException("bad name");
        File out = new File(new File(getContext().getCacheDir(), "papers"), file);
        if (!out.exists()) throw new FileNotFoundException(file);
        // Opened read-only whatever mode the caller asked for.
        return ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public String getType(Uri uri) {
        String f = uri.getLastPathSegment();
        // A .jpg name is typed as JPEG; anything else, a missing segment included, reports PDF.
        return f != null && f.endsWith(".jpg") ? "image/jpeg" : "application/pdf";
    }
    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
    @Override public Uri insert(Uri u, ContentValues v) { return null; }
    @Override public int delete(Uri u, String s, String[] a) { return 0; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
}
