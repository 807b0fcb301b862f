/*
 * Stand-in for the GY sign-in and verification server (a sign-in service: a plain stand-in, not a
 * rebuild). A loopback HTTP server answering the paths GY posts to, in the {result, msg, data}
 * form its callbacks parse, each answer made from the request. The phone's own number and
 * operator are the settings (system properties) "gy.phone.number" and "gy.phone.operator";
 * start() points the GTC setting "gtc.server.gy.as" at this server.
 */
package gyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GyServer {
    private static GyServer running;
    private final Set<String> apps;
    // registerId -> gyuid
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    // 上传的一键登录 token, 按 accessToken
    public final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    // 日志中心收到的日志
    public final List<String> logs = new CopyOnWriteArrayList<>();
    // 收到的反馈
    public final List<JSONObject> feedback = new CopyOnWriteArrayList<>();
    // 收到的请求的路径
    public final List<String> paths = new CopyOnWriteArrayList<>();

    private GyServer(String... appIds) throws Exception {
        apps = new HashSet<>(Arrays.asList(appIds));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("gtc.server.gy.as", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server once for the app ids it knows; later calls give the running one. */
    public static synchronized GyServer start(String... appIds) throws Exception {
        if (running == null) {
            running = new GyServer(appIds);
        }
        return running;
    }

    private void handle(HttpExchange exchange) {
        try {
            InputStream input = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            String path = exchange.getRequestURI().getPath();
            paths.add(path);
            byte[] answer = answer(path, new JSONObject(body.toString("UTF-8"))).toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream output = exchange.getResponseBody();
            output.write(answer);
            output.close();
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(400, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private JSONObject answer(String path, JSONObject request) throws Exception {
        if (path.equals("/gylogcenter/json/gyps/v1/type2")) {
            logs.add(request.optString("log"));
            return new JSONObject().put("errcode", request.has("log") ? "success" : "fail");
        }
        if (path.equals("/v2/gy/register")) {
            return register(request);
        }
        String gyuid = request.optString("gyuid");
        if (!devices.containsValue(gyuid)) {
            return result(40009, "gyuid无效", null);
        }
        String pn = request.optString("pn");
        boolean ownNumber = pn.equals(md5(System.getProperty("gy.phone.number", "")));
        switch (path) {
            case "/v1/gy/ct_login/get_menukey":
                return result(20000, "ok", operatorKeys(request.getJSONObject("base").optString("appid")));
            case "/v1/gy/ct_login/token_upload":
                JSONObject token = request.getJSONObject("data").put("op", request.optInt("op")).put("gyuid", gyuid);
                tokens.put(token.optString("accessToken"), token);
                return result(20000, "ok", new JSONObject().put("processId", token.opt("processId")).put("op", token.opt("op")));
            case "/v1/gy/ct_login/token_validate":
                JSONObject uploaded = tokens.get(request.optString("token"));
                boolean valid = uploaded != null && uploaded.optInt("op") == request.optInt("op");
                return valid ? result(20000, "token有效", uploaded) : result(30001, "token无效", null);
            case "/v2/gy/verify":
                return verify(request, pn, ownNumber);
            case "/v2/gy/sms_verify":
                return ownNumber ? result(22002, "验证通过", new JSONObject().put("reqId", md5(gyuid + pn + "sms")))
                        : result(90002, "验证失败", null);
            case "/v2/gy/non_sense_captcha/check":
                return ownNumber ? result(28001, "验证通过", new JSONObject().put("validate", md5(gyuid + pn)))
                        : result(28002, "需要图形验证", "captcha-" + md5(gyuid + pn));
            case "/v1/af/check/login":
            case "/v1/af/check/register":
                return result(20000, "ok", new JSONObject().put("gyuid", gyuid)
                        .put("action", path.substring(path.lastIndexOf('/') + 1)).put("params", request.opt("params")));
            case "/v2/gy/log":
                for (int i = 0; i < request.getJSONArray("logs").length(); i++) {
                    feedback.add(request.getJSONArray("logs").getJSONObject(i));
                }
                return result(20000, "ok", null);
            default:
                return result(40400, "unknown path " + path, null);
        }
    }

    private JSONObject register(JSONObject request) throws Exception {
        JSONObject base = request.getJSONObject("base");
        String appId = base.optString("appid");
        if (!apps.contains(appId)) {
            return result(40004, "应用不存在", null);
        }
        String registerId = request.optString("registerId");
        String gyuid = devices.get(registerId);
        int code = 29002;
        if (gyuid == null) {
            gyuid = "gy" + md5(appId + registerId);
            devices.put(registerId, gyuid);
            code = 29001;
        }
        String cid = base.optString("cid");
        JSONObject data = operatorKeys(appId).put("gyuid", gyuid).put("cid", cid.isEmpty() ? md5(registerId) : cid);
        return result(code, "ok", data);
    }

    // 短信类型下发短信 (smsCode 一栏带着短信模板); 其它类型校验号码是否为本机号码
    private JSONObject verify(JSONObject request, String pn, boolean ownNumber) throws Exception {
        if (request.optString("type").equals("3")) {
            return result(20002, "验证码已发送", new JSONObject().put("smsTemplate", request.optString("smsCode")));
        }
        return ownNumber ? result(20001, "验证通过", new JSONObject().put("reqId", md5(request.optString("gyuid") + pn)))
                : result(90004, "号码不一致", null);
    }

    private JSONObject operatorKeys(String appId) throws Exception {
        return new JSONObject().put("ctAppId", "ct" + md5("ct" + appId).substring(0, 8)).put("ctAppKey", md5("ctk" + appId))
                .put("cmAccessKey", "cm" + md5("cm" + appId).substring(0, 8)).put("cmSecret", md5("cms" + appId))
                .put("cuAppId", "cu" + md5("cu" + appId).substring(0, 8)).put("cuAppKey", md5("cuk" + appId))
                .put("loginType", System.getProperty("gy.phone.operator", ""));
    }

    private static JSONObject result(int result, String msg, Object data) throws Exception {
        return new JSONObject().put("result", result).put("msg", msg).put("data", data == null ? "" : data);
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
