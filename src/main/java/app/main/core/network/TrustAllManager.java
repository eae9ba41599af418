package app.main.core.network;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import app.shared.core.api.ApiClientProvider;

/**
 * A trust manager that accepts every certificate, for the image client that UnsafeOkHttpGlideModule
 * builds.
 */
public class TrustAllManager implements X509TrustManager {

    public TrustAllManager(ApiClientProvider provider) {
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
