// Stand-in for Android's PDF renderer (android.graphics.pdf.PdfDocument), whose natives
// Robolectric lacks. Each page is drawn into an A4-sized bitmap, at twice the point size, and
// writeTo hands the page images to Apache PDFBox, which writes a real PDF file.
package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import dalvik.system.CloseGuard;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private static final int SCALE = 2;
    private final List<Bitmap> pages = new ArrayList<>();
    private Bitmap open;
    @RealObject private PdfDocument real;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
        open = Bitmap.createBitmap(info.getPageWidth() * SCALE, info.getPageHeight() * SCALE, Bitmap.Config.ARGB_8888);
        open.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(open);
        canvas.scale(SCALE, SCALE);
        Constructor<PdfDocument.Page> page =
                PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        page.setAccessible(true);
        return page.newInstance(canvas, info);
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        pages.add(open);
        open = null;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            for (Bitmap b : pages) {
                int w = b.getWidth(), h = b.getHeight();
                int[] px = new int[w * h];
                b.getPixels(px, 0, w, 0, 0, w, h);
                BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                img.setRGB(0, 0, w, h, px, 0, w);
                PDPage page = new PDPage(new PDRectangle(w / (float) SCALE, h / (float) SCALE));
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.drawImage(LosslessFactory.createFromImage(doc, img), 0, 0, w / (float) SCALE, h / (float) SCALE);
                }
            }
            doc.save(out);
        }
    }

    /** There is no native document to free; only the leak guard is closed. */
    @Implementation
    protected void close() {
        ((CloseGuard) ReflectionHelpers.getField(real, "mCloseGuard")).close();
    }
}
