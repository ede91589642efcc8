/*
 * Lays out text and images on a PDF page through a PDFWriter, taking positions measured from the
 * top and converting them to the writer's bottom-up system. wrapText splits text into lines by
 * character count, and both measureTextHeight and writeParagraph use it. A height measured in
 * advance therefore equals the distance writeParagraph later moves the cursor. The logo bitmap is
 * decoded on first use and kept for later headers.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import crl.android.pdfwriter.PDFWriter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Cursor;

import java.util.ArrayList;

public class PdfExporter {
    protected PDFWriter pdf;
    protected Context context;
    protected AssetManager assets;
    protected Bitmap logo;

    public PdfExporter(Context context, PDFWriter pdf) {
        this.context = context;
        assets = context.getAssets();
        this.pdf = pdf;
    }

    // Converts a top-based y coordinate to the bottom-based one of an A4 page (842 points high)
    public int toPdfY(int coordinate, int elementHeight) {
        // Example: an element 50 high placed 50 from the top gets 842 - 50 - 50 = 742 as its
        // bottom edge.
        return 842 - coordinate - elementHeight;
    }

    /**
     * Height is the number of wrapped lines times lineHeight. Blank text gives no lines and so 0.
     */
    public Integer measureTextHeight(Integer maxHorizontalWidth, Integer lineHeight, String text) {
        ArrayList<String> lines = wrapText(maxHorizontalWidth, text);

        return lines.size() * lineHeight;
    }

    /**
     * Width is counted in characters, not points. Each word is appended with a trailing space, and
     * the line closes once its length goes over the limit. Example with limit 10 and "aaaa bbbb cc
     * dd": "aaaa bbbb " is 10, so the line stays open; adding "cc " makes 13, which closes it; "dd
     * " becomes the second line.
     */
    public ArrayList<String> wrapText(Integer maxHorizontalWidth, String text) {
        // Blank input returns an empty list rather than one empty line.
        if (text.trim().length() == 0) {
            return new ArrayList<>();
        }

        String[] words = text.split(" ");
        ArrayList<String> lines = new ArrayList<>();
        String currentLine = new String();

        for (String word : words) {
            currentLine = currentLine + (word + " ");

            if(currentLine.length() > maxHorizontalWidth) {
                lines.add(currentLine);
                currentLine = "";
            }
        }

        if(currentLine.length() != 0) {
            lines.add(currentLine);
        }

        return lines;
    }

    /**
     * y is the logo's bottom edge, 742. The title and the second text line sit at x 125, 30 and 10
     * points above that edge. The font is set before each addText, so the bold title font does not
     * carry over to the smaller line.
     */
    public void drawHeader() {
        if(logo == null) {
            logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_rounded_pdf_print_150x150);
        }
        int y = toPdfY(50, 50);

        pdf.addImage(50, y, 50, 50, logo);
        pdf.setFont("Type1", "Helvetica-Bold");
        pdf.addText(125, y + 30, 20, context.getString(R.string.app_name));
        pdf.setFont("Type1", "Helvetica");
        pdf.addText(125, y + 10, 12, "http://www.puzzle-helper.example");
    }

    /**
     * Each wrapped line is drawn at the cursor with its trailing space trimmed. cursor.y then
     * drops by lineHeight, which leaves the cursor just below the paragraph for the next call.
     * cursor.y is therefore a bottom-up PDF coordinate.
     */
    public void writeParagraph(Cursor cursor, Integer textHeight, Integer maxHorizontalWidth, Integer lineHeight, String text) {
        ArrayList<String> lines = wrapText(maxHorizontalWidth, text);

        for(String line : lines) {
            pdf.addText(cursor.x, cursor.y, textHeight, line.trim());

            cursor.y -= lineHeight;
        }
    }
}
