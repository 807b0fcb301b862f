/*
 * Sends request bodies to a server chosen by ServerManager, compressing and AES-encrypting them
 * with a key derived from the sid and key held in SdkState, and it decrypts and decompresses the
 * reply. post first refreshes that key through exchangeKey once its expiry time has passed, then
 * doPost runs the request. A 401 reply triggers one key exchange and retry, and an I/O failure
 * retries on another server for as long as ServerManager allows a switch. exchangeKey writes the
 * new etype, expiry, key and sid both to SdkState and to StatStore. post and exchangeKey share the
 * class lock, so a key refresh never runs alongside another call to either.
 */
package com.getui.gs.ias.net.http;

import com.getui.gs.ias.core.SdkState;
import com.getui.gs.ias.request.CidPayload;
import com.getui.gs.ias.response.FetchKeyResponse;
import com.getui.gs.ias.db.table.StatStore;
import com.getui.gs.ias.util.HttpClient;
import com.getui.gs.ias.util.Logger;
import com.getui.gtc.server.ServerManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedHttpClient {

    private EncryptedHttpClient() {
    }

    /**
     * Returns a new instance, but every request method is static, so the instance holds no state.
     */
    public static EncryptedHttpClient newInstance() {
        return new EncryptedHttpClient();
    }

    // set once the key has been re-fetched after a 401 response
    private static boolean exchanging = false;

    /**
     * Uses 10 second connect and read timeouts and sends the current sid and etype as headers, so
     * they must already hold the values the body key is derived from.
     */
    private static HttpURLConnection openConnection(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(10 * 1000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestMethod(method);
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(true);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        conn.setRequestProperty("sid", SdkState.tagTwo);
        conn.setRequestProperty("etype", SdkState.tagOne);
        return conn;
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and always closes it. On any error it
     * returns null instead of partial data.
     */
    public static byte[] readAll(InputStream is) {
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int ret;
            while ((ret = is.read(buf)) != -1) {
                bos.write(buf, 0, ret);
            }
            return bos.toByteArray();
        } catch (Throwable t) {
            Logger.error(t);
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (Throwable t) {
                Logger.error(t);
            }
        }
    }

    /**
     * This lock is the same class lock that exchangeKey takes, so calling exchangeKey from here
     * re-enters the lock rather than blocking on it.
     */
    public static synchronized byte[] post(String urlFormat, String serverKey, String entity) throws UnsupportedEncodingException {
        // tagTimestamp is compared with System.currentTimeMillis, so it holds an expiry in epoch
        // milliseconds.
        if (System.currentTimeMillis() > SdkState.tagTimestamp) {
            Logger.debug("aes key is expired...");
            exchangeKey();
        }
        // The body is sent as its UTF-8 bytes, and a null entity throws here before any connection
        // is opened.
        return doPost(urlFormat, serverKey, entity.getBytes("UTF-8"));
    }

    private static byte[] doPost(String urlFormat, String serverKey, byte[] entity) {
        // The server is looked up again on every attempt, so a retry after switchServer builds its
        // URL from the new host that fills urlFormat's %s.
        String currentServer = ServerManager.getServer(serverKey);
        String url = String.format(urlFormat, currentServer);
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = openConnection(url, "POST");

            // When the entity is null, nothing is written and only the response is read.
            if (entity != null) {
                Logger.debug("【http request】 " + url + "\n" + "sid:" + SdkState.tagTwo + ", etype:" + SdkState.tagOne + "\n" + new String(entity));
                // 加密
                byte[] keyData = (SdkState.tagTwo + SdkState.tagThree).getBytes("UTF-8");
                // MD5 of sid+key gives 16 bytes, and SHA-1 of those gives 20 bytes. copyOf keeps
                // the first 16, which makes an AES-128 key.
                byte[] key = MessageDigest.getInstance("SHA-1").digest(MessageDigest.getInstance("MD5").digest(keyData));
                byte[] aesKey = Arrays.copyOf(key, 16);
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));

                // Bytes pass through gzip first and then the cipher, so the body is compressed
                // before it is encrypted. close writes the gzip trailer and the final padded
                // cipher block, and without it the body sent would be cut short.
                OutputStream os = new GZIPOutputStream(new CipherOutputStream(conn.getOutputStream(), cipher));
                os.write(entity, 0, entity.length);
                os.flush();
                os.close();
            }

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 解密
                byte[] keyData = (SdkState.tagTwo + SdkState.tagThree).getBytes("UTF-8");
                byte[] key = MessageDigest.getInstance("SHA-1").digest(MessageDigest.getInstance("MD5").digest(keyData));
                byte[] aesKey = Arrays.copyOf(key, 16);
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
                in = new GZIPInputStream(new CipherInputStream(conn.getInputStream(), cipher));

                byte[] ret = readAll(in);
                Logger.debug("【http response】 " + (ret != null ? new String(ret) : "null"));
                // This runs even when readAll returned null, so ServerManager is told about the
                // answering server whatever the body held.
                ServerManager.confirmServer(serverKey, currentServer);
                return ret;
            } else if (conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                Logger.debug("check auth failed, start fetch exchange key...");
                // The flag allows only one key exchange and retry per 401. If the retried request
                // also gets a 401, that inner call takes the else branch and returns null.
                if (!exchanging) {
                    exchanging = true;
                    exchangeKey();
                    try {
                        return doPost(url, serverKey, entity);
                    } finally {
                        // The flag is reset whether the retry returns or throws, so a later 401
                        // can exchange the key again.
                        exchanging = false;
                    }
                } else {
                    Logger.debug("already exchanged key...");
                    return null;
                }
            } else {
                // Any other status becomes an IOException, so the catch below can try another
                // server.
                throw new IOException("http response code is " + conn.getResponseCode());
            }
        } catch (Throwable t) {
            Logger.error(t);
            // Only an IOException leads to a retry, and retries continue while switchServer
            // returns true. Other errors fall through and return null.
            if (t instanceof IOException && ServerManager.switchServer(serverKey, currentServer)) {
                Logger.debug("gtc url change :: canTryAgain");
                return doPost(urlFormat, serverKey, entity);
            }
        } finally {
            // Each attempt closes its own stream and connection here, and nested retries open
            // their own.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Throwable t) {
                Logger.error(t);
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // A null result means the request failed after logging and any retries.
        return null;
    }

    // exchange key
    public static synchronized void exchangeKey() {
        try {
            Logger.debug("exchange aes key...");
            CidPayload p = new CidPayload();
            p.setCid(SdkState.gtcIdValue);
            // The key request sends the cid as plain JSON through HttpClient rather than through
            // the encrypted path above.
            byte[] ret = HttpClient.postJson("%s/encryption/key/fetch", "gs.as.https", p.toString().getBytes(), null);
            if (ret != null) {
                Logger.debug("【http response】 key response received");
                FetchKeyResponse r = FetchKeyResponse.parse(ret);
                if (r != null) {
                    Logger.debug("response aes key received");
                    // In-memory state is updated before StatStore, so requests from this point on
                    // use the new key even if a save fails.
                    SdkState.tagOne = r.getEtype();
                    SdkState.tagTimestamp = r.getExpire();
                    SdkState.tagThree = r.getKey();
                    SdkState.tagTwo = r.getSid();
                    StatStore.getInstance().saveTagTimestamp(SdkState.tagTimestamp);
                    StatStore.getInstance().saveTagThree(SdkState.tagThree);
                    StatStore.getInstance().saveTagTwo(SdkState.tagTwo);
                    StatStore.getInstance().saveTagOne(SdkState.tagOne);
                } else {
                    // When the body cannot be parsed, the key server is switched for the next
                    // exchange. A null body changes nothing.
                    ServerManager.switchServer("gs.as.https", ServerManager.getServer("gs.as.https"));
                }
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
    }
}
