/*
 * Checks the paper content provider against real files in the app cache. A PDF in the papers
 * folder and the share poster at the cache root both open. A path that climbs out of that folder,
 * another extension, an absent file and a name made only of dots plus .pdf each raise
 * FileNotFoundException. The test also pins the reported MIME types, and a name it does not know
 * is typed as a PDF.
 */
package com.fenlator.sawalnama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaperProviderTest {

    /**
     * appendPath encodes the name as one path segment, so "../secret.pdf" reaches the provider as
     * that literal name rather than being resolved against the authority.
     */
    private static Uri uri(String name) {
        return new Uri.Builder().scheme("content").authority(PaperProvider.AUTHORITY).appendPath(name).build();
    }

    @Test
    public void servesPapersAndThePosterAndRefusesOtherNames() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        new File(cache, "papers").mkdirs();
        new FileOutputStream(new File(cache, "papers/p.pdf")).close();
        new FileOutputStream(new File(cache, "share-poster.jpg")).close();
        new FileOutputStream(new File(cache, "secret.pdf")).close();
        new FileOutputStream(new File(cache, "papers/notes.txt")).close();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        cr.openFileDescriptor(uri("p.pdf"), "r").close();
        cr.openFileDescriptor(uri("share-poster.jpg"), "w").close();
        for (String bad : new String[]{"../secret.pdf", "notes.txt", "missing.pdf", "..pdf"}) {
            try {
                cr.openFileDescriptor(uri(bad), "r").close();
                fail(bad + " was served");
            } catch (FileNotFoundException expected) {
            }
        }
        assertEquals("application/pdf", cr.getType(uri("p.pdf")));
        assertEquals("image/jpeg", cr.getType(uri("share-poster.jpg")));
        assertEquals("application/pdf", cr.getType(uri("other")));
    }
}
