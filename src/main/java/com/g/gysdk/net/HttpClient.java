package com.g.gysdk.net;

import android.text.TextUtils;

import com.g.gysdk.http.ResponseCallBack;
import com.g.gysdk.net.task.TaskExecutor;
import com.g.gysdk.oaid.Logger;
import com.getui.gtc.server.ServerManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 向 GY 服务器 POST JSON; serverKey 为空时即 GY 服务器 "gy.as"
 */
public class HttpClient {
    private static final HttpClient instance = new HttpClient();
    private final Config config = new Config();

    public static class Config {
        public int connectTimeout = 10000;
        public int readTimeout = 10000;
    }

    public static HttpClient getInstance() {
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public void execute(Runnable task) {
        TaskExecutor.getInstance().execute(task);
    }

    /**
     * 异步请求, 结果交给 callback (可为 null)
     */
    public void post(final String serverKey, final String path, final String body, final ResponseCallBack callback) {
        execute(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    response = postSync(serverKey, path, body, null, config);
                } catch (HttpStatusException e) {
                    if (callback != null) {
                        callback.onFailure(e.code);
                    }
                    return;
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onException(e);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        });
    }

    public String postSync(String serverKey, String path, String body, Map<String, String> headers, Config config) throws IOException {
        String url = ServerManager.getServer(TextUtils.isEmpty(serverKey) ? "gy.as" : serverKey) + path;
        Logger.log("GYSDK-HttpClient", "post " + url + " " + body);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(config.connectTimeout);
            connection.setReadTimeout(config.readTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream output = connection.getOutputStream();
            output.write(body.getBytes("UTF-8"));
            output.close();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(code);
            }
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = input.read(buffer)) > 0; ) {
                response.write(buffer, 0, n);
            }
            input.close();
            Logger.log("GYSDK-HttpClient", "response " + response.toString("UTF-8"));
            return response.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static class HttpStatusException extends IOException {
        private final int code;

        HttpStatusException(int code) {
            super("http response code " + code);
            this.code = code;
        }
    }
}
