/* Stand-in for the SDK's own server (not the real one): a small HTTP server on loopback that reads
 * each form post and answers a JSON array of {cmd, code, message, data}: 1101 verifies a login's
 * token, 1102 tells whether an order is paid, 1103 whether the channel is switched to XiWan. */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkServer implements HttpHandler {
    /** Set by tests and the example: switched to XiWan, the tokens it rejects, the orders paid. */
    public volatile boolean switched;
    public final Set<String> rejectedTokens = ConcurrentHashMap.newKeySet();
    public final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    /** Every request it read, as its form params. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    private final Set<String> users = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    /** Serves the SDK server address of the plugin's settings, e.g. http://127.0.0.1:28431/usdk. */
    public SdkServer(String url) throws IOException {
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        requests.add(Collections.unmodifiableMap(params));
        JSONObject reply = new JSONObject();
        try {
            reply.put("cmd", Integer.parseInt(params.get("cmd"))).put("code", 0).put("message", "unknown cmd");
            answer(params, reply);
        } catch (Exception e) {
            reply = new JSONObject(Map.of("cmd", 0, "code", 0, "message", "bad request: " + e));
        }
        byte[] out = new JSONArray().put(reply).toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private void answer(Map<String, String> params, JSONObject reply) throws Exception {
        switch (reply.getInt("cmd")) {
            case 1101:
                JSONObject info = new JSONObject(params.get("infojson"));
                String key = info.getString("uniquekey");
                String token = info.optString("accessToken");
                if (token.isEmpty() || rejectedTokens.contains(token)) {
                    reply.put("message", "登录已失效，请重新登录");
                    return;
                }
                String userId = "u_" + key;
                JSONObject userinfo = new JSONObject().put("uid", userId).put("token", token);
                reply.put("code", 1).put("message", "ok").put("data", new JSONObject()
                        .put("userid", userId)
                        .put("isnew", users.add(key) ? 1 : 0)
                        .put("ext", new JSONObject().put("userinfo", userinfo).toString()));
                break;
            case 1102:
                boolean paid = paidOrders.contains(params.get("orderid"));
                reply.put("code", paid ? 1 : 0).put("message", paid ? "已到账" : "未到账");
                break;
            case 1103:
                reply.put("code", 1).put("message", "ok").put("data", new JSONObject().put("state", switched ? 1 : 0));
                break;
            default:
                break;
        }
    }
}
