package com.quabeto.talklife;

import android.app.ActivityManager;
import android.content.Context;

import d.a.a.b.m_2;
import d.e.a.StartupCallback;
import d.e.a.da.ActivityTracker;
import d.e.a.da.AnalyticsTracker;
import d.e.a.da.AppConfigProvider;
import d.e.a.da.ChatManager;
import d.e.a.fa.b.a.ChatStartParams;
import d.e.a.z9.ApiClient;
import d.j.a.c.l.a;
import d.j.a.d.i0.h;
import d.j.d.c;
import d.o.a.b.e;
import d.o.a.b.m.g;
import d.o.a.c.d_2;

import java.io.File;
import java.io.IOException;

import n.b.k.k_2;
import n.p.f;
import n.p.i;
import n.p.r_2;
import n.p.s_2;
import n.t.b;

/**
 * Sets up app-wide singletons, image loading, and reactions to the app entering and leaving the
 * foreground.
 */
public class TLApplication extends b {

    @Override
    public void onCreate() {
        super.onCreate();

        a.a(this, new a.a_2() {});

        // The null check keeps a second tracker from being registered if one already exists.
        if (ActivityTracker.instance == null) {
            registerActivityLifecycleCallbacks(ActivityTracker.instance = new ActivityTracker());
        }

        if (ApiClient.instance == null) {
            ApiClient.instance = new ApiClient(this);
        }

        c.a(this);

        AppConfigProvider.getInstance(this);

        k_2.c(2);

        e config = initImageLoaderConfig(this);
        d.o.a.b.d_2.a().a(config);

        // Runs on its own thread, so onCreate does not wait for this startup call.
        new Thread(() -> m_2.e_3.a(
                TLApplication.this,
                "YOUR_API_KEY",
                true,
                new StartupCallback(TLApplication.this)))
                .start();

        s_2.p.getLifecycle().a(new i() {

            @r_2(f.a.ON_STOP)
            public void onEnterBackground() {
                a0.a.a.c.a("onEnterBackground", new Object[0]);
                AppConfigProvider appConfigProvider = AppConfigProvider.getInstance(TLApplication.this);
                // The state only changes from foreground to background, not from any other state.
                if (appConfigProvider.isForeground()) {
                    appConfigProvider.setAppState(AppConfigProvider.AppState.BACKGROUND);
                }

                if (AppConfigProvider.getInstance(TLApplication.this).getSession() != null) {
                    ChatManager chatManager = ChatManager.getInstance(TLApplication.this);
                    chatManager.pendingRequests.clear();
                    // Cancelling first keeps exactly one pending stop, even after repeated stop
                    // events.
                    chatManager.handler.removeCallbacks(chatManager.stopRunnable);
                    // Stop the chat if the app stays in the background for three minutes
                    chatManager.handler.postDelayed(chatManager.stopRunnable, 180000L);
                }

            }

            @r_2(f.a.ON_START)
            public void onEnterForeground() {
                a0.a.a.c.a("onEnterForeground", new Object[0]);

                AppConfigProvider appConfigProvider = AppConfigProvider.getInstance(TLApplication.this);
                // The user is refreshed only on an actual switch into foreground with a session,
                // not on every start event.
                if (appConfigProvider.appState != AppConfigProvider.AppState.FORCEGROUND) {
                    appConfigProvider.setAppState(AppConfigProvider.AppState.FORCEGROUND);
                    if (AppConfigProvider.getInstance(AppConfigProvider.appContext).getSession() != null) {
                        ApiClient.getInstance(AppConfigProvider.appContext).refreshUser(null);
                    }
                }

                // The app-open event is logged on every start event, even if the state was already
                // foreground.
                AnalyticsTracker.getInstance(TLApplication.this).logEvent(getString(R.string.event_app_open));

                if (AppConfigProvider.getInstance(TLApplication.this).getSession() != null) {
                    ChatManager chatManager = ChatManager.getInstance(TLApplication.this);
                    chatManager.startChat("startChat from TLApplication onEnterForeground", ChatManager.Severity.MEDIUM);
                    chatManager.connect((ChatStartParams) null);
                    chatManager.setActive(true);
                }

            }

        });

    }

    /**
     * Fills the image loader builder's fields directly. Each option gets the same overlap warning
     * its setter would log, then any unset parts get defaults.
     */
    private static e initImageLoaderConfig(Context context) {
        File cacheDir = h.a(context);
        e.b builder = new e.b(context);
        if (builder.g_3 != null || builder.h != null) {
            d.o.a.c.c.c("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        builder.k = 5;
        if (builder.g_3 != null || builder.h != null) {
            d.o.a.c.c.c("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        builder.l = 4;
        builder.m = true;
        d.o.a.a.a.b.b diskCache = new d.o.a.a.a.b.b(cacheDir, 604800L);
        if (builder.p > 0L || builder.q > 0) {
            d.o.a.c.c.c("diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
        }
        if (builder.t != null) {
            d.o.a.c.c.c("diskCache() and diskCacheFileNameGenerator() calls overlap each other");
        }
        builder.s = diskCache;
        d.o.a.a.a.c.c fileNameGenerator = new d.o.a.a.a.c.c();
        if (builder.s != null) {
            d.o.a.c.c.c("diskCache() and diskCacheFileNameGenerator() calls overlap each other");
        }
        builder.t = fileNameGenerator;
        if (builder.g_3 != null || builder.h != null) {
            d.o.a.c.c.c("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        builder.n = g.FIFO;
        // 7340032 is 7 × 1048576.
        d.o.a.a.b.c.a memoryCache = new d.o.a.a.b.c.a(7340032);
        if (builder.o != 0) {
            d.o.a.c.c.c("memoryCache() and memoryCacheSize() calls overlap each other");
        }
        builder.r = memoryCache;
        d.o.a.c.c.c("memoryCache() and memoryCacheSize() calls overlap each other");
        builder.o = 7340032;
        if (builder.r != null) {
            d.o.a.c.c.c("memoryCache() and memoryCacheSize() calls overlap each other");
        }
        // 15% of the maximum heap
        builder.o = (int) (15 / 100.0F * Runtime.getRuntime().maxMemory());
        if (builder.s != null) {
            d.o.a.c.c.c("diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
        }
        builder.p = 52428800;
        builder.u = new d.o.a.b.p.a(context);

        // Executors are created only when none were supplied. Otherwise the flags record that
        // custom ones are in use.
        if (builder.g_3 == null) {
            builder.g_3 = h.a(builder.k, builder.l, builder.n);
        } else {
            builder.i = true;
        }
        if (builder.h == null) {
            builder.h = h.a(builder.k, builder.l, builder.n);
        } else {
            builder.j = true;
        }
        // Prefers a "uil-images" subfolder and uses the base folder if that subfolder cannot be
        // created.
        if (builder.s == null) {
            if (builder.t == null) {
                builder.t = new d.o.a.a.a.c.b();
            }
            Context builderContext = builder.a;
            d.o.a.a.a.c.a nameGenerator = builder.t;
            long diskCacheSize = builder.p;
            int diskCacheFileCount = builder.q;
            File fallbackDir = h.a(builderContext, false);
            File fallbackImagesDir = new File(fallbackDir, "uil-images");
            if (fallbackImagesDir.exists() || fallbackImagesDir.mkdir()) {
                fallbackDir = fallbackImagesDir;
            }
            d.o.a.a.a.a defaultDiskCache = null;
            if (diskCacheSize > 0L || diskCacheFileCount > 0) {
                File baseDir = h.a(builderContext);
                File imagesDir = new File(baseDir, "uil-images");
                File primaryDir = !imagesDir.exists() && !imagesDir.mkdir() ? baseDir : imagesDir;
                try {
                    defaultDiskCache = new d.o.a.a.a.b.d.b(primaryDir, fallbackDir, nameGenerator, diskCacheSize, diskCacheFileCount);
                } catch (IOException ioException) {
                    // A failed limited cache is only logged; the unlimited cache below takes its
                    // place.
                    d.o.a.c.c.a(ioException);
                }
            }
            // Unlimited cache when no size limit is set or the limited one could not be created
            if (defaultDiskCache == null) {
                File baseDir = h.a(builderContext);
                defaultDiskCache = new d.o.a.a.a.b.c(baseDir, fallbackDir, nameGenerator);
            }
            builder.s = defaultDiskCache;
        }
        if (builder.r == null) {
            Context builderContext = builder.a;
            int memoryCacheSize = builder.o;
            // With a memory class of 64 and no large heap, the size is 64 × 1048576 / 8 = 8388608.
            if (memoryCacheSize == 0) {
                ActivityManager activityManager = (ActivityManager) builderContext.getSystemService("activity");
                int memoryClass = activityManager.getMemoryClass();
                // An eighth of the app's memory class, using the large heap class when requested
                memoryCacheSize = ((builderContext.getApplicationInfo().flags & 0x100000) != 0
                        ? activityManager.getLargeMemoryClass() : memoryClass) * 1048576 / 8;
            }
            builder.r = new d.o.a.a.b.c.c(memoryCacheSize);
        }
        if (builder.m) {
            builder.r = new d.o.a.a.b.c.b(builder.r, new d_2());
        }
        if (builder.u == null) {
            builder.u = new d.o.a.b.p.a(builder.a);
        }
        if (builder.v == null) {
            builder.v = new d.o.a.b.n.a(builder.x);
        }
        if (builder.w == null) {
            builder.w = new d.o.a.b.c.b().a();
        }

        // The config is built only after every default above has been filled in.
        e config = new e(builder, null);

        return config;
    }

}
