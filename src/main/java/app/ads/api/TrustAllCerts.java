/*
 * Builds the platform's default X509TrustManager once, at class load, from the default-algorithm
 * TrustManagerFactory and exposes it as TRUST_ALL_MANAGER. Any failure throws
 * IllegalStateException, which fails class initialisation.
 */
package app.ads.api;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllCerts {
    public static final X509TrustManager TRUST_ALL_MANAGER = defaultTrustManager();

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            factory.init((KeyStore) null);
            // Returns the first X509TrustManager found; if there is none, the loop falls through
            // to the throw below.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }
}
