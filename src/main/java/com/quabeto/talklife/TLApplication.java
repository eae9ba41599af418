/*
 * Sets up the process at startup. It installs the security provider asynchronously, creates the
 * activity tracker and ApiClient once, and initialises Firebase and the config provider. It then
 * forces dark mode, configures the image loader, and calls m_2.e_3.a on a new thread. A process
 * lifecycle observer then tracks foreground and background. On stop it marks the background state
 * and schedules the chat stop. On start it marks the foreground state, refreshes the user, logs an
 * app-open event, and starts chat. Chat work happens only while an auth token is stored.
 */
package com.quabeto.talklife;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import d.a.a.b.m_2;
import d.e.a.StartupCallback;
import d.e.a.da.ActivityTracker;
import app.shared.core.manager.AnalyticsTracker;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.manager.ChatManager;
import app.shared.core.api.ApiClient;

import java.io.File;

import timber.log.Timber;

public class TLApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // Both listener callbacks are empty, so startup neither waits for the install nor reacts
        // to a failure.
        ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
            }

            @Override
            public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
            }
        });

        // Assigns the static instance only when none exists yet, so the tracker is registered
        // once.
        if (ActivityTracker.instance == null) {
            registerActivityLifecycleCallbacks(ActivityTracker.instance = new ActivityTracker());
        }

        if (ApiClient.instance == null) {
            ApiClient.instance = new ApiClient(this);
        }

        FirebaseApp.initializeApp(this);

        AppConfigProvider.getInstance(this);

        // Forces night mode for the whole app, whatever the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        ImageLoaderConfiguration config = initImageLoaderConfig(this);
        ImageLoader.getInstance().init(config);

        // Runs on its own thread, so onCreate does not block on this call.
        new Thread(() -> m_2.e_3.a(
                TLApplication.this,
                "YOUR_API_KEY",
                true,
                new StartupCallback(TLApplication.this)))
                .start();

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void onEnterBackground() {
                Timber.d("onEnterBackground");
                AppConfigProvider appConfigProvider = AppConfigProvider.getInstance(TLApplication.this);
                if (appConfigProvider.isForeground()) {
                    appConfigProvider.setAppState(AppConfigProvider.AppState.BACKGROUND);
                }

                if (AppConfigProvider.getInstance(TLApplication.this).getAuthToken() != null) {
                    ChatManager chatManager = ChatManager.getInstance(TLApplication.this);
                    // Clears queued chat requests and cancels any stop already scheduled, so
                    // repeated background events leave one timer counted from the latest event.
                    chatManager.pendingRequests.clear();
                    chatManager.handler.removeCallbacks(chatManager.stopRunnable);
                    // Stop the chat if the app stays in the background for three minutes
                    chatManager.handler.postDelayed(chatManager.stopRunnable, 180000L);
                }

            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            public void onEnterForeground() {
                Timber.d("onEnterForeground");

                AppConfigProvider appConfigProvider = AppConfigProvider.getInstance(TLApplication.this);
                // The user is refreshed only on the move into the foreground state, not on every
                // start.
                if (appConfigProvider.appState != AppConfigProvider.AppState.FORCEGROUND) {
                    appConfigProvider.setAppState(AppConfigProvider.AppState.FORCEGROUND);
                    if (AppConfigProvider.getInstance(AppConfigProvider.appContext).getAuthToken() != null) {
                        ApiClient.getInstance(AppConfigProvider.appContext).refreshUser(null);
                    }
                }

                AnalyticsTracker.getInstance(TLApplication.this).logEvent(getString(R.string.event_app_open));

                // With a token, every start starts chat, connects and marks it active.
                if (AppConfigProvider.getInstance(TLApplication.this).getAuthToken() != null) {
                    ChatManager chatManager = ChatManager.getInstance(TLApplication.this);
                    chatManager.startChat("startChat from TLApplication onEnterForeground", ChatManager.Severity.MEDIUM);
                    chatManager.connect(null);
                    chatManager.setActive(true);
                }

            }

        });

    }

    /**
     * The image loader's configuration: each option set through the builder, which logs the same
     * overlap warnings and fills every unset part with its default.
     */
    private static ImageLoaderConfiguration initImageLoaderConfig(Context context) {
        File cacheDir = StorageUtils.getCacheDirectory(context);
        // Disk entries expire after 604800 seconds, or 7 days. The memory cache is 7340032 bytes
        // (7 MiB), and the disk cache limit is 52428800 bytes (50 MiB).
        return new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(5)
                .threadPriority(4)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(new LimitedAgeDiskCache(cacheDir, 604800L))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCache(new LRULimitedMemoryCache(7340032))
                .memoryCacheSize(7340032)
                // 15% of the maximum heap
                .memoryCacheSizePercentage(15)
                .diskCacheSize(52428800)
                .imageDownloader(new BaseImageDownloader(context))
                .build();
    }

}
