/*
 * Replacement for the maker's cloud backup REST API and its file store, which can't be
 * had here: a small HTTP server (JDK com.sun.net.httpserver) on this machine that keeps users, their
 * files and their quota in memory. It answers the listing (GET .../backup/{user}/app/fotox), the
 * stats (GET .../backup/{user}/app/fotox/stats), the operations (POST .../backup, multipart "upfile"
 * for uploads) and file downloads (GET .../files/{user}_{file}). Tests start it on a free port;
 * pointSettings() (or main) points the app's settings cloud.api.url, cloud.storage.url and
 * cloud.download.url at it.
 */
package cloudbackup;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackupServer {
    static class StoredFile {
        String folder, name, key;
        byte[] data;
    }

    static class User {
        boolean suspended;
        long backupDate;
        final List<StoredFile> files = new ArrayList<>();

        long used() {
            long used = 0;
            for (StoredFile f : files) used += f.data.length;
            return used;
        }
    }

    private final Map<String, User> users = new HashMap<>();
    private final long quota;
    private final HttpServer http;
    private int nextKey;

    /** quota: bytes each user may keep. */
    public BackupServer(long quota) throws IOException {
        this.quota = quota;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/backup", this::backup);
        http.createContext("/files/", this::download);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void pointSettings() {
        System.setProperty("cloud.api.url", baseUrl() + "/backup/");
        System.setProperty("cloud.storage.url", baseUrl() + "/backup");
        System.setProperty("cloud.download.url", baseUrl() + "/files/");
    }

    public void stop() {
        http.stop(0);
    }

    /** The stored bytes of a user's file, or null. */
    public synchronized byte[] file(String userId, String folder, String name) {
        StoredFile f = find(users.get(userId), folder, name);
        return f == null ? null : f.data;
    }

    private static StoredFile find(User user, String folder, String name) {
        if (user != null) {
            for (StoredFile f : user.files) {
                if (f.folder.equals(folder) && f.name.equals(name)) return f;
            }
        }
        return null;
    }

    private synchronized void backup(HttpExchange ex) throws IOException {
        if ("POST".equals(ex.getRequestMethod())) {
            operation(ex);
            return;
        }
        // "", "backup", user, "app", "fotox" [, "stats"]
        String[] path = ex.getRequestURI().getPath().split("/");
        User user = path.length > 2 ? users.get(path[2]) : null;
        if (path.length == 6 && path[5].equals("stats")) {
            reply(ex, user == null ? 204 : 200, user == null ? "" : stats(user));
        } else if (user != null && user.suspended) {
            reply(ex, 403, "account suspended");
        } else if (user == null || user.files.isEmpty()) {
            reply(ex, 204, "");
        } else {
            StringBuilder items = new StringBuilder();
            for (StoredFile f : user.files) {
                if (items.length() > 0) items.append(',');
                items.append("{\"folder\":").append(quote(f.folder)).append(",\"displayname\":").append(quote(f.name))
                        .append(",\"file\":").append(quote(f.key)).append(",\"size\":\"").append(f.data.length).append("\"}");
            }
            reply(ex, 200, "{\"backupdate\":" + user.backupDate + ",\"items\":[" + items + "]}");
        }
    }

    private void operation(HttpExchange ex) throws IOException {
        Headers h = ex.getRequestHeaders();
        String op = String.valueOf(h.getFirst("x-operation"));
        String userId = h.getFirst("x-username");
        String folder = h.getFirst("x-sourcefolder");
        String name = h.getFirst("x-displayname");
        byte[] body = ex.getRequestBody().readAllBytes();
        User user = users.get(userId);
        if (op.equals("opactivateuser") && userId != null && !isEmpty(h.getFirst("x-token"))) {
            if (user == null) users.put(userId, user = new User());
            user.suspended = false;
            reply(ex, 200, "");
            return;
        }
        if (user == null) {
            reply(ex, 400, "unknown user");
            return;
        }
        StoredFile existing = find(user, folder, name);
        switch (op) {
            case "opsuspenduser":
                user.suspended = true;
                break;
            case "opdeleteuser":
                if (isEmpty(h.getFirst("x-authtoken"))) {
                    reply(ex, 400, "no auth token");
                    return;
                }
                users.remove(userId);
                break;
            case "opupload":
                byte[] data = part(body, h.getFirst("Content-Type"), "upfile");
                if (data == null || data.length == 0) {
                    reply(ex, 422, "zero file");
                    return;
                }
                long used = user.used() - (existing == null ? 0 : existing.data.length);
                if (used + data.length > quota) {
                    reply(ex, 413, "quota exceeded");
                    return;
                }
                if (existing == null) {
                    existing = new StoredFile();
                    existing.folder = folder;
                    existing.name = name;
                    existing.key = "f" + (++nextKey);
                    user.files.add(existing);
                }
                existing.data = data;
                user.backupDate = System.currentTimeMillis();
                reply(ex, 200, stats(user));
                return;
            case "opdelete":
                user.files.remove(existing);
                reply(ex, 200, stats(user));
                return;
            case "oprename":
                if (existing == null) {
                    reply(ex, 400, "no such file");
                    return;
                }
                existing.name = h.getFirst("x-newname");
                break;
            case "oprenamefolder":
                for (StoredFile f : user.files) {
                    if (f.folder.equals(folder)) f.folder = h.getFirst("x-destinationfolder");
                }
                break;
            default:
                reply(ex, 400, "unknown operation");
                return;
        }
        reply(ex, 200, "");
    }

    private synchronized void download(HttpExchange ex) throws IOException {
        String wanted = ex.getRequestURI().getPath().substring("/files/".length());
        for (Map.Entry<String, User> e : users.entrySet()) {
            for (StoredFile f : e.getValue().files) {
                if ((e.getKey() + "_" + f.key).equals(wanted)) {
                    ex.sendResponseHeaders(200, f.data.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(f.data);
                    }
                    return;
                }
            }
        }
        // As a bucket without listing rights answers for a missing object.
        reply(ex, 403, "access denied");
    }

    /** The content of the multipart/form-data part with this name, or null. */
    private static byte[] part(byte[] body, String contentType, String partName) {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("name=\"" + partName + "\"");
        int start = header < 0 ? -1 : text.indexOf("\r\n\r\n", header);
        int end = start < 0 ? -1 : text.indexOf(boundary, start);
        return end < 0 ? null : Arrays.copyOfRange(body, start + 4, end);
    }

    private String stats(User user) {
        long used = user.used();
        return "{\"backupdate\":" + user.backupDate + ",\"freespace\":" + (quota - used) + ",\"usedspace\":" + used + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, code == 204 || bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(code == 204 ? new byte[0] : bytes);
        }
    }

    /** Runs the server for a run of the app: prints the settings that point the app at it. */
    public static void main(String[] args) throws IOException {
        BackupServer server = new BackupServer(5L * 1024 * 1024 * 1024);
        System.out.println("-Dcloud.api.url=" + server.baseUrl() + "/backup/ -Dcloud.storage.url=" + server.baseUrl()
                + "/backup -Dcloud.download.url=" + server.baseUrl() + "/files/");
    }
}
