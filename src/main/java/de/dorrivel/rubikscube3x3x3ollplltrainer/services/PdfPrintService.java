/*
 * Builds a PDF of the user's algorithms in the background and reports on it through notifications.
 * onHandleIntent resets the shared fields, creates an OLLPLLTrainer folder on external storage
 * and, when given a file name, starts a thread that loads the algorithms, lays them out page by
 * page with PdfExporter and PDFWriter, and writes the file. translate converts each stored
 * algorithm, applying the rotation saved for its image id. A progress notification tracks the
 * items; it becomes a failure notice if writing fails, or gives way to a result notification with
 * share and open actions, followed by a purchase prompt when the page limit cut the output short.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.services;

import crl.android.pdfwriter.PDFWriter;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.ShopActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.UserAlgorithmActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.AlgorithmFormatter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.DatabaseHelper;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.NotationConverter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.PdfExporter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.VibrationPattern;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Algorithm;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Cursor;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Group;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

/**
 * Each intent's work runs on a thread of its own, so onHandleIntent returns right after start()
 * and a later intent can be handled while an earlier PDF is still being built.
 */
public class PdfPrintService extends IntentService {
    protected Context context;
    protected LayerRepository layerRepository;
    protected Bitmap largeIcon;
    protected File pdfFile;
    protected SharedPreferences preferences;
    protected int smallIcon;
    protected NotationConverter translator;
    protected File storageDir;
    protected File outputDir;
    protected DatabaseHelper database;
    protected NotificationManager notificationManager;

    public PdfPrintService() {
        // IntentService uses this name for its worker thread.
        super("PdfPrintService");
    }

    /**
     * imageId is the key for the item's stored rotation; a rotation of 0 skips the rotate call.
     */
    protected String translate(String algorithm, String imageId) {
        int rotation = Prefs.getSingleLayerRotation(this.context, imageId);
        if (rotation != 0) {
            algorithm = this.translator.rotate(algorithm, rotation);
        }
        // Rotation is applied to the stored moves first, so convertForUser always works on the
        // rotated sequence.
        return this.translator.convertForUser(algorithm, this.context);
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // These fields are reset for every intent and read by the worker thread through
        // PdfPrintService.this; every intent sets them to the same values except pdfFile, which
        // the thread reads from its own final copy.
        this.context = getApplicationContext();
        this.translator = NotationConverter.getInstance();
        this.preferences = Prefs.getPreferences(this.context);
        this.layerRepository = LayerRepository.getInstance(this.context);
        this.database = new DatabaseHelper(this.context);
        this.notificationManager = (NotificationManager) this.context.getSystemService(NOTIFICATION_SERVICE);
        this.smallIcon = R.drawable.icon_white_transparent;
        this.largeIcon = BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.icon_user_algorithms);
        this.storageDir = Environment.getExternalStorageDirectory();
        // All PDFs go into an OLLPLLTrainer directory at the external storage root; mkdirs leaves
        // an existing directory as it is.
        this.outputDir = new File(this.storageDir.getAbsolutePath(), "OLLPLLTrainer/");
        this.outputDir.mkdirs();
        String fileName = workIntent.getStringExtra("intent_value_filename");
        // A missing or empty file name ends the intent with nothing written and no notification
        // shown.
        if (fileName != null) {
            if (!fileName.equals("")) {
                // Example: file name "mine" becomes mine.pdf in that directory; an existing file
                // of that name is overwritten when the thread writes it.
                this.pdfFile = new File(this.outputDir.getAbsoluteFile(), fileName + ".pdf");
                String category = workIntent.getStringExtra("intent_value_base_algorithm_category");
                // Only the user_algorithm category loads items below; any other value leaves the
                // list empty, so the PDF holds just the header.
                if (category == null || category.equals("")) {
                    category = "user_algorithm";
                }
                final String finalCategory = category;
                // These final copies let the Runnable keep its own category and file even after a
                // later intent replaces this.pdfFile.
                final File pdfFile = this.pdfFile;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The clock value, cut to an int, serves as the progress notification's
                        // id.
                        int notificationId = (int) System.currentTimeMillis();
                        // Ongoing and not auto-cancelled, so the progress entry stays until
                        // cancelled below, or until a failed write turns it into a finished one.
                        Notification.Builder builder = new Notification.Builder(PdfPrintService.this.context).setContentInfo(PdfPrintService.this.context.getResources().getString(R.string.app_name)).setContentTitle("UserAlgorithms PDF Print").setContentText(pdfFile.getName()).setLargeIcon(PdfPrintService.this.largeIcon).setSmallIcon(PdfPrintService.this.smallIcon).setAutoCancel(false).setOngoing(true);
                        // 595 by 842 points is the A4 page size.
                        PDFWriter doc = new PDFWriter(595, 842);
                        PdfExporter exporter = new PdfExporter(PdfPrintService.this.context, doc);
                        ArrayList<Algorithm> items = new ArrayList<>();
                        if (finalCategory.equals("user_algorithm")) {
                            // The sort column comes from the own-algorithms sort preference and
                            // defaults to id; the category headings below depend on this order.
                            items = PdfPrintService.this.database.getAlgorithmsWithCategory(Prefs.getStringPreference(PdfPrintService.this.context, "custom_settings_own_algorithms_sort_items_by", "id"));
                        }
                        int count = items.size();
                        // Progress starts at 0 of count + 1; the updates inside the loop use count
                        // as the maximum.
                        builder.setProgress(items.size() + 1, 0, false);
                        PdfPrintService.this.notificationManager.notify(notificationId, builder.build());
                        // Set once a locked user runs past the first page.
                        boolean unlimited = false;
                        exporter.drawHeader();
                        // The cursor starts 50 from the left edge; each step below subtracts from
                        // y, so content moves down the page as y falls.
                        Cursor current = new Cursor(50, exporter.toPdfY(150, 0));
                        String lastCategory = null;
                        // Counts page breaks, not pages: it is 0 while the first page is being
                        // filled.
                        int currentPage = 0;
                        for (int i = 0; i < count; i++) {
                            Algorithm item = items.get(i);
                            // A heading is drawn whenever the group differs from the previous
                            // item's, so a group that reappears later in the sort order gets a
                            // second heading.
                            if (lastCategory == null || (!lastCategory.equals(item.group))) {
                                // Separator line and heading for a new category
                                current.x = 50;
                                // The separator is drawn 15 below the cursor and y is put back, so
                                // the heading still starts at the original height.
                                current.y -= 15;
                                doc.addLine(50, current.y, 545, current.y);
                                current.y += 15;
                                lastCategory = item.group;
                                doc.setFont("Type1", "Helvetica-Bold");
                                exporter.writeParagraph(current, 20, 40, 20, lastCategory);
                                current.y -= 20;
                            }
                            // imageId and note are compared with equals, so a null in either
                            // throws; an empty string means no image or no note.
                            boolean hasImage = !item.imageId.equals("");
                            String displayName = item.name;
                            if (!item.note.equals("")) {
                                // Example: name "Sune" with note "fast" gives "Sune, fast"; an
                                // empty name gives just "fast".
                                displayName = displayName + (displayName.equals("") ? "" : ", ") + item.note;
                            }
                            displayName = displayName.trim();
                            String translated = PdfPrintService.this.translate(item.algorithm, item.imageId).trim();
                            // Formatter replacements are applied only when the item has no note;
                            // an item with a note prints its translated moves as they are.
                            String algorithm = item.note.equals("") ? AlgorithmFormatter.applyReplacements(PdfPrintService.this.context, translated) : translated;
                            // An empty name measures 0 and adds nothing; otherwise 15 more is
                            // reserved for the step taken after the name is written.
                            int nameHeight = exporter.measureTextHeight(60, 15, displayName);
                            if (nameHeight > 0) {
                                nameHeight += 15;
                            }
                            // Example: an algorithm measuring 20 with a name measuring 15 needs 20
                            // + 20 + 30 + 20 = 90, or 150 with an image.
                            int requiredHeight = exporter.measureTextHeight(40 - (hasImage ? 5 : 0), 20, algorithm) + 20 + nameHeight + 20;
                            if (hasImage) {
                                requiredHeight += 60;
                            }
                            // The bottom margin is 50: an item whose block would end at or below y
                            // = 50 forces a page break before it is drawn.
                            if (current.y - requiredHeight <= 50) {
                                // currentPage is at least 1 after this increment, so whether a new
                                // page opens rests on isPdfPrintUnlocked alone.
                                currentPage++;
                                // Only unlocked users may print beyond the first page
                                if (currentPage < 1 || Prefs.isPdfPrintUnlocked(PdfPrintService.this.context)) {
                                    // A new page repeats the header and puts the cursor back at
                                    // the same start as on page one.
                                    doc.newPage();
                                    exporter.drawHeader();
                                    current = new Cursor(50, exporter.toPdfY(150, 0));
                                } else {
                                    // Locked users stop here: this item is not drawn and the loop
                                    // ends, leaving it and every later item out of the PDF.
                                    unlimited = true;
                                }
                            }
                            if (unlimited) {
                                break;
                            }
                            current.x = 50;
                            // lastY records where the item starts, so the image height can be
                            // enforced once the text is written.
                            int lastY = current.y;
                            if (hasImage) {
                                // The image id is the key into the layer repository; the drawn
                                // picture is that Group's image resource.
                                Group layer = PdfPrintService.this.layerRepository.getItemByKey(item.imageId);
                                ImageView imageSprite = new ImageView(PdfPrintService.this.context);
                                imageSprite.setDrawingCacheEnabled(true);
                                imageSprite.setBackgroundColor(Color.WHITE);
                                // Opaque white, so the image gets a white backdrop.
                                imageSprite.setImageResource(layer.getImageResource());
                                // The view is never shown; measuring and laying it out at 500 by
                                // 500 gives its drawing cache a size to render into.
                                imageSprite.measure(500, 500);
                                imageSprite.layout(0, 0, 500, 500);
                                imageSprite.buildDrawingCache(true);
                                // The capture is scaled to 150 by 150 and then placed in a 50 by
                                // 50 box, so the image carries three pixels per printed point.
                                Bitmap scaledImage = Bitmap.createScaledBitmap(imageSprite.getDrawingCache(), 150, 150, true);
                                imageSprite.destroyDrawingCache();
                                // The image sits 35 below the cursor, and the text that follows
                                // starts at x = 125, to the right of it.
                                doc.addImage(current.x, current.y - 35, 50, 50, scaledImage);
                                current.x += 75;
                            }
                            if (!displayName.equals("")) {
                                doc.setFont("Type1", "Helvetica");
                                exporter.writeParagraph(current, 12, 60, 15, displayName);
                                current.y -= 15;
                            }
                            doc.setFont("Type1", "Courier-Bold");
                            // PDF string literals are delimited by parentheses, so every ( and )
                            // in the moves is backslash-escaped before writing.
                            exporter.writeParagraph(current, 18, 40 - (hasImage ? 5 : 0), 20, algorithm.replace("(", "\\(").replace(")", "\\)"));
                            // The last item skips the spacing and the progress update; the bar is
                            // completed once the file has been written.
                            if (i == count - 1) {
                                break;
                            }
                            // Keep the next entry below the image
                            if (hasImage && lastY - current.y < 50) {
                                // Example: with lastY 600 and the text ending at 570, the gap is
                                // 30, so y drops 20 more to 550, a full 50 below the start, before
                                // the 30 spacing.
                                current.y -= 50 - (lastY - current.y);
                            }
                            current.y -= 30;
                            // Progress shows the number of items drawn so far out of count.
                            builder.setProgress(items.size(), i + 1, false);
                            PdfPrintService.this.notificationManager.notify(notificationId, builder.build());
                        }
                        // The whole document is held in memory as one string and written in a
                        // single call.
                        String content = doc.asString();
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(pdfFile);
                            // ISO-8859-1 turns each char from 0 to 255 into one byte of the same
                            // value.
                            fos.write(content.getBytes("ISO-8859-1"));
                            fos.flush();
                            fos.close();
                        } catch (FileNotFoundException e) {
                            // When opening the file fails, fos is still null, so this branch has
                            // nothing to close.
                            e.printStackTrace();
                            // A failed write turns the progress notification into a finished one
                            // that says the PDF was not saved, and ends the thread.
                            builder.setProgress(0, 0, false).setOngoing(false).setAutoCancel(true).setContentTitle(PdfPrintService.this.context.getResources().getString(R.string.notification_pdf_print_failed));
                            PdfPrintService.this.notificationManager.notify(notificationId, builder.build());
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A stream that was already opened is closed quietly before the
                            // failure is reported.
                            IOUtils.closeQuietly(fos);
                            builder.setProgress(0, 0, false).setOngoing(false).setAutoCancel(true).setContentTitle(PdfPrintService.this.context.getResources().getString(R.string.notification_pdf_print_failed));
                            PdfPrintService.this.notificationManager.notify(notificationId, builder.build());
                            return;
                        }
                        // The bar is shown full once and the progress entry is then cancelled; the
                        // result goes out under a separate id.
                        builder.setProgress(items.size(), items.size(), false);
                        PdfPrintService.this.notificationManager.notify(notificationId, builder.build());
                        PdfPrintService.this.notificationManager.cancel(notificationId);
                        // Request codes count up from this clock value: the content intent takes
                        // the base, share base + 1 and open base + 2.
                        int baseRequestCode = (int) System.currentTimeMillis();
                        // The default notification sound.
                        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        PendingIntent openIntent = null;
                        int nextRequestCode = baseRequestCode + 1;
                        // FLAG_ACTIVITY_NEW_TASK is needed when an activity is started from a
                        // non-activity context.
                        PendingIntent contentIntent = PendingIntent.getActivity(PdfPrintService.this.context, baseRequestCode, new Intent(PdfPrintService.this.context, UserAlgorithmActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
                        // getUriForFile throws IllegalArgumentException when no path configured
                        // for this authority covers the file, and this call sits outside the try
                        // blocks below.
                        Uri path = FileProvider.getUriForFile(PdfPrintService.this.context, "de.dorrivel.rubikscube3x3x3ollplltrainer.ollplltrainer.provider", pdfFile);
                        PendingIntent shareIntent = null;
                        try {
                            Intent sendIntent = new Intent("android.intent.action.SEND");
                            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The read grant lets the receiving app open the provider URI.
                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            sendIntent.putExtra("android.intent.extra.STREAM", path);
                            sendIntent.setDataAndType(path, "application/pdf");
                            // The post-increment hands out the current code and advances it, so
                            // the share and open intents never get the same request code.
                            shareIntent = PendingIntent.getActivity(PdfPrintService.this.context, nextRequestCode++, sendIntent, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Intent viewIntent = new Intent("android.intent.action.VIEW");
                            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            viewIntent.setDataAndType(path, "application/pdf");
                            openIntent = PendingIntent.getActivity(PdfPrintService.this.context, nextRequestCode++, viewIntent, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Tapping the notification opens UserAlgorithmActivity; the two actions
                        // fire the share and view intents, and the light blinks 1000 ms on and 500
                        // ms off.
                        Notification resultNotification = new Notification.Builder(PdfPrintService.this.context).setContentInfo(PdfPrintService.this.context.getResources().getString(R.string.app_name)).setContentTitle(PdfPrintService.this.context.getResources().getString(R.string.notification_pdf_print_title)).setContentText(pdfFile.getName()).setLargeIcon(PdfPrintService.this.largeIcon).setSmallIcon(PdfPrintService.this.smallIcon).setContentIntent(contentIntent).setAutoCancel(true).setVibrate(VibrationPattern.pattern).setSound(sound).setLights(PdfPrintService.this.context.getResources().getColor(R.color.lila_light), 1000, 500).addAction(0, PdfPrintService.this.context.getString(R.string.notification_pdf_share), shareIntent).addAction(0, PdfPrintService.this.context.getString(R.string.notification_pdf_open), openIntent).build();
                        // Once both intents are built, nextRequestCode is base + 3, which keeps
                        // this id apart from the request codes used above.
                        PdfPrintService.this.notificationManager.notify(nextRequestCode, resultNotification);
                        // The prompt is posted only when the first-page limit cut the output
                        // short, and it comes after the result notification for the partial PDF.
                        if (unlimited) {
                            // Fixed id 1001 serves as both request code and notification id, so
                            // repeated runs replace one purchase prompt.
                            Notification buyNotification = new Notification.Builder(PdfPrintService.this.context).setStyle(new Notification.BigTextStyle().bigText(PdfPrintService.this.context.getResources().getString(R.string.notification_pdf_print_buy))).setContentInfo(PdfPrintService.this.context.getResources().getString(R.string.app_name)).setContentTitle(PdfPrintService.this.context.getResources().getString(R.string.notification_pdf_print_title)).setContentText(PdfPrintService.this.context.getResources().getString(R.string.notification_pdf_print_maximum_reached)).setLargeIcon(PdfPrintService.this.largeIcon).setSmallIcon(PdfPrintService.this.smallIcon).setContentIntent(PendingIntent.getActivity(PdfPrintService.this.context, 1001, new Intent(PdfPrintService.this.context, ShopActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("inAppItemId", "unlimited_sites_user_algorithm_pdf_print"), 0)).setAutoCancel(true).setPriority(Notification.PRIORITY_LOW).build();
                            PdfPrintService.this.notificationManager.notify(1001, buyNotification);
                        }
                    }
                }).start();
            }
        }
    }
}
