package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Push server stand-in (an ad service): http://push.example/index.php/PianoApp/getappInfo?aid=N
 * answers the client's JSON object, getapp?aid=N its apps as a JSON array, both read from
 * stubs/data/push/client-N.json. The nested classes serve the images under http://files.example/
 * and receive the BabyApi.sendInfo posts and the uploads.
 */
public class PushServer implements HttpHandler {

    private static final String PATH = "/index.php/PianoApp/";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String aid = StubServers.params(exchange.getRequestURI().getRawQuery()).get("aid");
        File file = new File(StubServers.DATA, "push/client-" + aid + ".json");
        if (!path.startsWith(PATH) || !file.isFile()) {
            StubServers.reply(exchange, 404, "text/plain", "unknown client " + aid);
            return;
        }
        JsonObject client = StubServers.readJson(file);
        String command = path.substring(PATH.length());
        if (command.equals("getapp")) {
            StubServers.reply(exchange, 200, "application/json", client.get("apps").toString());
        } else if (command.equals("getappInfo")) {
            client.remove("apps");
            StubServers.reply(exchange, 200, "application/json", client.toString());
        } else {
            StubServers.reply(exchange, 404, "text/plain", "unknown command " + command);
        }
    }

    /** http://files.example/PATH: the file stubs/data/files/PATH. */
    public static class Files implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            File root = new File(StubServers.DATA, "files");
            File file = new File(root, exchange.getRequestURI().getPath());
            if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                StubServers.reply(exchange, 404, "text/plain", "not found");
                return;
            }
            StubServers.reply(exchange, 200, file.getName().endsWith(".png") ? "image/png" : "application/octet-stream",
                    java.nio.file.Files.readAllBytes(file.toPath()));
        }
    }

    /** Keeps each body posted to http://api.example/ under its path and answers how many it holds. */
    public static class InfoReceiver implements HttpHandler {
        public static final List<String[]> POSTS = Collections.synchronizedList(new ArrayList<String[]>());

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (!exchange.getRequestMethod().equals("POST")) {
                StubServers.reply(exchange, 405, "text/plain", "POST only");
                return;
            }
            String body = new String(StubServers.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            POSTS.add(new String[] { exchange.getRequestURI().getPath(), body });
            StubServers.reply(exchange, 200, "application/json", "{\"status\":0,\"received\":" + POSTS.size() + "}");
        }
    }

    /** Keeps the files of a multipart/form-data upload under their file names. */
    public static class UploadReceiver implements HttpHandler {
        public static final Map<String, byte[]> FILES = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
        private static final Pattern BOUNDARY = Pattern.compile("boundary=(.+)$");
        private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
            if (!exchange.getRequestMethod().equals("POST") || !boundary.find()) {
                StubServers.reply(exchange, 400, "text/plain", "multipart POST expected");
                return;
            }
            byte[] body = StubServers.readAll(exchange.getRequestBody());
            byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int count = 0;
            for (int start = indexOf(body, delimiter, 0); start >= 0; ) {
                int next = indexOf(body, delimiter, start + delimiter.length);
                if (next < 0)
                    break;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String headers = new String(body, start, Math.max(0, headersEnd - start), StandardCharsets.UTF_8);
                Matcher name = FILE_NAME.matcher(headers);
                if (headersEnd >= 0 && headersEnd < next && name.find()) {
                    // The part's content ends with the CRLF before the next delimiter.
                    FILES.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
                    count++;
                }
                start = next;
            }
            StubServers.reply(exchange, count > 0 ? 200 : 400, "text/plain", "received " + count);
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++)
                    if (data[i + j] != pattern[j])
                        continue outer;
                return i;
            }
            return -1;
        }
    }
}
