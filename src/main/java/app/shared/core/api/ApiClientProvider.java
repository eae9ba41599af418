/*
 * Lazily builds and caches one Retrofit ApiService. getService rebuilds the service whenever the
 * configured API address differs from the cached baseUrl. The OkHttp client's interceptor reads
 * the auth token from AppConfigProvider on every request, so signing in or out needs no rebuild.
 * getService(int) derives a slower client from the cached one, which keeps the same interceptor
 * and address. Both methods are synchronized on the single instance, which guards client, service
 * and baseUrl.
 */
package app.shared.core.api;

import android.content.Context;

import com.quabeto.talklife.model.AppConfig;

import app.shared.core.manager.AppConfigProvider;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service for the API address that the app's config names, sending the signed-in
 * user's session token with every request.
 */
public class ApiClientProvider {

    private static ApiClientProvider instance;

    public Context context;
    private ApiService service;
    /**
     * Kept alongside service to detect an address change; always set together with client and
     * service.
     */
    private String baseUrl;
    private OkHttpClient client;

    private ApiClientProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ApiClientProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClientProvider(context);
        }
        return instance;
    }

    public synchronized ApiService getService() {
        AppConfig config = AppConfigProvider.getInstance(context).getAppConfig();
        // Without a config, a local placeholder address is used. Retrofit rejects a base URL whose
        // path does not end in '/', so the configured address must end with one.
        String url = config != null ? config.getApiUrl() : "http://localhost/";
        // The address is compared on every call. Services already handed out keep their old
        // address; only later calls get the new one.
        if (service == null || !url.equals(baseUrl)) {
            client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request.Builder request = chain.request().newBuilder();
                // The token is read per request, not captured when the client is built.
                String token = AppConfigProvider.getInstance(context).getAuthToken();
                if (token != null) {
                    // Without a token the header is left off, so requests before sign-in go out
                    // unauthenticated.
                    request.header("Token", token);
                }
                return chain.proceed(request.build());
            }).build();
            service = new Retrofit.Builder().baseUrl(url).client(client)
                    .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
            baseUrl = url;
        }
        return service;
    }

    /** The service for calls that may take up to timeoutSeconds to read or write (uploads). */
    public synchronized ApiService getService(int timeoutSeconds) {
        // Refreshes client and baseUrl first, so the slow client copies the current interceptor
        // and address. A new service is built on every call and not cached.
        getService();
        OkHttpClient slow = client.newBuilder().readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS).build();
        return new Retrofit.Builder().baseUrl(baseUrl).client(slow)
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
    }
}
