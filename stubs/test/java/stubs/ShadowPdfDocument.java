// Stand-in for the platform's PDF writer, which has no natives under Robolectric (the host here):
// a shadow of android.graphics.pdf.PdfDocument, named in robolectric.properties, that writes a
// plain one-page PDF of the page's size holding the texts drawn on the page, in Helvetica.
package stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    @RealObject
    private PdfDocument realDocument;
    private int width, height;
    private final StringBuilder content = new StringBuilder();

    @Implementation
    protected long nativeCreateDocument() {
        return 1;
    }

    /** The page draws on a plain host canvas, which records the texts. */
    @Implementation
    protected static long nativeStartPage(long document, int pageWidth, int pageHeight,
                                          int left, int top, int right, int bottom) {
        return ReflectionHelpers.getField(new Canvas(), "mNativeCanvasWrapper");
    }

    /** The host canvas knows no size of its own: it gets the page's, as the platform's does. */
    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        PdfDocument.Page page = reflector(PdfDocumentReflector.class, realDocument).startPage(pageInfo);
        ShadowCanvas canvas = Shadow.extract(page.getCanvas());
        canvas.setWidth(pageInfo.getPageWidth());
        canvas.setHeight(pageInfo.getPageHeight());
        return page;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        // Each page overwrites the size, and all pages' texts share one stream, so several pages
        // come out as one page of the last size, unlike the platform.
        width = page.getInfo().getPageWidth();
        height = page.getInfo().getPageHeight();
        ShadowCanvas canvas = Shadow.extract(page.getCanvas());
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent text = canvas.getDrawnTextEvent(i);
            float size = text.paint.getTextSize();
            // The recorded paint is the one left after drawing, so texts are kept on the page.
            float x = Math.max(0, Math.min(text.x, width - size * 0.55f * text.text.length()));
            String escaped = text.text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            content.append(String.format(java.util.Locale.ROOT, "BT /F1 %.1f Tf %.1f %.1f Td (%s) Tj ET\n",
                    size, x, height - text.y, escaped));
        }
        reflector(PdfDocumentReflector.class, realDocument).finishPage(page);
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        // Only texts are written; lines, shapes and bitmaps drawn on the page are dropped, unlike
        // the platform's PDF.
        byte[] stream = content.toString().getBytes(StandardCharsets.ISO_8859_1);
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height
                + "] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        objects.add("<< /Length " + stream.length + " >>\nstream\n" + content + "endstream");
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        pdf.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.size());
            pdf.write(((i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        int xref = pdf.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) tail.append(String.format("%010d 00000 n \n", offset));
        tail.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        pdf.write(tail.toString().getBytes(StandardCharsets.ISO_8859_1));
        pdf.writeTo(out);
    }

    @ForType(PdfDocument.class)
    interface PdfDocumentReflector {
        @Direct
        PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo);

        @Direct
        void finishPage(PdfDocument.Page page);
    }
}
