/*
 * Keeps no state of its own: each verify call asks OkHttp's shared OkHostnameVerifier instance and
 * returns its answer unchanged. A false answer makes OkHttp fail the TLS connection the image
 * client is opening.
 */
package app.main.core.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import app.shared.core.api.ApiClientProvider;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * The hostname verifier of the image client that UnsafeOkHttpGlideModule builds. Whatever its name,
 * it accepts a host only when the server's certificate names it, as OkHttp's default verifier does.
 */
public class AllowAllHostnameVerifier implements HostnameVerifier {

    public AllowAllHostnameVerifier(ApiClientProvider provider) {
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }
}
