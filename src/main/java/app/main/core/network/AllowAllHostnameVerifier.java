package app.main.core.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import app.shared.core.api.ApiClientProvider;

/**
 * A hostname verifier that accepts every host, for the image client that UnsafeOkHttpGlideModule
 * builds.
 */
public class AllowAllHostnameVerifier implements HostnameVerifier {

    public AllowAllHostnameVerifier(ApiClientProvider provider) {
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
