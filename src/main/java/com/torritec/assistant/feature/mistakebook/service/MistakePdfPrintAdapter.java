/*
 * Prints an existing PDF file through Android's print framework. onLayout counts the pages and
 * stores the chosen print attributes. onWrite then streams the file unchanged when every page is
 * requested. Otherwise it rasterizes only the requested pages and redraws each one onto a new
 * PdfDocument, scaled and centered on the selected media inside its margins. Attributes apply only
 * once onLayout has succeeded; until then pages keep their source size and have no margins.
 * Cancellation is checked before work starts and between pages or buffer chunks.
 */
package com.torritec.assistant.feature.mistakebook.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class MistakePdfPrintAdapter extends PrintDocumentAdapter {
    /**
     * PDF pages are measured at 72 points per inch, so a 612-point-wide page renders 612 * 180 /
     * 72 = 1530 pixels wide.
     */
    private static final int RENDER_DPI = 180;

    private final File file;
    /**
     * Set by onLayout and read by createPageInfo during onWrite; null until a layout succeeds.
     */
    private PrintAttributes attributes;

    public MistakePdfPrintAdapter(File file) {
        this.file = file;
    }

    @Override
    public void onLayout(
        PrintAttributes oldAttributes,
        PrintAttributes newAttributes,
        CancellationSignal cancellationSignal,
        LayoutResultCallback callback,
        Bundle metadata
    ) {
        if (isCancelled(cancellationSignal)) {
            callback.onLayoutCancelled();
            return;
        }
        // readPageCount turns any open or parse error into 0, so this branch covers unreadable
        // files.
        int pageCount = readPageCount();
        if (pageCount <= 0) {
            callback.onLayoutFailed("PDF 无法读取");
            return;
        }
        this.attributes = newAttributes;
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(file.getName())
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .setPageCount(pageCount)
            .build();
        // Reports the layout as changed on every call, even when the attributes did not change.
        callback.onLayoutFinished(info, true);
    }

    @Override
    public void onWrite(
        PageRange[] pages,
        ParcelFileDescriptor destination,
        CancellationSignal cancellationSignal,
        WriteResultCallback callback
    ) {
        if (isCancelled(cancellationSignal)) {
            callback.onWriteCancelled();
            return;
        }
        try {
            // Counted again rather than reused from layout, so a file that became unreadable since
            // then fails the write.
            int pageCount = readPageCount();
            if (pageCount <= 0) {
                throw new IllegalStateException("PDF 无法读取");
            }
            List<Integer> indexes = collectPageIndexes(pages, pageCount);
            List<PageRange> writtenRanges = new ArrayList<>();
            for (Integer index : indexes) {
                writtenRanges.add(new PageRange(index, index));
            }
            // Duplicates are already removed, so the size equals pageCount only when every page is
            // selected. Example: for 3 pages, ranges 0-1 and 1-2 give 0,1,2, and the file is
            // copied byte for byte.
            if (indexes.size() == pageCount) {
                copyPdf(destination, cancellationSignal);
                callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
            } else {
                writeSelectedPages(destination, indexes, cancellationSignal);
                // Each selected page is reported as its own one-page range.
                callback.onWriteFinished(writtenRanges.toArray(new PageRange[0]));
            }
        } catch (OperationCanceledException ignored) {
            callback.onWriteCancelled();
        } catch (Exception exception) {
            callback.onWriteFailed("PDF 打印失败");
        }
    }

    private void copyPdf(ParcelFileDescriptor destination, CancellationSignal cancellationSignal) throws Exception {
        try (FileInputStream input = new FileInputStream(file); FileOutputStream output = new FileOutputStream(destination.getFileDescriptor())) {
            byte[] buffer = new byte[16 * 1024];
            int count;
            while ((count = input.read(buffer)) != -1) {
                // Checked once per 16 KB chunk, so some bytes may already be written when
                // cancellation is seen.
                if (isCancelled(cancellationSignal)) {
                    throw new OperationCanceledException();
                }
                output.write(buffer, 0, count);
            }
            output.flush();
        }
    }

    private void writeSelectedPages(
        ParcelFileDescriptor destination,
        List<Integer> indexes,
        CancellationSignal cancellationSignal
    ) throws Exception {
        // Closed in the outer finally whether the pages are written or an exception escapes.
        PdfDocument document = new PdfDocument();
        try (
            ParcelFileDescriptor source = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer renderer = new PdfRenderer(source);
            FileOutputStream output = new FileOutputStream(destination.getFileDescriptor())
        ) {
            // Output pages are numbered from 1 in selection order, so source indexes 4 and 7
            // become pages 1 and 2.
            int printedPageNumber = 1;
            for (Integer index : indexes) {
                if (isCancelled(cancellationSignal)) {
                    throw new OperationCanceledException();
                }
                try (PdfRenderer.Page page = renderer.openPage(index)) {
                    float sourceWidth = page.getWidth();
                    float sourceHeight = page.getHeight();
                    // Rounded up, with a floor of 1 pixel so a tiny page never asks for a
                    // zero-size bitmap.
                    int bitmapWidth = Math.max(1, (int) Math.ceil(sourceWidth * RENDER_DPI / 72f));
                    int bitmapHeight = Math.max(1, (int) Math.ceil(sourceHeight * RENDER_DPI / 72f));
                    Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    try {
                        // The null clip and transform render the whole page into the whole bitmap.
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                        PdfDocument.PageInfo pageInfo = createPageInfo(
                            attributes,
                            sourceWidth,
                            sourceHeight,
                            printedPageNumber++
                        );
                        PdfDocument.Page printedPage = document.startPage(pageInfo);
                        // The page is finished even when drawing throws, so none is left open
                        // before the document closes; the error is then rethrown.
                        try {
                            drawPage(printedPage.getCanvas(), pageInfo.getContentRect(), bitmap, sourceWidth, sourceHeight);
                            document.finishPage(printedPage);
                        } catch (Throwable throwable) {
                            document.finishPage(printedPage);
                            throw throwable;
                        }
                    } finally {
                        // Frees the pixels after each page, so only one page bitmap is held at a
                        // time.
                        bitmap.recycle();
                    }
                }
            }
            // Written only after every page is drawn; cancelling inside the loop writes nothing to
            // the destination.
            document.writeTo(output);
            output.flush();
        } finally {
            document.close();
        }
    }

    /**
     * Opens the file anew on each call and returns 0 on any exception, which callers treat as
     * unreadable.
     */
    private int readPageCount() {
        try (
            ParcelFileDescriptor source = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer renderer = new PdfRenderer(source)
        ) {
            return renderer.getPageCount();
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * A null or empty array, or any range equal to ALL_PAGES, selects every page; otherwise ranges
     * are checked and expanded. The LinkedHashSet drops repeats and keeps first-seen order, so
     * ranges 2-3 and 0-2 yield 2,3,0,1.
     */
    private List<Integer> collectPageIndexes(PageRange[] pages, int pageCount) {
        Set<Integer> indexes = new LinkedHashSet<>();
        boolean all = pages == null || pages.length == 0;
        if (pages != null) {
            for (PageRange range : pages) {
                if (range != null && range.getStart() == PageRange.ALL_PAGES.getStart() && range.getEnd() == PageRange.ALL_PAGES.getEnd()) {
                    all = true;
                    break;
                }
            }
        }
        if (all) {
            for (int i = 0; i < pageCount; i += 1) {
                indexes.add(i);
            }
        } else {
            for (PageRange range : pages) {
                // A null, negative, reversed or past-the-end range throws; onWrite reports this as
                // a write failure.
                if (range == null || range.getStart() < 0 || range.getEnd() >= pageCount || range.getStart() > range.getEnd()) {
                    throw new IllegalArgumentException("打印页面范围无效");
                }
                for (int i = range.getStart(); i <= range.getEnd(); i += 1) {
                    indexes.add(i);
                }
            }
        }
        if (indexes.isEmpty()) {
            throw new IllegalArgumentException("没有可打印的页面");
        }
        return new ArrayList<>(indexes);
    }

    private PdfDocument.PageInfo createPageInfo(
        PrintAttributes attributes,
        float sourceWidth,
        float sourceHeight,
        int printedPageNumber
    ) {
        // Defaults to the source page size in points; the media size replaces it only when both of
        // its dimensions are positive.
        int pageWidth = Math.max(1, Math.round(sourceWidth));
        int pageHeight = Math.max(1, Math.round(sourceHeight));
        PrintAttributes.MediaSize mediaSize = attributes == null ? null : attributes.getMediaSize();
        if (mediaSize != null && mediaSize.getWidthMils() > 0 && mediaSize.getHeightMils() > 0) {
            // Mils are thousandths of an inch, so an 8500-mil width gives round(8500 * 72 / 1000)
            // = 612 points.
            pageWidth = toPoints(mediaSize.getWidthMils());
            pageHeight = toPoints(mediaSize.getHeightMils());
        }
        PrintAttributes.Margins margins = attributes == null ? null : attributes.getMinMargins();
        // toPoints never returns less than 1, so even a zero margin insets the content by 1 point.
        float left = margins == null ? 0f : toPoints(margins.getLeftMils());
        float top = margins == null ? 0f : toPoints(margins.getTopMils());
        // right and bottom are edge coordinates, so the margins are measured from the page size
        float right = margins == null ? pageWidth : pageWidth - toPoints(margins.getRightMils());
        float bottom = margins == null ? pageHeight : pageHeight - toPoints(margins.getBottomMils());
        // The clamps keep the content rectangle at least 1 point wide and tall inside the page.
        // Example: on a 612-wide page with a 400 left and a 300 right margin, right = 312 is
        // raised to 401.
        left = clamp(left, 0f, pageWidth - 1f);
        top = clamp(top, 0f, pageHeight - 1f);
        right = clamp(right, left + 1f, pageWidth);
        bottom = clamp(bottom, top + 1f, pageHeight);
        Rect contentRect = new Rect(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
        return new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, printedPageNumber)
            .setContentRect(contentRect)
            .create();
    }

    private void drawPage(
        Canvas canvas,
        Rect bounds,
        Bitmap bitmap,
        float sourceWidth,
        float sourceHeight
    ) {
        // Paints the whole page white, margins included, so transparent parts of the bitmap print
        // as white.
        canvas.drawColor(Color.WHITE);
        float availableWidth = bounds.width();
        float availableHeight = bounds.height();
        // Uses the smaller ratio so the page fits without distortion. Example: 612x792 into
        // 500x500 gives min(0.817, 0.631) = 0.631, so the page becomes about 386x500 and is offset
        // (500 - 386) / 2 = 57 from the left.
        float scale = Math.min(availableWidth / sourceWidth, availableHeight / sourceHeight);
        float targetWidth = sourceWidth * scale;
        float targetHeight = sourceHeight * scale;
        float left = bounds.left + (availableWidth - targetWidth) / 2f;
        float top = bounds.top + (availableHeight - targetHeight) / 2f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The 180-dpi bitmap is stretched or shrunk into the target rectangle, with filtering to
        // smooth the resampling.
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + targetWidth, top + targetHeight), paint);
    }

    /**
     * Converts using 72 points per inch and 1000 mils per inch.
     */
    private int toPoints(int mils) {
        return Math.max(1, Math.round(mils * 72f / 1000f));
    }

    private float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private boolean isCancelled(CancellationSignal cancellationSignal) {
        // A null signal counts as never cancelled.
        return cancellationSignal != null && cancellationSignal.isCanceled();
    }
}
