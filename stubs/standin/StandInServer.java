// Stand-in for the OneSDK server (session verification and order numbers) and for the channel's
// update download server (files, resumed with Range); neither can be had here.
// Run it with main(port, folder), or start and stop it in-process.
package standin;

import com.baidu.mgame.onesdk.net.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    private final HttpServer server;

    private StandInServer(int port, File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(Constants.PATH_SESSION_VERIFICATION, exchange -> {
            Map<String, String> form = readForm(exchange);
            String uid = form.get("uid"), token = form.get("token");
            if (isEmpty(uid) || isEmpty(token)) {
                answer(exchange, 1, "uid and token are needed", null);
            } else {
                answer(exchange, 0, "ok", json("uid", uid, "token", token));
            }
        });
        server.createContext(Constants.PATH_GET_ORDER_ID, exchange -> {
            Map<String, String> form = readForm(exchange);
            String orderNo = form.get("orderNo"), appKey = form.get("appKey");
            if (isEmpty(orderNo) || isEmpty(appKey)) {
                answer(exchange, 2, "orderNo and appKey are needed", null);
            } else {
                answer(exchange, 0, "ok", json("orderId", appKey + "_" + orderNo));
            }
        });
        server.createContext("/", exchange -> serveFile(exchange, new File(folder, exchange.getRequestURI().getPath())));
        server.start();
    }

    public static StandInServer start(int port, File folder) throws IOException {
        return new StandInServer(port, folder);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("stand-in server on http://localhost:" + server.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JSONObject json(String... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static void answer(HttpExchange exchange, int code, String msg, JSONObject data) throws IOException {
        JSONObject json = json("msg", msg);
        try {
            json.put("code", code).putOpt("data", data);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    // Range: bytes=N- gets 206 with the rest of the file, N at or past its end gets 416
    private static void serveFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(exchange, 200, content);
            return;
        }
        // A closing position in bytes=N-M is ignored here, so the rest of the file from N always
        // comes back, whereas a standard HTTP range request returns only bytes N through M.
        int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        if (from >= content.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
            send(exchange, 416, new byte[0]);
        } else {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
            send(exchange, 206, Arrays.copyOfRange(content, from, content.length));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
