/*
 * Supplies TLS pieces for an HTTP client: a trust manager, a socket factory built on it and a
 * hostname verifier. Both certificate checks and host checks defer to the platform defaults. The
 * trust manager fetches the system X509TrustManager on each call through getSystemTrustManager.
 * Failures surface as a thrown CertificateException, an empty issuer list or a null factory.
 */
package com.dalmetix.video.util;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * DEFAULT_TRUST_MANAGER_X509 performs no checks itself. Each method hands off to the platform
 * default trust manager, looked up anew on every call.
 */
public class OkHttpUtil {
    //ssl验证相关，委托给系统默认的证书校验
    public static final X509TrustManager DEFAULT_TRUST_MANAGER_X509 = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            X509TrustManager systemTrustManager = getSystemTrustManager();
            // Without a system manager the check throws, so the handshake fails rather than going
            // on unchecked.
            if (systemTrustManager == null) {
                throw new CertificateException("No system trust manager");
            }
            systemTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            X509TrustManager systemTrustManager = getSystemTrustManager();
            if (systemTrustManager == null) {
                throw new CertificateException("No system trust manager");
            }
            systemTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            X509TrustManager systemTrustManager = getSystemTrustManager();
            if (systemTrustManager == null) {
                // Returns an empty array rather than null when no system manager can be found.
                return new X509Certificate[0];
            }
            return systemTrustManager.getAcceptedIssuers();
        }
    };

    //获取系统默认的X509TrustManager
    private static X509TrustManager getSystemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            factory.init((KeyStore) null);
            // The first X509TrustManager found is returned; the method yields null if none exists
            // or the factory throws.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static SSLSocketFactory getSSLSocketFactory() {
        SSLSocketFactory socketFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            // Passing null key managers means no client certificate is offered; the SecureRandom
            // seeds the context.
            sc.init(null, new TrustManager[]{DEFAULT_TRUST_MANAGER_X509}, new SecureRandom());
            socketFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when getInstance or init throws, so callers must check the result before handing it
        // to a client.
        return socketFactory;
    }

    public static HostnameVerifier getSslHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession sslSession) {
                // The default verifier is looked up on every call, so a later
                // HttpsURLConnection.setDefaultHostnameVerifier changes what this one checks.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
            }
        };
    }
}
