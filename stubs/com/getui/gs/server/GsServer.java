/*
 * Stand-in for the GS statistics server (Getui 个数; a server that can't be had here): a small working
 * replacement on loopback, written with the JDK's HttpServer.
 * - POST /encryption/key/fetch (plain JSON {cid}) hands out a new sid, key, etype and expiry (ms).
 * - POST /geshu/... must carry a sid it issued (else 401); the body is AES/ECB(gzip(json)) with the key
 *   SHA1(MD5(sid + key))[0..16], and so is the answer. It keeps every request it received and answers
 *   from what it holds: an access token for a login token, the circle-select configs stored by uConfs
 *   for getBaseConfs/getCompleteConfs, 1201 for a blacklisted event, {errno 0, data {result 0}} for uploads.
 * The SDK is pointed at it by the GTC stand-in's settings gtc.server.gs.as and gtc.server.gs.as.https.
 */
package com.getui.gs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class GsServer {
    private static final long KEY_LIFETIME_MS = 60 * 60 * 1000L;

    private final HttpServer server;
    private final Map<String, String> keys = new ConcurrentHashMap<>(); // sid -> key
    private final Set<String> accessTokens = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Set<String> blacklist = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final List<JSONObject> configs = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<String[]> received = Collections.synchronizedList(new ArrayList<String[]>()); // {path, json}

    private GsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static GsServer start() throws IOException {
        return new GsServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Operator's blacklist: events with this id are answered 1201. */
    public void blacklist(String eventId) {
        blacklist.add(eventId);
    }

    /** Stores a circle-select config, as uConfs does: {appid, type, page, view, alias, eventId}. */
    public void addConfig(JSONObject config) {
        configs.add(config);
    }

    /** The JSON bodies received at a path, oldest first. */
    public List<JSONObject> received(String path) throws JSONException {
        List<JSONObject> bodies = new ArrayList<>();
        synchronized (received) {
            for (String[] r : received) {
                if (r[0].equals(path)) {
                    bodies.add(new JSONObject(r[1]));
                }
            }
        }
        return bodies;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals("/encryption/key/fetch")) {
                received.add(new String[]{path, new String(body, "UTF-8")});
                String sid = UUID.randomUUID().toString().replace("-", "");
                String key = UUID.randomUUID().toString().replace("-", "");
                keys.put(sid, key);
                JSONObject data = new JSONObject().put("sid", sid).put("key", key).put("etype", "aes").put("expire", KEY_LIFETIME_MS);
                reply(ex, 200, ok(data).toString().getBytes("UTF-8"));
                return;
            }
            if (!path.startsWith("/geshu/")) {
                reply(ex, 404, new byte[0]);
                return;
            }
            String sid = ex.getRequestHeaders().getFirst("sid");
            String key = sid == null ? null : keys.get(sid);
            if (key == null) {
                reply(ex, 401, new byte[0]);
                return;
            }
            JSONObject request = new JSONObject(new String(gunzip(aes(Cipher.DECRYPT_MODE, sid + key, body)), "UTF-8"));
            received.add(new String[]{path, request.toString()});
            reply(ex, 200, aes(Cipher.ENCRYPT_MODE, sid + key, gzip(answer(path, request).toString().getBytes("UTF-8"))));
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, new byte[0]);
        }
    }

    private JSONObject answer(String path, JSONObject request) throws JSONException {
        switch (path) {
            case "/geshu/sdk/getAccessToken": {
                String token = UUID.randomUUID().toString();
                accessTokens.add(token);
                return ok(new JSONObject().put("accessToken", token));
            }
            case "/geshu/sdk/uConfs":
                if (!accessTokens.contains(request.optString("accessToken"))) {
                    return failed(403);
                }
                addConfig(request);
                return ok(null);
            case "/geshu/sdk/getCompleteConfs":
                if (!accessTokens.contains(request.optString("accessToken"))) {
                    return failed(403);
                }
                return ok(configsOf(request, true));
            case "/geshu/sdk/getBaseConfs":
                return ok(configsOf(request, false));
            case "/geshu/sdkStatistics/ued":
                return blacklist.contains(request.optString("eventId")) ? failed(1201) : ok(null);
            default: // ubi, uud, bd: kept
                return ok(null);
        }
    }

    private JSONArray configsOf(JSONObject request, boolean withAlias) throws JSONException {
        JSONArray list = new JSONArray();
        synchronized (configs) {
            for (JSONObject c : configs) {
                if (c.optString("appid").equals(request.optString("appid")) && c.optString("type").equals(request.optString("type"))) {
                    JSONObject item = new JSONObject().put("pageId", c.optString("page")).put("viewId", c.optString("view"));
                    list.put(withAlias ? item.put("alias", c.optString("alias")) : item);
                }
            }
        }
        return list;
    }

    private static JSONObject ok(Object data) throws JSONException {
        JSONObject inner = new JSONObject().put("errno", 0).put("result", 0);
        return new JSONObject().put("errno", 0).put("errmsg", "").put("data", data == null ? inner : inner.put("data", data));
    }

    private static JSONObject failed(int status) throws JSONException {
        return new JSONObject().put("errno", 0).put("errmsg", "").put("data", new JSONObject().put("errno", status).put("result", 1));
    }

    private static byte[] aes(int mode, String sidAndKey, byte[] data) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(MessageDigest.getInstance("MD5").digest(sidAndKey.getBytes("UTF-8")));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
        return cipher.doFinal(data);
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(data);
        }
        return bos.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
