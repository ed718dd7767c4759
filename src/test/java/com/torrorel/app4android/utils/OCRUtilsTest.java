package com.torrorel.app4android.utils;

import android.graphics.Bitmap;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.torrorel.app4android.pojos.realm.Attachment;
import com.torrorel.app4android.pojos.realm.Receipt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * OCRUtils.processOCR on a scanned receipt: the Vision stand-in reads the image, the backend
 * stand-in's parser reads the text, and the callback gets the receipt's fields.
 */
@RunWith(RobolectricTestRunner.class)
public class OCRUtilsTest {

    @Test
    public void processOcrHandsTheCallbackTheReceiptData() throws Exception {
        StandIns.start();
        FileManager.checkIfLocalHasRootFolder(RuntimeEnvironment.getApplication(), "ocr@example.com");
        // Saved as a scan is: a PNG from the camera bitmap, moved into the attachment folder.
        String path = FileManager.bitmapToFile(receiptImage("CORNER BAKERY", "03/14/2021",
                "Bread 4.50", "Coffee 3.25", "Subtotal 7.75", "Tax 0.78", "TOTAL 8.53"));
        Attachment attachment = new Attachment();
        attachment.setAttachmentName(UIUtil.getUUID() + "_1.png");
        Files.move(new File(path).toPath(), new File(FileManager.getAttachmentFolderPath(), attachment.getAttachmentName()).toPath());

        JsonObject[] data = new JsonObject[1];
        String[] text = new String[1];
        boolean[] done = new boolean[1];
        OCRUtils.processOCR(attachment, (json, ocr) -> {
            data[0] = json;
            text[0] = ocr;
            done[0] = true;
        });
        long end = System.currentTimeMillis() + 20000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("no OCR answer", done[0]);
        assertNotNull("Vision failed", text[0]);
        assertTrue(text[0], text[0].contains("BAKERY"));
        assertNotNull("no receipt data", data[0]);

        // What SyncMachine does with it.
        Receipt receipt = new Receipt().updateWithJsonObject(data[0]);
        assertEquals("CORNER BAKERY", receipt.getMerchant());
        assertEquals(8.53, receipt.getAmount(), 1e-9);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("2021-03-14", day.format(receipt.getReceipt_date()));
    }

    /**
     * Black print on white, one line each, in a large font. Robolectric's default canvas draws no
     * glyphs, so the text is drawn with java.awt and its pixels set on the Bitmap.
     */
    private static Bitmap receiptImage(String... lines) {
        int width = 700;
        int height = 120 + 90 * lines.length;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(java.awt.Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 48));
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 40, 100 + 90 * i);
        }
        g.dispose();
        return Bitmap.createBitmap(image.getRGB(0, 0, width, height, null, 0, width), width, height, Bitmap.Config.ARGB_8888);
    }
}
