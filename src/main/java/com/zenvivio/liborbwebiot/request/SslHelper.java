/*
 * Builds a TLS socket factory whose only trust manager wraps the platform default X509 trust
 * manager. It checks the certificate chain and auth type itself before delegating the real
 * validation. A separate hostname verifier accepts only hosts under a fixed domain list.
 * createSocketFactory does not apply that verifier, so it must be attached to connections on its
 * own.
 */
package com.zenvivio.liborbwebiot.request;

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
 * https 证书验证
 */

public class SslHelper {
    /**
     * Returns null when context setup fails, including when the DelegatingTrustManager constructor
     * finds no X509 manager, so the result must be null-checked.
     */
    public static SSLSocketFactory createSocketFactory() {
        SSLSocketFactory sf = null;
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered. The only trust decisions
            // come from DelegatingTrustManager.
            context.init(null, new TrustManager[]{new DelegatingTrustManager()}, new SecureRandom());
            sf = context.getSocketFactory();
        } catch (Exception ignored) {
        }

        return sf;
    }

    /**
     * Accepts a host that equals a listed domain or ends with "." plus it, and whose session
     * certificate passes the default hostname verifier. So "a.zenvivio.com"
     * matches "zenvivio.com", but "notorbweb.com" does not. A null hostname throws
     * NullPointerException.
     */
    public static class DomainHostnameVerifier implements HostnameVerifier {

        /**
         * Matching is case-sensitive because it uses equals and endsWith without changing case.
         */
        private final static String[] trustedDomains = new String[]{
                "orbwebsys.com",
                "orbwebsys.com.cn",
                "zenvivio.com"
        };

        @Override
        public boolean verify(String hostname, SSLSession session) {

            for (String trust : trustedDomains) {
                // exact domain or a subdomain of it
                if (hostname.equals(trust) || hostname.endsWith("." + trust)) {
                    // A domain match is required but not enough: the default verifier must still
                    // accept the certificate for this host.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            }
            return false;
        }

    }

    /**
     * Adds argument and auth-type checks in front of the platform's default X509 trust manager,
     * then passes the real chain validation to it.
     */
    public static class DelegatingTrustManager implements X509TrustManager {

        private X509TrustManager delegate = null;

        public DelegatingTrustManager() throws Exception {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            // A null KeyStore makes the factory use the system default trust store.
            tmf.init((KeyStore) null);

            TrustManager[] tms = tmf.getTrustManagers();
            // The first X509TrustManager found becomes the delegate; any later ones are ignored.
            for (int i = 0; i < tms.length; i++) {
                if (tms[i] instanceof X509TrustManager) {
                    delegate = (X509TrustManager) tms[i];
                    break;
                }
            }
            if (delegate == null) {
                throw new Exception("Couldn't initialize");
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s)
                throws CertificateException {
            // A null or empty chain throws an unchecked IllegalArgumentException, not a
            // CertificateException.
            if (x509Certificates == null) {
                throw new IllegalArgumentException("checkServerTrusted:x509Certificate array isnull");
            }
            if (x509Certificates.length <= 0) {
                throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
            }
            // Only RSA, ECDHE_RSA and GENERIC pass, in any case, so "ecdhe_rsa" is accepted while
            // "ECDHE_ECDSA" or null throws.
            if (!((null != s && (s.equalsIgnoreCase("RSA") || s.equalsIgnoreCase("ECDHE_RSA") ||
                    s.equalsIgnoreCase("GENERIC")))) ) {
                throw new CertificateException("checkServerTrusted: AuthType is not support : " + s);
            }

            try {
                delegate.checkClientTrusted(x509Certificates, s);
            } catch (Exception e) {
                // Any exception from the delegate, runtime ones included, comes out as a
                // CertificateException.
                throw new CertificateException(e);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s)
                throws CertificateException {
            if (x509Certificates == null) {
                throw new IllegalArgumentException("checkServerTrusted:x509Certificate array isnull");
            }
            if (x509Certificates.length <= 0) {
                throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
            }
            if (!( (null != s && (s.equalsIgnoreCase("RSA") || s.equalsIgnoreCase("ECDHE_RSA") ||
                    s.equalsIgnoreCase("GENERIC"))) )) {
                throw new CertificateException("checkServerTrusted: AuthType is not support : " + s);
            }
            try {
                // Only CertificateException is wrapped here; runtime exceptions from the delegate
                // propagate unchanged.
                delegate.checkServerTrusted(x509Certificates, s);
            } catch (CertificateException e) {
                throw new CertificateException(e);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Accepted issuers come straight from the system trust store.
            return delegate.getAcceptedIssuers();
        }
    }

}
