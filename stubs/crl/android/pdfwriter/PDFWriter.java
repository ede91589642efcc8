// Stand-in for the outside PDF writer crl.android.pdfwriter.PDFWriter that PdfPrintService and
// PdfExporter call, which no registry serves: a small working writer of pages with text, lines
// and images, written from them.
package crl.android.pdfwriter;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.Deflater;

/**
 * Builds one PDF document in memory. Coordinates are PDF points with the origin at the bottom
 * left of the page. Text uses the standard Type1 fonts in WinAnsiEncoding, not embedded.
 */
public class PDFWriter {
    private final int pageWidth;
    private final int pageHeight;
    /** The content stream of each page; the last one is the current page. */
    private final ArrayList<StringBuilder> pages = new ArrayList<>();
    /** Resource names ("/F1", ...) of the fonts used, by "subType baseFont". */
    private final Map<String, String> fonts = new LinkedHashMap<>();
    /** Image objects (dictionary and stream); the n-th one is the resource /Im<n>. */
    private final ArrayList<String> images = new ArrayList<>();
    private String currentFont;

    /**
     * Opens a document whose pages all have this size, with its first page.
     */
    public PDFWriter(int pageWidth, int pageHeight) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        newPage();
    }

    /**
     * Starts a new page; what is drawn from now on goes on it.
     */
    public void newPage() {
        pages.add(new StringBuilder());
    }

    /**
     * Selects the font for the text that follows, e.g. ("Type1", "Helvetica-Bold").
     */
    public void setFont(String subType, String baseFont) {
        String key = subType + " " + baseFont;
        if (!fonts.containsKey(key)) {
            fonts.put(key, "/F" + (fonts.size() + 1));
        }
        currentFont = fonts.get(key);
    }

    /**
     * Writes one line of text with its baseline starting at (left, bottom). Without a font chosen
     * before, Helvetica is used.
     */
    public void addText(int left, int bottom, int fontSize, String text) {
        if (currentFont == null) {
            setFont("Type1", "Helvetica");
        }
        page().append("BT ").append(currentFont).append(' ').append(fontSize).append(" Tf ")
                .append(left).append(' ').append(bottom).append(" Td (").append(literal(text)).append(") Tj ET\n");
    }

    /**
     * Strokes a straight line from (fromLeft, fromBottom) to (toLeft, toBottom).
     */
    public void addLine(int fromLeft, int fromBottom, int toLeft, int toBottom) {
        page().append(fromLeft).append(' ').append(fromBottom).append(" m ")
                .append(toLeft).append(' ').append(toBottom).append(" l S\n");
    }

    /**
     * Draws the bitmap scaled into the box of this width and height whose lower left corner is
     * (left, bottom).
     */
    public void addImage(int left, int bottom, int width, int height, Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] argb = new int[w * h];
        bmp.getPixels(argb, 0, w, 0, 0, w, h);
        addImage(left, bottom, width, height, w, h, argb);
    }

    /**
     * Stores the pixels (ARGB, top row first) as an RGB image, Flate-compressed, and draws it.
     * Transparent parts are blended onto white, the colour of the page.
     */
    void addImage(int left, int bottom, int width, int height, int w, int h, int[] argb) {
        byte[] rgb = new byte[w * h * 3];
        for (int i = 0; i < argb.length; i++) {
            int alpha = argb[i] >>> 24;
            for (int c = 0; c < 3; c++) {
                int value = (argb[i] >> (16 - 8 * c)) & 0xFF;
                rgb[i * 3 + c] = (byte) ((value * alpha + 255 * (255 - alpha)) / 255);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rgb);
        deflater.finish();
        StringBuilder data = new StringBuilder();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            int length = deflater.deflate(buffer);
            for (int i = 0; i < length; i++) {
                data.append((char) (buffer[i] & 0xFF));
            }
        }
        deflater.end();
        images.add(stream("/Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode", data.toString()));
        page().append("q ").append(width).append(" 0 0 ").append(height).append(' ')
                .append(left).append(' ').append(bottom).append(" cm /Im").append(images.size()).append(" Do Q\n");
    }

    /**
     * The whole file, one char per byte (0..255), to be written as ISO-8859-1.
     */
    public String asString() {
        // Objects: 1 catalog, 2 page tree, 3 shared resources, then fonts, images, and for each
        // page its page object and its content stream.
        int firstFont = 4;
        int firstImage = firstFont + fonts.size();
        int firstPage = firstImage + images.size();
        ArrayList<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(firstPage + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [ " + kids + "] /Count " + pages.size() + " >>");
        StringBuilder fontRefs = new StringBuilder();
        for (int i = 0; i < fonts.size(); i++) {
            fontRefs.append("/F").append(i + 1).append(' ').append(firstFont + i).append(" 0 R ");
        }
        StringBuilder imageRefs = new StringBuilder();
        for (int i = 0; i < images.size(); i++) {
            imageRefs.append("/Im").append(i + 1).append(' ').append(firstImage + i).append(" 0 R ");
        }
        objects.add("<< /ProcSet [/PDF /Text /ImageC] /Font << " + fontRefs + ">> /XObject << " + imageRefs + ">> >>");
        for (String key : fonts.keySet()) {
            String[] font = key.split(" ");
            objects.add("<< /Type /Font /Subtype /" + font[0] + " /BaseFont /" + font[1] + " /Encoding /WinAnsiEncoding >>");
        }
        objects.addAll(images);
        for (int i = 0; i < pages.size(); i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pageWidth + " " + pageHeight
                    + "] /Resources 3 0 R /Contents " + (firstPage + 2 * i + 1) + " 0 R >>");
            objects.add(stream("", pages.get(i).toString()));
        }

        // The second line marks the file as binary with four bytes above 127.
        StringBuilder file = new StringBuilder("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = file.length();
            file.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = file.length();
        file.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            file.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        file.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return file.toString();
    }

    private StringBuilder page() {
        return pages.get(pages.size() - 1);
    }

    private static String stream(String dictionary, String data) {
        return "<< " + dictionary + (dictionary.isEmpty() ? "" : " ") + "/Length " + data.length() + " >>\nstream\n"
                + data + "\nendstream";
    }

    /**
     * The text as the body of a PDF string. Backslashes and parentheses are escaped, except a
     * parenthesis the caller has already escaped with a backslash, which is kept as it is. Chars
     * outside 0..255 have no place in the font's encoding and become '?'.
     */
    private static String literal(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length() && (text.charAt(i + 1) == '(' || text.charAt(i + 1) == ')')) {
                out.append(c).append(text.charAt(++i));
            } else if (c == '\\' || c == '(' || c == ')') {
                out.append('\\').append(c);
            } else {
                out.append(c > 255 ? '?' : c);
            }
        }
        return out.toString();
    }
}
