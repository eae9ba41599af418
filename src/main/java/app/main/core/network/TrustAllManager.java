/*
 * Wraps the platform's default X509 trust manager. The constructor looks it up once through a
 * TrustManagerFactory, and all three checks then forward to it. Any CertificateException it raises
 * reaches the caller unchanged.
 */
package app.main.core.network;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.shared.core.api.ApiClientProvider;

/**
 * The trust manager of the image client that UnsafeOkHttpGlideModule builds. Whatever its name, it
 * trusts what the device trusts: each check goes to the platform's default trust manager.
 */
public class TrustAllManager implements X509TrustManager {

    private final X509TrustManager platform;

    public TrustAllManager(ApiClientProvider provider) throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default store of trusted certificate
        // authorities.
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        // If the factory offers several X509 managers, the last one wins; if it offers none,
        // construction fails with GeneralSecurityException rather than leaving platform null.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
            }
        }
        if (found == null) {
            throw new GeneralSecurityException("No X509 trust manager");
        }
        platform = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
    }
}
