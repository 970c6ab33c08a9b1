// STAND-IN for the maker's recharge server, which can't be had here. It takes what the app posts to
// recharge_service.php (a multipart form whose field "data" holds a JSON array of recharge records),
// keeps each record in memory by its id, and answers {"result": [{"id": "<id>"}, ...]} for the
// records it kept. JDK only; start it with: java stubs/server/com/bratavia/wateratmrechargenfc/stubs/RechargeServer.java [port]
package com.bratavia.wateratmrechargenfc.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RechargeServer {

    private static final Pattern ID = Pattern.compile("[{,]\\s*\"id\"\\s*:\\s*\"?(-?\\d+)");

    private final HttpServer server;
    /** The records received, each the JSON object the app sent, by id. */
    public final Map<String, String> records = new LinkedHashMap<>();

    public RechargeServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/recharge_service.php", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String data = field(body, type == null ? "" : type, "data");
        StringBuilder answer = new StringBuilder("{\"result\":[");
        int status = 400;
        if (data != null) {
            status = 200;
            List<String> kept = new ArrayList<>();
            for (String record : objects(data)) {
                Matcher id = ID.matcher(record);
                if (id.find()) {
                    String key = id.group(1);
                    synchronized (records) {
                        records.put(key, record);
                    }
                    kept.add("{\"id\":\"" + key + "\"}");
                }
            }
            answer.append(String.join(",", kept));
            System.out.println("Recharge server: kept " + kept.size() + " records");
        }
        byte[] out = answer.append("]}").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The value of a multipart/form-data field, or null. */
    static String field(String body, String contentType, String name) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        for (String part : body.split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd > 0 && part.substring(0, headersEnd).contains("name=\"" + name + "\"")) {
                String value = part.substring(headersEnd + 4);
                return value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
            }
        }
        return null;
    }

    /** The objects of a JSON array, each as its own text. */
    static List<String> objects(String array) {
        List<String> objects = new ArrayList<>();
        int depth = 0;
        int start = -1;
        boolean inString = false;
        for (int i = 0; i < array.length(); i++) {
            char c = array.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' && depth++ == 0) {
                start = i;
            } else if (c == '}' && --depth == 0) {
                objects.add(array.substring(start, i + 1));
            }
        }
        return objects;
    }

    public static void main(String[] args) throws IOException {
        RechargeServer server = new RechargeServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Recharge server stand-in on http://127.0.0.1:" + server.port()
                + "/ (start the app with -Drecharge.server=http://127.0.0.1:" + server.port() + "/)");
    }
}
