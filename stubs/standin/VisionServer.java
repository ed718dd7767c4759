/* Stand-in for Google Cloud Vision v1 images:annotate on vision.googleapis.com: reads the text of each
   image sent for TEXT_DETECTION with the local tesseract and answers it as textAnnotations. */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class VisionServer implements HttpHandler {
    /** The setting that holds the OCR api key, the same one the stand-in native-lib hands the app. */
    static final String KEY_PROPERTY = "standin.googleOCR";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonObject reply;
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> params = DriveServer.parseParams(exchange.getRequestURI().getRawQuery());
            // Only the key query parameter is read. The public Vision API also accepts an API key
            // in the X-Goog-Api-Key header, or an OAuth bearer token, and this stub answers both
            // of those with 403.
            String key = params.get("key");
            String expected = System.getProperty(KEY_PROPERTY);
            if (!path.equals("/v1/images:annotate")) {
                code = 404;
                reply = error(404, "NOT_FOUND", "notFound", "Requested entity was not found.");
            } else if (!exchange.getRequestMethod().equals("POST")) {
                code = 405;
                reply = error(405, "UNIMPLEMENTED", "httpMethodNotAllowed", "Method Not Allowed");
            } else if (key == null || key.isEmpty()) {
                code = 403;
                reply = error(403, "PERMISSION_DENIED", "forbidden", "The request is missing a valid API key.");
            } else if (expected == null || !expected.equals(key)) {
                code = 400;
                reply = error(400, "INVALID_ARGUMENT", "badRequest", "API key not valid. Please pass a valid API key.");
            } else {
                reply = annotate(DriveServer.readBody(exchange));
            }
        } catch (RuntimeException e) {
            // Gson's parse and cast failures for a body that is not the request's JSON shape.
            code = 400;
            reply = error(400, "INVALID_ARGUMENT", "badRequest", "Invalid JSON payload received.");
        }
        byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    private static JsonObject annotate(byte[] body) throws IOException {
        JsonObject request = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray responses = new JsonArray();
        JsonArray requests = request.getAsJsonArray("requests");
        if (requests != null) {
            for (JsonElement item : requests) {
                responses.add(annotateOne(item.getAsJsonObject()));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("responses", responses);
        return reply;
    }

    private static JsonObject annotateOne(JsonObject request) throws IOException {
        boolean wantsText = false;
        JsonArray features = request.getAsJsonArray("features");
        if (features != null) {
            for (JsonElement feature : features) {
                JsonElement type = feature.getAsJsonObject().get("type");
                if (type != null && (type.getAsString().equals("TEXT_DETECTION")
                        || type.getAsString().equals("DOCUMENT_TEXT_DETECTION"))) {
                    wantsText = true;
                }
            }
        }
        JsonObject response = new JsonObject();
        // Features other than the two text ones get an empty response here. The public API answers
        // them, for example LABEL_DETECTION with labelAnnotations.
        if (!wantsText) {
            return response;
        }
        byte[] bytes;
        try {
            // Only inline content is read. An image given by image.source as a URI fails here as
            // bad image data, while the public API fetches it.
            JsonObject image = request.getAsJsonObject("image");
            // The client sends URL-safe base64 without padding; plain base64 is read as well.
            String content = image.get("content").getAsString().replaceAll("\\s", "")
                    .replace('-', '+').replace('_', '/').replace("=", "");
            bytes = Base64.getDecoder().decode(content + "===".substring(0, (4 - content.length() % 4) % 4));
        } catch (RuntimeException e) {
            response.add("error", imageError("Bad image data."));
            return response;
        }
        List<String[]> words = recognize(bytes);
        if (words == null) {
            response.add("error", imageError("Bad image data."));
            return response;
        }
        if (words.isEmpty()) {
            return response;
        }

        // tesseract's tsv words: level page block par line word left top width height conf text
        StringBuilder text = new StringBuilder();
        String lineKey = null;
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = 0, maxY = 0;
        JsonArray annotations = new JsonArray();
        annotations.add(new JsonObject());
        for (String[] word : words) {
            String key = word[1] + "/" + word[2] + "/" + word[3] + "/" + word[4];
            if (lineKey != null) {
                text.append(key.equals(lineKey) ? " " : "\n");
            }
            lineKey = key;
            text.append(word[11]);
            int left = Integer.parseInt(word[6]);
            int top = Integer.parseInt(word[7]);
            int right = left + Integer.parseInt(word[8]);
            int bottom = top + Integer.parseInt(word[9]);
            minX = Math.min(minX, left);
            minY = Math.min(minY, top);
            maxX = Math.max(maxX, right);
            maxY = Math.max(maxY, bottom);
            JsonObject annotation = new JsonObject();
            annotation.addProperty("description", word[11]);
            annotation.add("boundingPoly", box(left, top, right, bottom));
            annotations.add(annotation);
        }
        text.append('\n');
        JsonObject full = annotations.get(0).getAsJsonObject();
        // The locale is fixed to "en" here, whereas the public API reports the language it
        // detects.
        full.addProperty("locale", "en");
        full.addProperty("description", text.toString());
        full.add("boundingPoly", box(minX, minY, maxX, maxY));
        response.add("textAnnotations", annotations);
        JsonObject fullText = new JsonObject();
        fullText.addProperty("text", text.toString());
        // This fullTextAnnotation carries only text, without the pages, blocks, paragraphs and
        // words that the public API includes.
        response.add("fullTextAnnotation", fullText);
        return response;
    }

    /** Runs tesseract on the image; null when it cannot read the image. */
    private static List<String[]> recognize(byte[] image) throws IOException {
        Path file = Files.createTempFile("vision", ".img");
        try {
            Files.write(file, image);
            ProcessBuilder tesseract = new ProcessBuilder("tesseract", file.toString(), "stdout", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD);
            // One thread: tesseract's OpenMP threads spin and take minutes on a busy machine.
            tesseract.environment().put("OMP_THREAD_LIMIT", "1");
            Process process = tesseract.start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            if (!process.waitFor(120, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return null;
            }
            if (process.exitValue() != 0) {
                return null;
            }
            List<String[]> words = new ArrayList<>();
            for (String line : out.toString("UTF-8").split("\n")) {
                String[] columns = line.split("\t", -1);
                if (columns.length == 12 && columns[0].equals("5") && !columns[11].trim().isEmpty()) {
                    columns[11] = columns[11].trim();
                    words.add(columns);
                }
            }
            return words;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            Files.deleteIfExists(file);
        }
    }

    private static JsonObject box(int left, int top, int right, int bottom) {
        JsonArray vertices = new JsonArray();
        int[][] corners = {{left, top}, {right, top}, {right, bottom}, {left, bottom}};
        for (int[] corner : corners) {
            JsonObject vertex = new JsonObject();
            vertex.addProperty("x", corner[0]);
            vertex.addProperty("y", corner[1]);
            vertices.add(vertex);
        }
        JsonObject poly = new JsonObject();
        poly.add("vertices", vertices);
        return poly;
    }

    private static JsonObject imageError(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", 3);
        error.addProperty("message", message);
        return error;
    }

    private static JsonObject error(int code, String status, String reason, String message) {
        JsonObject detail = new JsonObject();
        detail.addProperty("message", message);
        detail.addProperty("domain", "global");
        detail.addProperty("reason", reason);
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.add("errors", errors);
        error.addProperty("status", status);
        JsonObject json = new JsonObject();
        json.add("error", error);
        return json;
    }
}
