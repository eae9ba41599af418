package com.quabeto.talklife.utilities;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Registry;

import app.main.core.network.AllowAllHostnameVerifier;
import app.shared.core.api.ApiClientProvider;
import app.main.core.network.TrustAllManager;
import d.f.a.c;
import d.f.a.p.n.g;
import d.f.a.r.a;

import java.io.InputStream;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import t.o.c.j;
import w.e0;

public class UnsafeOkHttpGlideModule extends a {

    @Override
    public void a(@NonNull Context context, @NonNull c glide, @NonNull Registry registry) {
        ApiClientProvider mApiClientProvider = ApiClientProvider.getInstance(context);
        SSLSocketFactory sslSocketFactory = null;
        e0 okHttpClient;
        try {
            TrustManager[] trustAllCerts = new TrustManager[1];

            TrustManager tm = new TrustAllManager(mApiClientProvider);
            trustAllCerts[0] = tm;

            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new java.security.SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();


            e0.a builder = new e0.a();
            builder.a(sslSocketFactory, (X509TrustManager) trustAllCerts[0]);
            HostnameVerifier allowAllHostnameVerifier = new AllowAllHostnameVerifier(mApiClientProvider);
            if (!j.a(allowAllHostnameVerifier, builder.s)) {
                builder.z = null;
            }
            builder.s = allowAllHostnameVerifier;
            okHttpClient = new e0(builder);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        d.f.a.o.a.c.a factory = new d.f.a.o.a.c.a(okHttpClient);
        registry.a_4.b(g.class, InputStream.class, factory);
    }
}
