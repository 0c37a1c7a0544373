// Stand-in for the attendance server (stubs/server; the real one can't be had here). It serves what the app posts
// to /presence/api.php: action=reg_device keeps a device and gives it a uniqid; action=scan records a check-in or
// checkout of a registered device at a known location. Devices and scans live in memory; the locations come from
// locations.txt beside this file, one `qr;name` a line. From the project's folder:
//     java stubs/server/AttendanceServer.java [port]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class AttendanceServer {
    private static final Path LOCATIONS = Path.of("stubs/server/locations.txt");

    private final Map<String, String> locations = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, Integer> scans = new HashMap<>();

    private AttendanceServer() throws IOException {
        for (String line : Files.readAllLines(LOCATIONS)) {
            int at = line.indexOf(';');
            if (at > 0) locations.put(line.substring(0, at).trim(), line.substring(at + 1).trim());
        }
    }

    /** Starts the server on the port, 0 for a free one; requests are handled one at a time. */
    public static HttpServer start(int port) throws IOException {
        AttendanceServer attendance = new AttendanceServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/presence/api.php", attendance::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Attendance server at http://localhost:" + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String action = query.getOrDefault("action", "");
        if (!exchange.getRequestMethod().equals("POST") || !(action.equals("reg_device") || action.equals("scan"))) {
            reply(exchange, 404, "{\"status\":0,\"message\":\"no such action\"}");
            return;
        }
        Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        reply(exchange, 200, action.equals("scan") ? scan(fields) : register(fields));
    }

    private String register(Map<String, String> fields) {
        String name = fields.getOrDefault("name", "");
        if (name.isBlank() || fields.getOrDefault("mobile", "").isBlank()) return "{\"status\":0,\"uniqid\":null}";
        String uniqid = UUID.randomUUID().toString().replace("-", "");
        devices.put(uniqid, name);
        System.out.println("device " + uniqid + ": " + name + ", " + fields.get("mobile") + ", id "
                + fields.get("social_id"));
        return "{\"status\":1,\"uniqid\":\"" + uniqid + "\"}";
    }

    private String scan(Map<String, String> fields) {
        String uniqid = fields.getOrDefault("uniqid", "");
        String location = locations.get(fields.getOrDefault("qr", ""));
        if (!devices.containsKey(uniqid)) return "{\"status\":\"0\",\"message\":\"Unknown device, please register\"}";
        if (location == null) return "{\"status\":\"0\",\"message\":\"Unknown QR code\"}";
        int count = scans.merge(uniqid + ";" + fields.get("qr"), 1, Integer::sum);
        String type = count % 2 == 1 ? "checkin" : "checkout";
        System.out.println(type + ": " + devices.get(uniqid) + " (" + fields.get("fiv") + ") at " + location + ", "
                + LocalDateTime.now() + ", " + fields.get("lat") + ", " + fields.get("lon"));
        return "{\"status\":\"1\",\"location_name\":\"" + json(location) + "\",\"type\":\"" + type + "\"}";
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null) return fields;
        for (String pair : encoded.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) fields.put(URLDecoder.decode(pair.substring(0, at), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
