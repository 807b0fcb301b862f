/*
 * Static helpers for HTTPS connections: a URL scheme test, and installing a custom trust manager
 * and hostname verifier on a connection before it connects.
 */
package com.getui.gs.ias.net;

import com.getui.gs.ias.util.Logger;

import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class SslHelper {
    public static boolean isHttps(String url) {
        return url.startsWith("https://");
    }

    public static void disableCertificateValidation(HttpsURLConnection conn) {
        try {
            TrustManager[] trustAllCerts = new TrustManager[] { new TrustAllManager() };
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, new SecureRandom());
            conn.setSSLSocketFactory(sc.getSocketFactory());
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    public static void disableHostnameVerification(HttpsURLConnection conn) {
        conn.setHostnameVerifier(new TrustAllHostnameVerifier());
    }
}
