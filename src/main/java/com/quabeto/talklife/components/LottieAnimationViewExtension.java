package com.quabeto.talklife.components;

import a0.a.a;

import android.content.Context;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import d.o.a.b.c;
import d.r.a.b;
import d.r.a.e;

import java.io.IOException;
import java.io.InputStream;

import w.e0;
import w.f;
import w.g;
import w.g0;
import w.k0;

/**
 * Lottie view that can also show plain images or GIFs loaded from a URL.
 */
public class LottieAnimationViewExtension extends LottieAnimationView {
  /**
   * Created on the first loadGif call and shared by every instance afterwards.
   */
  public static e0 sharedClient;

  public void loadAnimationFromUrl(String url) {
    setFailureListener(error -> {
      error.printStackTrace();
      // Failures are only logged, with the URL, and the view is left unchanged.
      a.a(LottieAnimationViewExtension.class.getSimpleName()).a(">> fail json parser url: %s", url);
    });
    setAnimationFromUrl(url);
    setCacheComposition(true);
  }

  public void displayImage(String url) {
    c.b builder = new c.b();
    builder.i = true;
    builder.m = true;
    c options = builder.a();
    d.o.a.b.d_2.a().a(url, this, options);
  }

  public void loadGifFromUrl(String url) {
    try {
      // Only errors thrown while starting the request are caught here. Later failures happen
      // inside the async callback.
      loadGif(getContext(), url, this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setResourceId(int resource) {
    setImageResource(resource);
  }

  public LottieAnimationViewExtension(Context context) {
    super(context);
  }

  public LottieAnimationViewExtension(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LottieAnimationViewExtension(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public static void loadGif(final Context context, String url, ImageView imageView) {

    if (sharedClient == null) {
      e0.a builder = new e0.a();
      // Disk cache in the app cache dir, capped at 10383360 bytes (about 9.9 MiB).
      builder.k = new w.d_2(context.getCacheDir(), 10383360L);
      sharedClient = new e0(builder);
    }

    g0.a builder = new g0.a();
    builder.b(url);
    g0 request = builder.a();
    FirebasePerfOkHttpClient.enqueue(sharedClient.a(request), new g() {
      // Network failures are ignored and the view keeps its current image.
      @Override public void a(f call, IOException ignored) {
      }

      @Override public void a(f call, k0 response) {
        try {
          if (imageView != null) {
            InputStream stream = response.o.a();
            d.r.a.a gifFromStream = d.r.a.a.b(stream);
            d.r.a.d_2.a(imageView);
            if (imageView instanceof ImageView) {
              e gifData = gifFromStream.a();
              if (gifData == null) {
                throw new NullPointerException();
              }
              // Bounds are rounded outward: left and top truncate, right and bottom take the
              // ceiling, so a right edge of 99.2 becomes 100.
              d.r.a.d_2 drawable = new d.r.a.d_2(gifData.a);
              RectF bounds = gifData.b;
              drawable.setBounds((int) bounds.left, (int) bounds.top, (int) Math.ceil(bounds.right),
                  (int) Math.ceil(gifData.b.bottom));
              // The callback may run off the main thread, so the drawable is set directly only on
              // the main looper and posted otherwise.
              if (Looper.myLooper() == Looper.getMainLooper()) {
                imageView.setImageDrawable(drawable);
              } else {
                imageView.post(new b(gifFromStream, imageView, drawable));
              }
            } else {
              e gifData = gifFromStream.a();
              if (gifData == null) {
                throw new NullPointerException();
              }
              d.r.a.d_2 drawable = new d.r.a.d_2(imageView, gifData.a);
              RectF bounds = gifData.b;
              drawable.setBounds((int) bounds.left, (int) bounds.top, (int) Math.ceil(bounds.right),
                  (int) Math.ceil(gifData.b.bottom));
              if (Looper.myLooper() == Looper.getMainLooper()) {
                imageView.setBackground(drawable);
              } else {
                imageView.post(new d.r.a.c(gifFromStream, imageView, drawable));
              }
            }
            stream.close();
          }
        } catch (Throwable throwable) {
          // Any failure, including a GIF that cannot be decoded, leaves the callback unwrapped.
          throw rethrow(throwable);
        }
      }

      // Rethrows any throwable, checked or not, without wrapping it.
      @SuppressWarnings("unchecked")
      private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
      }
    });
  }
}
