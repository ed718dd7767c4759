/*
 * Turns a receipt photo into structured receipt data. processOCR sends the bitmap, split into at
 * most two pieces, to the Cloud Vision text-detection API on a background thread. It then posts
 * the first response's text to a server parser through RestClient2 and gives the parsed
 * receiptData, or null, plus the raw text to the OnOCRDone callback. parseOCRresult is a local
 * parser for Vision text and logo annotations: it takes the merchant and date from the full-text
 * block and pairs keywords like total or tax with the nearest price word by position. The static
 * arrays are lowercase word lists that these checks match as substrings.
 */
package com.torrorel.app4android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.torrorel.app4android.App;
import com.torrorel.app4android.common.FromJNI;
import com.torrorel.app4android.interfaces.OnOCRDone;
import com.torrorel.app4android.pojos.realm.Attachment;
import com.torrorel.app4android.services.GsonFactory;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.services.vision.v1.Vision;
import com.google.api.services.vision.v1.VisionRequest;
import com.google.api.services.vision.v1.VisionRequestInitializer;
import com.google.api.services.vision.v1.model.AnnotateImageRequest;
import com.google.api.services.vision.v1.model.AnnotateImageResponse;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.EntityAnnotation;
import com.google.api.services.vision.v1.model.Feature;
import com.google.api.services.vision.v1.model.Image;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wanasit.chrono.Chrono;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OCRUtils {

    public static final String TAG = "OCRUtils";

    /**
     * A merchant line is rejected if its lowercase text contains any of these, so a single digit
     * or listed symbol disqualifies it.
     */
    public static String[] dontWant = new String[]{
            "/",
            ":",
            ".",
            ",",
            "*",
            "-",
            "=",
            "$",
            "#",
            "@",
            "!",
            "_",
            "0",
            "1",
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9",
            "copy",
            "receipt",
            "welcome",
            "transaction"
    };

    /**
     * Matched as substrings of a word's lowercase text, as are the other keyword lists below.
     */
    public static String[] keyword_total = new String[]{
            "total",
            "amount",
            "paid",
            "debit"
    };

    public static String[] keyword_subtotal = new String[]{
            "sub total",
            "subtotal",
            "sub-total",
            "phurchase"
    };

    public static String[] keyword_tax = new String[]{
            "tax",
            "taxes",
            "hst",
            "gst",
            "pst"
    };

    public static String[] keyword_othercharge = new String[]{
            "tip",
            "tips"
    };


    /**
     * Returns null for null results. Otherwise it returns merchant and receipt_date when found,
     * and, if results has any element, amount, sub_total, amount1 (tax) and amount2 (other
     * charge). Each results element needs description and boundingPoly.vertices; logo elements
     * need score and description.
     */
    public static JsonObject parseOCRresult(JsonArray results, JsonArray logoResults) {

        if (results == null)
            return null;

        JsonObject data = new JsonObject();

        //set merchant
        if (logoResults != null && logoResults.size() != 0) {
            // Only the first logo is checked, and its score must exceed 0.25; when it passes, its
            // description is the merchant and the line scan below no longer sets one.
            boolean isGoodLogo = logoResults.get(0).getAsJsonObject().get("score").getAsDouble() > 0.25;
            if (isGoodLogo)
                data.add("merchant", logoResults.get(0).getAsJsonObject().get("description"));
        }

        ArrayList<Integer> numberIndexes = new ArrayList<>();
        // -1 means no word for that keyword group has been seen yet.
        int totalIndex = -1;
        int subtotalIndex = -1;
        int taxIndex = -1;
        int otherChargeIndex = -1;

        for (int i = 0; i < results.size(); i++) {
            JsonObject item = results.get(i).getAsJsonObject();
            String description = item.get("description").getAsString();

            // Element 0's description is split into lines and scanned for the first valid merchant
            // line and the first parsable date; every later element is handled as a single word.
            if (i == 0) {
                String[] lines = description.split("\n");
                for (String line : lines) {
                    // Stops once both fields are set, so the earliest matching lines win.
                    if (data.get("merchant") != null && data.get("receipt_date") != null)
                        break;

                    if (data.get("merchant") == null) {

                        boolean isValidMerchant = isValidMerchant(line);
                        if (isValidMerchant)
                            data.add("merchant", GsonFactory.gson.toJsonTree(line));
                    }

                    if (data.get("receipt_date") == null) {
                        Date date = parseDate(line);
                        if (date != null)
                            data.add("receipt_date", GsonFactory.gson.toJsonTree(date));
                    }
                }
            } else {
                // Price-like words only have their index collected; keyword words record their own
                // index for the distance search.
                if (isNumber(description)) {
                    numberIndexes.add(i);
                } else if (totalIndex == -1) {
                    for (String keyword : keyword_total) {
                        if (description.toLowerCase().contains(keyword)) {
                            totalIndex = i;
                            break;
                        }
                    }
                } else if (subtotalIndex == -1) {
                    for (String keyword : keyword_subtotal) {
                        if (description.toLowerCase().contains(keyword)) {
                            subtotalIndex = i;
                            break;
                        }
                    }
                } else if (taxIndex == -1) {
                    for (String keyword : keyword_tax) {
                        if (description.toLowerCase().contains(keyword)) {
                            taxIndex = i;
                            break;
                        }
                    }
                } else if (otherChargeIndex == -1) {
                    for (String keyword : keyword_othercharge) {
                        if (description.toLowerCase().contains(keyword)) {
                            otherChargeIndex = i;
                            break;
                        }
                    }
                } else {
                    // Reached only once all four keyword indexes are set.
                    findCardLastDigits(description);
                }
            }

            // An index still at -1 makes findNearestNum fail inside its try and return 0.
            double amount = findNearestNum(results, numberIndexes, totalIndex);
            double subtotal = findNearestNum(results, numberIndexes, subtotalIndex);
            double tax = findNearestNum(results, numberIndexes, taxIndex);
            double othercharge = findNearestNum(results, numberIndexes, otherChargeIndex);

            // With no total found, the total is rebuilt from the parts: subtotal 10.00, tax 1.30
            // and tip 2.00 give 13.30.
            if (amount == 0)
                amount = subtotal + tax + othercharge;

            data.add("amount", GsonFactory.gson.toJsonTree(amount));
            data.add("sub_total", GsonFactory.gson.toJsonTree(subtotal));
            data.add("amount1", GsonFactory.gson.toJsonTree(tax));
            data.add("amount2", GsonFactory.gson.toJsonTree(othercharge));
        }

        return data;
    }

    /**
     * Returns the price of the number word whose center lies closest to the line through the
     * keyword's box. It returns 0 when there are no candidates, the keyword index is invalid, or
     * the chosen text fails to parse.
     */
    private static double findNearestNum(JsonArray results, ArrayList<Integer> indexes, final int keywordIndex) {
        try {
            double minimumDistance = Double.MAX_VALUE;
            JsonElement closestObject = null;

            // The keyword's left-edge and right-edge midpoints define the line that candidates are
            // measured against.
            Pair<Pair<Double, Double>, Pair<Double, Double>> points = getHorizontalPoints(results.get(keywordIndex));
            double x1 = points.first.first;
            double y1 = points.first.second;
            double x2 = points.second.first;
            double y2 = points.second.second;

            // Every collected number word is a candidate, whether it comes before or after the
            // keyword.
            for (int index : indexes) {
                JsonElement numberObject = results.get(index);
                Pair<Double, Double> point = getCenterPoint(numberObject);
                double px = point.first;
                double py = point.second;

                double distance = getDistance(x1, y1, x2, y2, px, py);

                // Strict less-than keeps the earlier candidate on a tie.
                if (distance < minimumDistance) {
                    minimumDistance = distance;
                    closestObject = numberObject;
                }
            }

            if (closestObject != null) {
                String priceString = closestObject.getAsJsonObject().get("description").getAsString();
                // Strips the same symbols isNumber ignored so parsing agrees with it: "$1,234.50"
                // becomes 1234.5.
                priceString = priceString.replace("$", "");
                priceString = priceString.replace(",", "");
                return Double.parseDouble(priceString);
            } else {
                return 0.0D;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads vertices 0 to 3 as top-left, top-right, bottom-right and bottom-left and returns the
     * midpoints of the left and right edges, a line through the middle of the text row. For box
     * (0,0),(100,0),(100,20),(0,20) it returns (0,10) and (100,10).
     */
    public static Pair<Pair<Double, Double>, Pair<Double, Double>> getHorizontalPoints(JsonElement object) {

        JsonArray points = (object.getAsJsonObject()).get("boundingPoly").getAsJsonObject().get("vertices").getAsJsonArray();

        Pair<Double, Double> topLeft = getPoint(points.get(0));
        Pair<Double, Double> topRight = getPoint(points.get(1));
        Pair<Double, Double> bottomRight = getPoint(points.get(2));
        Pair<Double, Double> bottomLeft = getPoint(points.get(3));

        double leftMidX = (topLeft.first + bottomLeft.first) / 2;
        double leftMidY = (topLeft.second + bottomLeft.second) / 2;
        Pair<Double, Double> leftMid = new Pair(leftMidX, leftMidY);

        double rightMidX = (topRight.first + bottomRight.first) / 2;
        double rightMidY = (topRight.second + bottomRight.second) / 2;
        Pair<Double, Double> rightMid = new Pair(rightMidX, rightMidY);

        return new Pair(leftMid, rightMid);
    }

    /**
     * Reads one vertex's x and y as doubles.
     */
    public static Pair<Double, Double> getPoint(JsonElement object) {
        JsonObject points = object.getAsJsonObject();
        return new Pair(points.get("x").getAsDouble(), points.get("y").getAsDouble());
    }

    /**
     * Averages the four vertices: box (100,20),(120,20),(120,30),(100,30) gives (110,25).
     */
    public static Pair<Double, Double> getCenterPoint(JsonElement object) {

        JsonArray points = (object.getAsJsonObject()).get("boundingPoly").getAsJsonObject().get("vertices").getAsJsonArray();

        Pair<Double, Double> topLeft = getPoint(points.get(0));
        Pair<Double, Double> topRight = getPoint(points.get(1));
        Pair<Double, Double> bottomRight = getPoint(points.get(2));
        Pair<Double, Double> bottomLeft = getPoint(points.get(3));

        double centerX = (topLeft.first + topRight.first + bottomRight.first + bottomLeft.first) / 4;
        double centerY = (topLeft.second + topRight.second + bottomRight.second + bottomLeft.second) / 4;

        return new Pair(centerX, centerY);
    }

    /**
     * Squared perpendicular distance from (px,py) to the unbounded line through (x1,y1) and
     * (x2,y2), written as Ax+By+C=0, so a price far along the same row still scores near 0. Line
     * (0,10)-(100,10) gives A=0, B=-100, C=1000, and point (50,30) gives (-2000)^2/10000 = 400, a
     * distance of 20.
     */
    private static double getDistance(double x1, double y1, double x2, double y2, double px, double py) {
        double A = y2 - y1;
        double B = x1 - x2;
        double C = y1 * (x2 - x1) - x1 * (y2 - y1);

        return Math.pow(A * px + B * py + C, 2.0) / (Math.pow(A, 2.0) + Math.pow(B, 2.0));
    }

    private static boolean isValidMerchant(String merchant) {
        // The text must first pass UIUtil.isValidText and then contain none of the dontWant
        // entries.
        boolean isValidText = UIUtil.isValidText(merchant);
        if (!isValidText) return false;

        for (String dont : dontWant) {
            if (merchant.toLowerCase().contains(dont)) return false;
        }

        return true;
    }

    public static Date parseDate(String line) {
        try {
            // Any parsing exception becomes null, the same result as finding no date.
            return Chrono.ParseDate(line);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A word counts as a number only if, after removing $ and commas, it has a decimal point and
     * parses as a double: "$1,234.50" passes, "12" does not.
     */
    private static boolean isNumber(String text) {
        text = text.replace("$", "");
        text = text.replace(",", "");
        if (!text.contains(".")) return false;

        try {
            Double.parseDouble(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String findCardLastDigits(String text) {
        // Matches "xx", "XX" or "**" followed by four digits and returns those digits, so "**1234"
        // gives "1234"; with no match it returns null.
        Pattern pattern = Pattern.compile("(xx|XX|\\*\\*)[0-9]{4}");
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return matcher.group(0).substring(2, 6);
        } else {
            return null;
        }
    }

    private static final String ANDROID_CERT_HEADER = "X-Android-Cert";
    private static final String ANDROID_PACKAGE_HEADER = "X-Android-Package";

    public static void processOCR(Bitmap bitmap, final OnOCRDone onOCRDone) {
        // doInBackground runs off the main thread and onPostExecute runs on it; ocrString is set
        // in the background and read by every callback path.
        final AsyncTask<Object, Void, BatchAnnotateImagesResponse> mRequest = new AsyncTask<Object, Void, BatchAnnotateImagesResponse>() {

            String ocrString;

            @Override
            protected BatchAnnotateImagesResponse doInBackground(Object... params) {

                try {
                    HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
                    com.google.api.client.json.gson.GsonFactory gsonFactory = com.google.api.client.json.gson.GsonFactory.getDefaultInstance();

                    // FromJNI.googleOCR() is the initializer's key value; the override adds the
                    // package name and signing-certificate headers to each request.
                    VisionRequestInitializer initializer = new VisionRequestInitializer(FromJNI.googleOCR()) {
                        /**
                         * Adds the package name and signing certificate headers to each request.
                         */
                        @Override
                        protected void initializeVisionRequest(VisionRequest<?> visionRequest)
                                throws IOException {
                            super.initializeVisionRequest(visionRequest);
                            String packageName = App.get().getPackageName();
                            visionRequest.getRequestHeaders().set(ANDROID_PACKAGE_HEADER, packageName);

                            // getSignature returns the lowercase hex SHA-1 of the first signing
                            // certificate, or null if it cannot be read.
                            String sig = PackageManagerUtil.getSignature(
                                    App.get().getPackageManager(), packageName);

                            visionRequest.getRequestHeaders().set(ANDROID_CERT_HEADER, sig);
                        }
                    };

                    Vision.Builder builder = new Vision.Builder(httpTransport, gsonFactory, null);
                    builder.setVisionRequestInitializer(initializer);

                    Vision vision = builder.build();

                    BatchAnnotateImagesRequest batchAnnotateImagesRequest =
                            new BatchAnnotateImagesRequest();
                    // Builds one TEXT_DETECTION request per bitmap piece, top piece first, so
                    // response order follows piece order.
                    batchAnnotateImagesRequest.setRequests(new ArrayList<AnnotateImageRequest>() {{
                        List<Bitmap> bitmapList = getCuttedBitmap(bitmap);
                        for (int i = 0; i < bitmapList.size(); i++) {
                            AnnotateImageRequest annotateImageRequest = getAnnotateImageRequest(bitmapList.get(i), i);
                            add(annotateImageRequest);
                        }
                    }});

                    Vision.Images.Annotate annotateRequest =
                            vision.images().annotate(batchAnnotateImagesRequest);
                    // Sends the request body uncompressed.
                    annotateRequest.setDisableGZipContent(true);
                    Log.d(TAG, "created Cloud Vision request object, sending request");

                    BatchAnnotateImagesResponse response = annotateRequest.execute();
                    Log.d(TAG, "created Cloud Vision request object, done");

                    // Only the first response, from the top piece, is kept as text, and it is also
                    // what onPostExecute forwards.
                    ocrString = response.getResponses().get(0).toString();

                    return response;
                } catch (GoogleJsonResponseException e) {
                    Log.d(TAG, "failed to make API request because " + e.getContent());
                } catch (IOException e) {
                    Log.d(TAG, "failed to make API request because of other IOException " +
                            e.getMessage());
                }
                // Reached only after a logged API or I/O failure, and onPostExecute then reports
                // null data.
                return null;
            }

            protected void onPostExecute(BatchAnnotateImagesResponse response) {

                // On this path the callback gets null data and ocrString, which is still null if
                // the request never returned.
                if (response == null || response.getResponses() == null) {
                    onOCRDone.OnDone(null, ocrString);
                    return;
                }

                JsonObject param = new JsonObject();
                param.add("OcrResult", GsonFactory.gson.toJsonTree(response.getResponses().get(0).toString()));
                // The server parser receives the first response's text under the OcrResult key.
                retrofit2.Call<JsonObject> call = RestClient2.restfulService.callOCRParser(param);
                call.enqueue(new retrofit2.Callback<JsonObject>() {
                    @Override
                    public void onResponse(retrofit2.Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                        try {
                            if (response.body() != null && response.body().has("receiptData")) {
                                // receiptData is itself a JSON string, so it is parsed a second
                                // time into a JsonObject.
                                String receiptData = response.body().get("receiptData").getAsString();
                                onOCRDone.OnDone(GsonFactory.gson.fromJson(receiptData, JsonObject.class), ocrString);
                            } else {
                                onOCRDone.OnDone(null, ocrString);
                            }
                        } catch (Exception e) {
                            // Malformed receiptData or any other error here is reported as null
                            // data.
                            onOCRDone.OnDone(null, ocrString);
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                        onOCRDone.OnDone(null, ocrString);
                    }
                });
            }
        };

        // Returns at once, and results arrive later through onOCRDone.
        mRequest.execute();
    }

    private static List<Bitmap> getCuttedBitmap(Bitmap bitmap) {

        List<Bitmap> list = new ArrayList<>();

        int cutAt = 2400;

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        // Bitmaps up to 2400 px tall go as one piece. Taller ones become the top 2400 rows and the
        // rest, so 3000 px gives 2400 and 600. There are never more than two pieces, so the second
        // can itself be taller than 2400.
        if (height <= cutAt) {
            list.add(bitmap);
            return list;
        }

        Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, width, cutAt);
        list.add(bitmap1);

        Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, cutAt, width, bitmap.getHeight() - cutAt);
        list.add(bitmap2);

        return list;
    }

    private static AnnotateImageRequest getAnnotateImageRequest(Bitmap bitmap, int index) {
        AnnotateImageRequest annotateImageRequest = new AnnotateImageRequest();
        Image base64EncodedImage = new Image();
        // Convert the bitmap to a JPEG
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 90 on the 0 to 100 JPEG scale.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
        byte[] imageBytes = byteArrayOutputStream.toByteArray();

        // Base64 encode the JPEG
        base64EncodedImage.encodeContent(imageBytes);
        annotateImageRequest.setImage(base64EncodedImage);

        // add the features we want
        annotateImageRequest.setFeatures(new ArrayList<Feature>() {{
            Feature labelDetection = new Feature();
            labelDetection.setType("TEXT_DETECTION");

            add(labelDetection);
        }});

        return annotateImageRequest;
    }

    /**
     * Converts the first response's text and logo annotations to Gson arrays, the two inputs
     * parseOCRresult takes; a list that is missing or fails to convert stays null.
     */
    private static Pair<JsonArray, JsonArray> convertResponseToString(BatchAnnotateImagesResponse response) {

        JsonArray textCloudService = null;
        JsonArray logoCloudService = null;

        List<EntityAnnotation> textEntity = response.getResponses().get(0).getTextAnnotations();
        List<EntityAnnotation> logoEntity = response.getResponses().get(0).getLogoAnnotations();

        String message = "";
        if (textEntity != null) {
            try {
                textCloudService = GsonFactory.gson.toJsonTree(textEntity).getAsJsonArray();
            } catch (Exception e) {
            }
        } else {
            message += "nothing";
        }

        if (logoEntity != null) {
            try {
                logoCloudService = GsonFactory.gson.toJsonTree(logoEntity).getAsJsonArray();
            } catch (Exception e) {
            }
        }

        return new Pair<>(textCloudService, logoCloudService);
    }

    public static void processOCR(Attachment attachment, final OnOCRDone onOCRDone) {
        // Reads the image from the attachment folder by the attachment's file name; decodeFile
        // returns null if the file cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(FileManager.getAttachmentFolderPath() + File.separator + attachment.getAttachmentName());
        processOCR(bitmap, onOCRDone);
    }


}
