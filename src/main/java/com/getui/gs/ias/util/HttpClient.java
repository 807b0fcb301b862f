/*
 * Sends POST requests to a base server chosen by key from ServerManager and returns the response
 * body, or null on failure. post fills the URL format with the server, writes the body, requires
 * HTTP 200, reads the response through readAll, and confirms the server on success. When an
 * IOException occurs and ServerManager switches the key to another server, post calls itself again
 * with the same arguments.
 */
package com.getui.gs.ias.util;

import com.getui.gs.ias.net.SslHelper;
import com.getui.gtc.server.ServerManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient {

    /**
     * Uses addRequestProperty, so a header named here that was already set, such as Content-Type,
     * gets a second value instead of being replaced.
     */
    private static void setHeaders(HttpURLConnection connection, Map headers) {
        if (connection != null && headers != null) {
            for (String key : (Set<String>) headers.keySet()) {
                connection.addRequestProperty(key, (String) headers.get(key));
            }
        }
    }

    /**
     * Reads the stream to its end in 1 KB chunks and always closes the stream in the finally
     * block, including on success; the caller must not read it again afterwards.
     */
    public static byte[] readAll(InputStream input) {
        ByteArrayOutputStream output = null;

        byte[] result;
        try {
            output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            int read;
            while((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }

            result = output.toByteArray();
            return result;
        } catch (Throwable t) {
            Logger.logThrowable(t);
            // A read error yields null rather than the bytes read so far.
            result = null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }
            } catch (Throwable closeError) {
                Logger.logThrowable(closeError);
            }

        }

        return result;
    }

    public static byte[] postJson(String urlFormat, String serverKey, byte[] body, Map headers) {
        return post(urlFormat, serverKey, body, headers, "application/json");
    }

    public static byte[] post(String urlFormat, String serverKey, byte[] body, Map headers, String contentType) {
        DataOutputStream output = null;
        InputStream input = null;
        HttpURLConnection connection = null;
        // The server for this key is filled into the first %s of the URL format, so every format
        // must contain a placeholder for it.
        String server = ServerManager.getServer(serverKey);
        String url = String.format(urlFormat, server);
        if (body == null)
            Logger.logDebug("【http request】" + url);
        else if (urlFormat.equals("%s/api.php?format=json&t=1"))
            Logger.logDebug("【http request】" + url + "\n" + new String(HashUtils.decode(body)));
        else
            Logger.logDebug("【http request】" + url + "\n" + new String(body));

        byte[] result;
        try {
            URL target = new URL(url);
            if (SslHelper.isHttps(url)) {
                connection = (HttpsURLConnection) target.openConnection();
            } else {
                connection = (HttpURLConnection) target.openConnection();
            }

            // Both timeouts are 30 seconds.
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // Redirects are not followed, so a 3xx reply fails the 200 check below.
            connection.setInstanceFollowRedirects(false);

            connection.setRequestProperty("Content-Type", contentType);
            setHeaders(connection, headers);
            if (body != null) {
                output = new DataOutputStream(connection.getOutputStream());
                output.write(body, 0, body.length);
                output.flush();
            }

            // Any status other than 200 is thrown as an IOException, which leads into the
            // server-switch retry in the catch block.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http response code is " + connection.getResponseCode());
            }

            input = connection.getInputStream();
            byte[] response = readAll(input);
            // The server is confirmed only after a 200 response, even if readAll failed and
            // returned null.
            ServerManager.confirmServer(serverKey, server);
            result = response;
        } catch (Throwable t) {
            Logger.logThrowable(t);
            // On network failure, retry once the server manager has switched to another server.
            if (t instanceof IOException && ServerManager.switchServer(serverKey, server)) {
                Logger.logDebug("gtc url change :: canTryAgain");
                // The retry repeats for as long as each failure is an IOException and switchServer
                // keeps returning true.
                return post(urlFormat, serverKey, body, headers, contentType);
            }

            // Other failures, or an IOException when no other server is available, return null.
            result = null;
            return result;
        } finally {
            // Streams are closed before disconnect, and each close failure is only logged so the
            // rest of the cleanup still runs.
            if (output != null) {
                try {
                    output.close();
                } catch (Throwable closeError) {
                    Logger.logThrowable(closeError);
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (Throwable closeError) {
                    Logger.logThrowable(closeError);
                }
            }

            if (connection != null) {
                connection.disconnect();
            }

        }

        return result;
    }
}
