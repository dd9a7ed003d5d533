/*
 * One handler serves every path: it reads the whole body, passes it to answer and always replies
 * HTTP 200 with the JSON envelope, so failures show only in code. answer is synchronized and keeps
 * all state in memory. ucuid gives each new otherToken the next user id from 10000 up, reuses the
 * id for a known otherToken, and issues a fresh token on every call. createorder, setarea and
 * online need a token issued by ucuid, and online adds timeSlot seconds to the user's running
 * total. Any parse error, such as a non-JSON body or a non-numeric timeSlot, becomes code 1001,
 * and an unknown path gives code 404 inside the envelope. The order's sign is the MD5 hex of the
 * order_info JSON text before sign is added. start must run before stop.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the SDK's server (a game's server): HTTP on 127.0.0.1 on a free port, answering
 * each POST of JSON with {"code", "msg", "data"} computed from the request. Code "0" is success,
 * "1001" a missing field, "1002" a bad money value, "1003" an unknown token.
 */
public class SdkServer {

    private final int latestVersionCode;
    private final String latestVersionName;
    private final String maintainNotice;
    private final int kidLimitSeconds;
    private HttpServer server;

    private final Map<String, String> userByOtherToken = new HashMap<String, String>();
    private final Map<String, String> userByToken = new HashMap<String, String>();
    private final Map<String, Integer> onlineByUser = new HashMap<String, Integer>();
    /** Every request, in order, as {path, body}. */
    public final List<String[]> requests = new ArrayList<String[]>();

    /**
     * @param maintainNotice JSON text of the maintenance notice that init returns, or null
     * @param kidLimitSeconds online time past which a kid's addictionStatus becomes "1"
     */
    public SdkServer(int latestVersionCode, String latestVersionName, String maintainNotice, int kidLimitSeconds) {
        this.latestVersionCode = latestVersionCode;
        this.latestVersionName = latestVersionName;
        this.maintainNotice = maintainNotice;
        this.kidLimitSeconds = kidLimitSeconds;
    }

    /**
     * Starts listening and returns the address to give as the SDK domain.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] reply = answer(exchange.getRequestURI().getPath(), read(exchange.getRequestBody()))
                        .toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    synchronized JSONObject answer(String path, String body) {
        requests.add(new String[] {path, body});
        try {
            JSONObject req = new JSONObject(body);
            JSONObject data = new JSONObject();
            String userId = userByToken.get(req.optString("token"));
            switch (path) {
                case "/sdk/channel/ucuid": {
                    String otherToken = req.optString("otherToken");
                    if (req.optString("gameId").isEmpty() || otherToken.isEmpty()) {
                        return reply("1001", "gameId and otherToken are required", null);
                    }
                    userId = userByOtherToken.get(otherToken);
                    if (userId == null) {
                        userId = String.valueOf(10000 + userByOtherToken.size());
                        userByOtherToken.put(otherToken, userId);
                    }
                    String token = UUID.randomUUID().toString();
                    userByToken.put(token, userId);
                    return reply("0", "", data.put("userId", userId).put("token", token));
                }
                case "/sdk/channel/createorder": {
                    if (userId == null) {
                        return reply("1003", "invalid token", null);
                    }
                    double money;
                    try {
                        money = Double.parseDouble(req.optString("money"));
                    } catch (NumberFormatException e) {
                        money = 0;
                    }
                    if (!(money > 0)) {
                        return reply("1002", "money must be positive", null);
                    }
                    String orderId = UUID.randomUUID().toString().replace("-", "");
                    JSONObject info = new JSONObject().put("accountId", userId).put("amount", req.optString("money"))
                            .put("callbackInfo", req.optString("extInfo")).put("cpOrderId", orderId)
                            .put("notifyUrl", req.optString("gameNotifyUrl")).put("signType", "MD5");
                    info.put("sign", md5(info.toString()));
                    data.put("order_info", info);
                    data.put("order_data", new JSONObject().put("orderId", orderId).put("gameOrderId", req.optString("gameOrderId")));
                    return reply("0", "", data);
                }
                case "/sdk/channel/setarea":
                    if (userId == null) {
                        return reply("1003", "invalid token", null);
                    }
                    return reply("0", "", data.put("roleId", req.optString("roleId")));
                case "/sdk/acc/online": {
                    if (userId == null) {
                        return reply("1003", "invalid token", null);
                    }
                    Integer before = onlineByUser.get(userId);
                    int online = (before == null ? 0 : before) + Integer.parseInt(req.optString("timeSlot", "0"));
                    onlineByUser.put(userId, online);
                    boolean addicted = "1".equals(req.optString("isKid")) && online > kidLimitSeconds;
                    return reply("0", "", data.put("onlineTime", "" + online).put("curfewStauts", "0").put("curfewMsg", "")
                            .put("addictionStatus", addicted ? "1" : "0")
                            .put("addictionMsg", addicted ? "今日游戏时间已用完" : ""));
                }
                case "/sdk/basic/gversion": {
                    boolean older = Integer.parseInt(req.optString("versionCode", "0")) < latestVersionCode;
                    return reply("0", "", data.put("update_need", older ? "1" : "0").put("version_name_last", latestVersionName)
                            .put("version_des", "version " + latestVersionName).put("download_url", "/download/" + latestVersionCode));
                }
                case "/sdk/basic/init":
                    if (maintainNotice != null) {
                        data.put("maintain_notice", new JSONObject(maintainNotice));
                    }
                    return reply("0", "", data);
                default:
                    return reply("404", "no such path " + path, null);
            }
        } catch (Exception e) {
            return reply("1001", "bad request: " + e.getMessage(), null);
        }
    }

    private static JSONObject reply(String code, String msg, JSONObject data) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? "" : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
