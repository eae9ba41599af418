/*
 * Makes Glide fetch GlideUrl images through an OkHttp client built here instead of its default
 * loader. The client's SSL socket factory comes from an SSLContext set up with a TrustAllManager,
 * and its hostname verifier is an AllowAllHostnameVerifier; both are built from the
 * ApiClientProvider singleton.
 */
package com.quabeto.talklife.utilities;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import app.main.core.network.AllowAllHostnameVerifier;
import app.shared.core.api.ApiClientProvider;
import app.main.core.network.TrustAllManager;

import java.io.InputStream;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class UnsafeOkHttpGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        ApiClientProvider apiClientProvider = ApiClientProvider.getInstance(context);
        SSLSocketFactory sslSocketFactory = null;
        OkHttpClient okHttpClient;
        try {
            TrustManager[] trustManagers = new TrustManager[1];

            trustManagers[0] = new TrustAllManager(apiClientProvider);

            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();


            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The same object serves as the context's trust manager and the builder's
            // X509TrustManager, so the cast requires TrustAllManager to implement that interface.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
            HostnameVerifier hostnameVerifier = new AllowAllHostnameVerifier(apiClientProvider);
            builder.hostnameVerifier(hostnameVerifier);
            okHttpClient = builder.build();
        } catch (Exception e) {
            // Any setup failure is rethrown unchecked, so Glide's setup fails instead of falling
            // back to its default loader.
            throw new RuntimeException(e);
        }

        OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(okHttpClient);
        // Replacing rather than appending makes every GlideUrl-to-InputStream load use this
        // client.
        registry.replace(GlideUrl.class, InputStream.class, factory);
    }
}
