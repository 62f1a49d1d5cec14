/*
 * Builds an SSLSocketFactory together with its X509TrustManager from optional X.509 certificate
 * streams and an optional BKS client key store. Given certificates go into a fresh in-memory trust
 * store. With none, the trust manager factory is initialised with null and uses the platform's
 * default trust. A BKS stream and password, when both are present, supply the client key managers.
 * The caller gets both objects back in SSLParams, and any GeneralSecurityException is rethrown as
 * IOException.
 */
package com.garnenor.app.utils.okhttp.https;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** 生成信任给定证书的 SSLSocketFactory；未给出证书时使用系统默认信任，给出 BKS 文件时带上客户端证书 */
public class HttpsUtils {

    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    public static SSLParams getSslSocketFactory(InputStream[] certificates, InputStream bksFile, String password)
            throws IOException {
        try {
            KeyStore trustStore = null;
            // A null array means no certificates. An array whose streams hold no certificates also
            // leaves trustStore null, which likewise falls back to default trust.
            if (certificates != null) {
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                int index = 0;
                for (InputStream in : certificates) {
                    for (Certificate certificate : factory.generateCertificates(in)) {
                        if (trustStore == null) {
                            trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                            trustStore.load(null, null);
                        }
                        // The aliases cert0, cert1, ... keep counting across all streams, so a
                        // stream holding several certificates does not overwrite entries from
                        // another stream.
                        trustStore.setCertificateEntry("cert" + index++, certificate);
                    }
                    // Each certificate stream is closed here after parsing, so callers must not
                    // reuse it.
                    in.close();
                }
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            X509TrustManager trustManager = null;
            // If more than one X509TrustManager is returned, the last one wins.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                }
            }
            KeyManager[] keyManagers = null;
            // The same password unlocks both the BKS store and its keys. Without both stream and
            // password, keyManagers stays null, which SSLContext.init treats as the installed
            // defaults.
            if (bksFile != null && password != null) {
                KeyStore clientStore = KeyStore.getInstance("BKS");
                clientStore.load(bksFile, password.toCharArray());
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(clientStore, password.toCharArray());
                keyManagers = kmf.getKeyManagers();
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null SecureRandom makes the context use the default source of randomness.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
            SSLParams params = new SSLParams();
            params.sSLSocketFactory = sslContext.getSocketFactory();
            params.trustManager = trustManager;
            return params;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
