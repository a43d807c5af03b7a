package com.torritec.assistant.feature.mistakebook;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the PDF backend that Robolectric lacks: there PdfDocument's native methods do
 * nothing, so every document reads as closed. This shadow keeps each page's size and writes a
 * valid PDF of that many blank pages; each page draws on a plain Canvas whose drawing is not kept.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private static final AtomicLong documents = new AtomicLong(1);
    private static final Map<Long, List<int[]>> pages = new ConcurrentHashMap<>();
    private static final Map<Long, List<Canvas>> canvases = new ConcurrentHashMap<>();

    @Implementation
    protected long nativeCreateDocument() {
        long document = documents.getAndIncrement();
        pages.put(document, new ArrayList<>());
        canvases.put(document, new ArrayList<>());
        return document;
    }

    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        pages.get(document).add(new int[] {width, height});
        // The page's PdfCanvas takes over this canvas's native handle; the canvas is kept so the
        // handle stays valid until the document closes.
        Canvas canvas = new Canvas();
        canvases.get(document).add(canvas);
        return ReflectionHelpers.<Long>callInstanceMethod(canvas, "getNativeCanvasWrapper");
    }

    @Implementation
    protected void nativeFinishPage(long document) {
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        List<int[]> sizes = pages.get(document);
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < sizes.size(); i++) kids.append(3 + i).append(" 0 R ");
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + sizes.size() + " >>");
        for (int[] size : sizes) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + size[0] + " " + size[1] + "] >>");
        }
        write(pdf, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.size());
            write(pdf, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = pdf.size();
        write(pdf, "xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) write(pdf, String.format("%010d 00000 n \n", offset));
        write(pdf, "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        pdf.writeTo(out);
    }

    @Implementation
    protected void nativeClose(long document) {
        pages.remove(document);
        canvases.remove(document);
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.US_ASCII));
    }
}
