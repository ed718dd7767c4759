/* Stand-in for the Google Drive v3 REST service on www.googleapis.com (drive/v3 and upload/drive/v3):
   keeps each signed-in user's files in memory for the life of the process. */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

/**
 * Serves part of the Drive v3 files resource from per-user in-memory state under one lock: list,
 * create, get with alt=media, update, generateIds, and multipart, media and resumable uploads.
 * Unlike the real service, it has no delete, copy, export, permissions or sharing endpoints, and
 * any other path or method answers 404 or 405.
 */
public class DriveServer implements HttpHandler {
    static final String FOLDER = "application/vnd.google-apps.folder";
    private static final String FILES = "/drive/v3/files";
    private static final String UPLOAD = "/upload/drive/v3/files";
    private static final String DEFAULT_FILE_FIELDS = "kind,id,name,mimeType";
    private static final String DEFAULT_LIST_FIELDS = "kind,nextPageToken,incompleteSearch,files(kind,id,name,mimeType)";
    private static final char[] ID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

    /** State is shared by every instance, so a router may build a handler per request. */
    private static final Object LOCK = new Object();
    private static final Map<String, UserDrive> DRIVES = new HashMap<>();
    private static final Map<String, Upload> UPLOADS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastTime;

    /** One stored file or folder. */
    static final class Entry {
        String id;
        String name;
        String mimeType;
        String description;
        List<String> parents = new ArrayList<>();
        boolean trashed;
        long createdTime;
        long modifiedTime;
        byte[] content;
    }

    private static final class UserDrive {
        final Map<String, Entry> files = new LinkedHashMap<>();
        final Set<String> reservedIds = new HashSet<>();
        Entry root;
    }

    /** A resumable upload session: the metadata from its start and the bytes received so far. */
    private static final class Upload {
        String email;
        String fileId;
        JsonObject metadata;
        Map<String, String> params;
        String mediaType;
        ByteArrayOutputStream received = new ByteArrayOutputStream();
    }

    private static final class Reply {
        int code = 200;
        byte[] body;
        String contentType = "application/json; charset=UTF-8";
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(JsonObject json) {
            body = json == null ? null : new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        }
    }

    static final class DriveError extends Exception {
        final int code;
        final String reason;
        final String locationType;
        final String location;

        DriveError(int code, String reason, String message, String locationType, String location) {
            super(message);
            this.code = code;
            this.reason = reason;
            this.locationType = locationType;
            this.location = location;
        }

        static DriveError notFound(String fileId) {
            return new DriveError(404, "notFound", "File not found: " + fileId + ".", "parameter", "fileId");
        }

        static DriveError invalid(String parameter, String message) {
            return new DriveError(400, "invalid", message, "parameter", parameter);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = serve(exchange);
        } catch (DriveError e) {
            reply = errorReply(e);
        } catch (RuntimeException e) {
            reply = errorReply(new DriveError(500, "internalError", "Internal Error", null, null));
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        if (reply.body == null || reply.body.length == 0) {
            exchange.sendResponseHeaders(reply.code, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.code, reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private Reply serve(HttpExchange exchange) throws IOException, DriveError {
        String method = exchange.getRequestMethod();
        String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (override != null && method.equals("POST")) {
            method = override.toUpperCase(Locale.ROOT);
        }
        byte[] body = readBody(exchange);
        Map<String, String> params = parseParams(exchange.getRequestURI().getRawQuery());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        // A GET too long for a URL arrives as a POST carrying its parameters as a form.
        if (method.equals("GET") && override != null && contentType != null
                && contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parseParams(new String(body, StandardCharsets.UTF_8)));
        }
        String path = exchange.getRequestURI().getRawPath();

        String email = Tokens.emailOf(bearerToken(exchange));
        if (email == null) {
            Reply reply = errorReply(new DriveError(401, "authError", "Invalid Credentials", "header", "Authorization"));
            reply.headers.put("WWW-Authenticate", "Bearer realm=\"https://accounts.google.com/\"");
            return reply;
        }

        synchronized (LOCK) {
            UserDrive drive = driveOf(email);
            if (path.equals(UPLOAD) || path.startsWith(UPLOAD + "/")) {
                String fileId = path.length() > UPLOAD.length() ? decode(path.substring(UPLOAD.length() + 1)) : null;
                if (params.containsKey("upload_id")) {
                    return uploadChunk(exchange, email, drive, params.get("upload_id"), body);
                }
                if (fileId == null ? !method.equals("POST") : !method.equals("PATCH")) {
                    throw methodNotAllowed();
                }
                return startUpload(exchange, email, drive, fileId, params, contentType, body);
            }
            if (path.equals(FILES)) {
                if (method.equals("GET")) {
                    return new Reply(mask(list(drive, email, params), params.get("fields"), DEFAULT_LIST_FIELDS));
                } else if (method.equals("POST")) {
                    Entry created = create(drive, jsonBody(body), null, null);
                    return new Reply(fileReply(created, params));
                }
                throw methodNotAllowed();
            }
            if (path.equals(FILES + "/generateIds") && method.equals("GET")) {
                return new Reply(mask(generateIds(drive, params), params.get("fields"), null));
            }
            if (path.startsWith(FILES + "/") && path.indexOf('/', FILES.length() + 1) < 0) {
                String fileId = decode(path.substring(FILES.length() + 1));
                if (method.equals("GET")) {
                    Entry file = find(drive, fileId);
                    if ("media".equals(params.get("alt"))) {
                        return download(exchange, file);
                    }
                    return new Reply(fileReply(file, params));
                } else if (method.equals("PATCH")) {
                    return new Reply(fileReply(update(drive, fileId, jsonBody(body), null, params), params));
                }
                // DELETE, which the real service accepts as files.delete, gets 405 here. Paths
                // such as a file's copy or export skip this branch because of their extra slash
                // and end in the 404 below.
                throw methodNotAllowed();
            }
            throw new DriveError(404, "notFound", "Not Found", null, null);
        }
    }

    private static DriveError methodNotAllowed() {
        return new DriveError(405, "httpMethodNotAllowed", "Method Not Allowed", null, null);
    }

    // ---- users and ids ----

    private static UserDrive driveOf(String email) {
        String key = email.toLowerCase(Locale.ROOT);
        UserDrive drive = DRIVES.get(key);
        if (drive == null) {
            drive = new UserDrive();
            Entry root = new Entry();
            root.id = newId();
            root.name = "My Drive";
            root.mimeType = FOLDER;
            root.createdTime = root.modifiedTime = now();
            drive.root = root;
            drive.files.put(root.id, root);
            DRIVES.put(key, drive);
        }
        return drive;
    }

    private static String newId() {
        StringBuilder id = new StringBuilder("1");
        for (int i = 0; i < 32; i++) {
            id.append(ID_CHARS[RANDOM.nextInt(ID_CHARS.length)]);
        }
        return id.toString();
    }

    /** Times never repeat, so every change moves modifiedTime forward. */
    private static long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static Entry find(UserDrive drive, String fileId) throws DriveError {
        Entry file = drive.files.get("root".equals(fileId) ? drive.root.id : fileId);
        if (file == null) {
            throw DriveError.notFound(fileId);
        }
        return file;
    }

    private static JsonObject generateIds(UserDrive drive, Map<String, String> params) throws DriveError {
        int count = intParam(params, "count", 10);
        if (count < 1 || count > 1000) {
            throw DriveError.invalid("count", "Invalid value '" + count + "'. Values must be within the range: [1, 1000]");
        }
        String space = params.getOrDefault("space", "drive");
        // The real service also issues ids for the appDataFolder space, but this stub rejects any
        // space other than drive as invalid.
        if (!space.equals("drive")) {
            throw DriveError.invalid("space", "Invalid Value");
        }
        JsonArray ids = new JsonArray();
        for (int i = 0; i < count; i++) {
            String id = newId();
            drive.reservedIds.add(id);
            ids.add(id);
        }
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#generatedIds");
        result.addProperty("space", space);
        result.add("ids", ids);
        return result;
    }

    // ---- create / update ----

    private static Entry create(UserDrive drive, JsonObject metadata, byte[] content, String mediaType) throws DriveError {
        Entry file = new Entry();
        String id = string(metadata, "id");
        if (id != null) {
            if (drive.files.containsKey(id)) {
                throw new DriveError(409, "duplicate", "A file already exists with the provided ID.", null, null);
            }
            if (!drive.reservedIds.remove(id)) {
                throw new DriveError(400, "fileIdNotUsable", "The provided file ID is not usable.", null, null);
            }
            file.id = id;
        } else {
            file.id = newId();
        }
        file.name = string(metadata, "name") != null ? string(metadata, "name") : "Untitled";
        file.mimeType = string(metadata, "mimeType");
        if (file.mimeType == null) {
            file.mimeType = mediaType != null ? mediaType : URLConnection.guessContentTypeFromName(file.name);
        }
        if (file.mimeType == null) {
            file.mimeType = "application/octet-stream";
        }
        file.description = string(metadata, "description");
        file.trashed = metadata.has("trashed") && metadata.get("trashed").getAsBoolean();
        if (metadata.has("parents") && metadata.get("parents").isJsonArray()) {
            for (JsonElement parent : metadata.getAsJsonArray("parents")) {
                file.parents.add(folderId(drive, parent.getAsString()));
            }
        }
        if (file.parents.isEmpty()) {
            file.parents.add(drive.root.id);
        }
        file.createdTime = time(metadata, "createdTime", now());
        file.modifiedTime = time(metadata, "modifiedTime", file.createdTime);
        // Only folders are left without content. So Google Docs types such as
        // application/vnd.google-apps.document get empty bytes and can be downloaded with
        // alt=media here, whereas the real service answers 403 fileNotDownloadable for them and
        // needs export.
        if (!file.mimeType.equals(FOLDER)) {
            file.content = content != null ? content : new byte[0];
        }
        drive.files.put(file.id, file);
        return file;
    }

    private static Entry update(UserDrive drive, String fileId, JsonObject metadata, byte[] content,
                                Map<String, String> params) throws DriveError {
        Entry file = find(drive, fileId);
        if (metadata.has("parents") || (string(metadata, "id") != null && !string(metadata, "id").equals(file.id))) {
            throw new DriveError(403, "fieldNotWritable",
                    "The resource body includes fields which are not directly writable.", null, null);
        }
        List<String> added = new ArrayList<>();
        for (String parent : splitIds(params.get("addParents"))) {
            added.add(folderId(drive, parent));
        }
        List<String> removed = new ArrayList<>();
        for (String parent : splitIds(params.get("removeParents"))) {
            removed.add("root".equals(parent) ? drive.root.id : parent);
        }
        if (string(metadata, "name") != null) {
            file.name = string(metadata, "name");
        }
        if (string(metadata, "mimeType") != null) {
            file.mimeType = string(metadata, "mimeType");
        }
        if (metadata.has("description")) {
            file.description = string(metadata, "description");
        }
        if (metadata.has("trashed")) {
            file.trashed = metadata.get("trashed").getAsBoolean();
        }
        file.parents.removeAll(removed);
        for (String parent : added) {
            if (!file.parents.contains(parent)) {
                file.parents.add(parent);
            }
        }
        if (content != null && !file.mimeType.equals(FOLDER)) {
            file.content = content;
        }
        file.modifiedTime = time(metadata, "modifiedTime", now());
        return file;
    }

    /** A parent must be a folder of the same user; "root" names the user's My Drive. */
    private static String folderId(UserDrive drive, String id) throws DriveError {
        Entry parent = drive.files.get("root".equals(id) ? drive.root.id : id);
        if (parent == null) {
            throw new DriveError(404, "notFound", "File not found: " + id + ".", "parameter", "parents");
        }
        if (!parent.mimeType.equals(FOLDER)) {
            throw DriveError.invalid("parents", "The parent " + id + " is not a folder.");
        }
        return parent.id;
    }

    private static List<String> splitIds(String value) {
        List<String> ids = new ArrayList<>();
        if (value != null) {
            for (String id : value.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    // ---- list ----

    private static JsonObject list(UserDrive drive, String email, Map<String, String> params) throws DriveError {
        DriveQuery.Condition condition = null;
        String q = params.get("q");
        if (q != null && !q.trim().isEmpty()) {
            try {
                condition = DriveQuery.parse(q);
            } catch (IllegalArgumentException e) {
                throw DriveError.invalid("q", "Invalid Value");
            }
        }
        List<Entry> found = new ArrayList<>();
        for (Entry file : drive.files.values()) {
            if (file != drive.root && (condition == null || condition.test(file, drive.root.id, email))) {
                found.add(file);
            }
        }
        found.sort(order(params.get("orderBy")));

        int pageSize = intParam(params, "pageSize", 100);
        if (pageSize < 1 || pageSize > 1000) {
            throw DriveError.invalid("pageSize", "Invalid value '" + pageSize + "'. Values must be within the range: [1, 1000]");
        }
        int start = 0;
        String pageToken = params.get("pageToken");
        if (pageToken != null && !pageToken.isEmpty()) {
            try {
                start = Integer.parseInt(pageToken.substring(1));
            } catch (RuntimeException e) {
                start = -1;
            }
            if (!pageToken.startsWith("~") || start < 0 || start > found.size()) {
                throw DriveError.invalid("pageToken", "Invalid Value");
            }
        }
        int end = Math.min(found.size(), start + pageSize);
        JsonArray files = new JsonArray();
        for (Entry file : found.subList(start, end)) {
            files.add(toJson(file));
        }
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        if (end < found.size()) {
            result.addProperty("nextPageToken", "~" + end);
        }
        result.addProperty("incompleteSearch", false);
        result.add("files", files);
        return result;
    }

    /** orderBy: comma-separated keys, each optionally followed by desc; ties fall back to creation order. */
    private static Comparator<Entry> order(String orderBy) throws DriveError {
        Comparator<Entry> order = null;
        if (orderBy != null) {
            for (String item : orderBy.split(",")) {
                String[] words = item.trim().split("\\s+");
                if (words[0].isEmpty()) {
                    continue;
                }
                Comparator<Entry> key;
                switch (words[0]) {
                    case "name":
                    // name_natural sorts the same as name here, by the lowercased name, without
                    // the natural ordering of embedded numbers that the real service applies.
                    case "name_natural":
                        key = Comparator.comparing(f -> f.name.toLowerCase(Locale.ROOT));
                        break;
                    case "folder":
                        key = Comparator.comparing(f -> !f.mimeType.equals(FOLDER));
                        break;
                    case "modifiedTime":
                    // All three keys sort by modifiedTime here, because the stub keeps no separate
                    // modified-by-me or viewed times as the real service does.
                    case "modifiedByMeTime":
                    case "recency":
                        key = Comparator.comparingLong(f -> f.modifiedTime);
                        break;
                    case "createdTime":
                        key = Comparator.comparingLong(f -> f.createdTime);
                        break;
                    // Keys the real service accepts, such as starred, quotaBytesUsed,
                    // sharedWithMeTime or viewedByMeTime, reach this branch and give 400 here.
                    default:
                        throw DriveError.invalid("orderBy", "Invalid field selection " + words[0]);
                }
                if (words.length > 1 && words[1].equalsIgnoreCase("desc")) {
                    key = key.reversed();
                } else if (words.length > 1 && !words[1].equalsIgnoreCase("asc") || words.length > 2) {
                    throw DriveError.invalid("orderBy", "Invalid Value");
                }
                order = order == null ? key : order.thenComparing(key);
            }
        }
        Comparator<Entry> byCreation = Comparator.comparingLong(f -> f.createdTime);
        return order == null ? byCreation : order.thenComparing(byCreation);
    }

    // ---- media ----

    private static Reply startUpload(HttpExchange exchange, String email, UserDrive drive, String fileId,
                                     Map<String, String> params, String contentType, byte[] body)
            throws DriveError {
        String uploadType = params.get("uploadType");
        if ("multipart".equals(uploadType)) {
            List<byte[][]> parts = multipart(contentType, body);
            if (parts.size() != 2) {
                throw new DriveError(400, "badContent", "Multipart body must have metadata and media parts.", null, null);
            }
            JsonObject metadata = jsonBody(parts.get(0)[1]);
            String mediaType = partType(parts.get(1)[0]);
            byte[] content = parts.get(1)[1];
            return new Reply(fileReply(store(drive, fileId, metadata, content, mediaType, params), params));
        } else if ("media".equals(uploadType)) {
            return new Reply(fileReply(store(drive, fileId, new JsonObject(), body, mediaType(contentType), params), params));
        } else if ("resumable".equals(uploadType)) {
            if (fileId != null) {
                find(drive, fileId);
            }
            Upload upload = new Upload();
            upload.email = email;
            upload.fileId = fileId;
            upload.metadata = jsonBody(body);
            upload.params = params;
            upload.mediaType = mediaType(exchange.getRequestHeaders().getFirst("X-Upload-Content-Type"));
            String uploadId = newId();
            UPLOADS.put(uploadId, upload);
            String host = exchange.getRequestHeaders().getFirst("Host");
            String scheme = exchange instanceof HttpsExchange ? "https" : "http";
            Reply reply = new Reply(null);
            reply.headers.put("Location", scheme + "://" + host + exchange.getRequestURI().getRawPath()
                    + "?uploadType=resumable&upload_id=" + uploadId);
            return reply;
        }
        throw DriveError.invalid("uploadType", "Invalid Value");
    }

    /**
     * One PUT of a resumable upload. Content-Range is "bytes a-b/total", "bytes a-b/*" or
     * "bytes *&#47;total"; until the total has arrived the answer is 308 with the range held so far.
     */
    private static Reply uploadChunk(HttpExchange exchange, String email, UserDrive drive, String uploadId, byte[] body)
            throws DriveError {
        Upload upload = UPLOADS.get(uploadId);
        if (upload == null || !upload.email.equals(email)) {
            throw new DriveError(404, "notFound", "No such upload session.", null, null);
        }
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        long total = -1;
        long first = upload.received.size();
        if (range != null && range.startsWith("bytes ")) {
            String spec = range.substring(6).trim();
            int slash = spec.indexOf('/');
            String span = slash < 0 ? spec : spec.substring(0, slash);
            String size = slash < 0 ? "*" : spec.substring(slash + 1);
            try {
                if (!size.equals("*")) {
                    total = Long.parseLong(size);
                }
                if (!span.equals("*")) {
                    first = Long.parseLong(span.substring(0, span.indexOf('-')));
                }
            } catch (RuntimeException e) {
                throw new DriveError(400, "badRequest", "Invalid Content-Range header.", "header", "Content-Range");
            }
        } else {
            total = first + body.length;
        }
        if (first > upload.received.size()) {
            throw new DriveError(400, "badRequest", "Content-Range starts past the bytes received.", "header", "Content-Range");
        }
        int skip = (int) Math.min(body.length, upload.received.size() - first);
        upload.received.write(body, skip, body.length - skip);

        if (total >= 0 && upload.received.size() >= total) {
            UPLOADS.remove(uploadId);
            byte[] content = Arrays.copyOf(upload.received.toByteArray(), (int) total);
            return new Reply(fileReply(store(drive, upload.fileId, upload.metadata, content, upload.mediaType, upload.params),
                    upload.params));
        }
        Reply reply = new Reply(null);
        reply.code = 308;
        if (upload.received.size() > 0) {
            reply.headers.put("Range", "bytes=0-" + (upload.received.size() - 1));
        }
        return reply;
    }

    private static Entry store(UserDrive drive, String fileId, JsonObject metadata, byte[] content, String mediaType,
                               Map<String, String> params) throws DriveError {
        return fileId == null ? create(drive, metadata, content, mediaType) : update(drive, fileId, metadata, content, params);
    }

    /** alt=media: the whole content, or the requested byte range as 206. */
    private static Reply download(HttpExchange exchange, Entry file) throws DriveError {
        if (file.content == null) {
            throw new DriveError(403, "fileNotDownloadable",
                    "Only files with binary content can be downloaded.", "parameter", "alt");
        }
        Reply reply = new Reply(null);
        reply.contentType = file.mimeType;
        reply.body = file.content;
        String range = exchange.getRequestHeaders().getFirst("Range");
        int length = file.content.length;
        if (range != null && range.startsWith("bytes=") && length > 0) {
            try {
                String[] span = range.substring(6).split("-", -1);
                long first = Long.parseLong(span[0].trim());
                long last = span[1].trim().isEmpty() ? length - 1 : Math.min(length - 1, Long.parseLong(span[1].trim()));
                if (first >= length || first > last) {
                    reply.code = 416;
                    reply.body = null;
                    reply.headers.put("Content-Range", "bytes */" + length);
                    return reply;
                }
                reply.code = 206;
                reply.body = Arrays.copyOfRange(file.content, (int) first, (int) last + 1);
                reply.headers.put("Content-Range", "bytes " + first + "-" + last + "/" + length);
            } catch (RuntimeException e) {
                // An unreadable Range is ignored and the whole content sent.
            }
        }
        return reply;
    }

    // ---- JSON ----

    private static JsonObject fileReply(Entry file, Map<String, String> params) {
        return mask(toJson(file), params.get("fields"), DEFAULT_FILE_FIELDS);
    }

    private static JsonObject toJson(Entry file) {
        JsonObject json = new JsonObject();
        json.addProperty("kind", "drive#file");
        json.addProperty("id", file.id);
        json.addProperty("name", file.name);
        json.addProperty("mimeType", file.mimeType);
        if (file.description != null) {
            json.addProperty("description", file.description);
        }
        if (!file.parents.isEmpty()) {
            JsonArray parents = new JsonArray();
            for (String parent : file.parents) {
                parents.add(parent);
            }
            json.add("parents", parents);
        }
        json.addProperty("trashed", file.trashed);
        // starred is always false and ownedByMe always true. A starred value sent in create or
        // update metadata is ignored, and files are never shared, unlike on the real service.
        json.addProperty("starred", false);
        json.addProperty("createdTime", formatTime(file.createdTime));
        json.addProperty("modifiedTime", formatTime(file.modifiedTime));
        json.addProperty("ownedByMe", true);
        if (file.content != null) {
            // Google's JSON gives 64-bit numbers as strings.
            json.addProperty("size", String.valueOf(file.content.length));
            json.addProperty("md5Checksum", md5(file.content));
            json.addProperty("webContentLink", "https://drive.google.com/uc?id=" + file.id + "&export=download");
        }
        return json;
    }

    /**
     * Partial response: keeps only the fields named, e.g. "nextPageToken, files(id, name)"; "a/b" is
     * a(b) and "*" keeps everything at its level.
     */
    static JsonObject mask(JsonObject json, String fields, String defaultFields) {
        if (fields == null || fields.trim().isEmpty()) {
            fields = defaultFields;
        }
        if (fields == null) {
            return json;
        }
        int[] at = {0};
        Map<String, Object> selection = parseMask(fields, at);
        return applyMask(json, selection);
    }

    private static Map<String, Object> parseMask(String fields, int[] at) {
        Map<String, Object> selection = new LinkedHashMap<>();
        while (at[0] < fields.length()) {
            char c = fields.charAt(at[0]);
            if (c == ')') {
                at[0]++;
                break;
            }
            if (c == ',' || Character.isWhitespace(c)) {
                at[0]++;
                continue;
            }
            int start = at[0];
            while (at[0] < fields.length() && ",()".indexOf(fields.charAt(at[0])) < 0) {
                at[0]++;
            }
            String path = fields.substring(start, at[0]).trim();
            Map<String, Object> sub = null;
            if (at[0] < fields.length() && fields.charAt(at[0]) == '(') {
                at[0]++;
                sub = parseMask(fields, at);
            }
            String[] names = path.split("/");
            for (int i = names.length - 1; i > 0; i--) {
                Map<String, Object> wrap = new LinkedHashMap<>();
                wrap.put(names[i].trim(), sub);
                sub = wrap;
            }
            String name = names[0].trim();
            Object old = selection.get(name);
            if (old instanceof Map && sub != null) {
                @SuppressWarnings("unchecked")
                Map<String, Object> merged = (Map<String, Object>) old;
                merged.putAll(sub);
            } else if (!selection.containsKey(name) || sub == null) {
                selection.put(name, sub);
            }
        }
        return selection;
    }

    @SuppressWarnings("unchecked")
    private static JsonObject applyMask(JsonObject json, Map<String, Object> selection) {
        if (selection.containsKey("*")) {
            return json;
        }
        JsonObject result = new JsonObject();
        for (Map.Entry<String, Object> field : selection.entrySet()) {
            JsonElement value = json.get(field.getKey());
            // A requested name that matches nothing is dropped without error. A misspelt field
            // therefore gets no 400 invalid field selection, as it would from the real service.
            if (value == null) {
                continue;
            }
            Map<String, Object> sub = (Map<String, Object>) field.getValue();
            if (sub != null && value.isJsonArray()) {
                JsonArray items = new JsonArray();
                for (JsonElement item : value.getAsJsonArray()) {
                    items.add(item.isJsonObject() ? applyMask(item.getAsJsonObject(), sub) : item);
                }
                value = items;
            } else if (sub != null && value.isJsonObject()) {
                value = applyMask(value.getAsJsonObject(), sub);
            }
            result.add(field.getKey(), value);
        }
        return result;
    }

    private static Reply errorReply(DriveError e) {
        JsonObject detail = new JsonObject();
        detail.addProperty("domain", "global");
        detail.addProperty("reason", e.reason);
        detail.addProperty("message", e.getMessage());
        if (e.locationType != null) {
            detail.addProperty("locationType", e.locationType);
            detail.addProperty("location", e.location);
        }
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.add("errors", errors);
        error.addProperty("code", e.code);
        error.addProperty("message", e.getMessage());
        JsonObject json = new JsonObject();
        json.add("error", error);
        Reply reply = new Reply(json);
        reply.code = e.code;
        return reply;
    }

    private static JsonObject jsonBody(byte[] body) throws DriveError {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement json = new JsonParser().parse(text);
            if (json.isJsonObject()) {
                return json.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // reported below
        }
        throw new DriveError(400, "parseError", "Parse Error", null, null);
    }

    private static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static long time(JsonObject json, String name, long otherwise) throws DriveError {
        String value = string(json, name);
        if (value == null) {
            return otherwise;
        }
        try {
            return OffsetDateTime.parse(value).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            throw new DriveError(400, "invalid", "Invalid value for: " + name, null, null);
        }
    }

    private static String formatTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String md5(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP helpers ----

    private static String bearerToken(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        return authorization.substring(7).trim();
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseParams(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int intParam(Map<String, String> params, String name, int otherwise) throws DriveError {
        String value = params.get(name);
        if (value == null) {
            return otherwise;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw DriveError.invalid(name, "Invalid value '" + value + "'");
        }
    }

    private static String mediaType(String contentType) {
        if (contentType == null || contentType.trim().isEmpty()) {
            return null;
        }
        return contentType.split(";")[0].trim();
    }

    /** Each part as {header bytes, body bytes}, split on the boundary named in the Content-Type. */
    private static List<byte[][]> multipart(String contentType, byte[] body) throws DriveError {
        String boundary = null;
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                param = param.trim();
                if (param.startsWith("boundary=")) {
                    boundary = param.substring(9).replace("\"", "");
                }
            }
        }
        if (boundary == null) {
            throw new DriveError(400, "badContent", "Missing multipart boundary.", null, null);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<byte[][]> parts = new ArrayList<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            // The part runs from after the delimiter's CRLF to before the next delimiter's CRLF.
            int from = skipNewline(body, start);
            int to = next;
            if (to >= 2 && body[to - 2] == '\r' && body[to - 1] == '\n') {
                to -= 2;
            } else if (to >= 1 && body[to - 1] == '\n') {
                to -= 1;
            }
            byte[] part = Arrays.copyOfRange(body, from, Math.max(from, to));
            int split = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            int gap = 4;
            if (split < 0 && part.length >= 2 && part[0] == '\r' && part[1] == '\n') {
                split = 0;
                gap = 2;
            }
            if (split < 0) {
                throw new DriveError(400, "badContent", "Malformed multipart body.", null, null);
            }
            parts.add(new byte[][]{Arrays.copyOfRange(part, 0, split), Arrays.copyOfRange(part, split + gap, part.length)});
            at = next;
        }
        return parts;
    }

    private static int skipNewline(byte[] body, int at) {
        if (at + 1 < body.length && body[at] == '\r' && body[at + 1] == '\n') {
            return at + 2;
        }
        return at < body.length && body[at] == '\n' ? at + 1 : at;
    }

    private static String partType(byte[] headers) {
        for (String line : new String(headers, StandardCharsets.ISO_8859_1).split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Type")) {
                return mediaType(line.substring(colon + 1));
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
