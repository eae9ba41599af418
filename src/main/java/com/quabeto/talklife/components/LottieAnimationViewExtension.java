/*
 * Lottie view with three loaders. It plays Lottie JSON from a URL, logging the URL on failure. It
 * shows a plain image through Universal Image Loader with disk caching. It downloads through a
 * shared OkHttp client, parses the body with Sharp and sets the result as a drawable. The OkHttp
 * path runs on a background thread, and view updates are moved to the main thread.
 */
package com.quabeto.talklife.components;

import timber.log.Timber;

import android.content.Context;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pixplicity.sharp.Sharp;
import com.pixplicity.sharp.SharpDrawable;
import com.pixplicity.sharp.SharpPicture;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LottieAnimationViewExtension extends LottieAnimationView {
  /**
   * Created on the first loadGif call and reused by every later one, so they all share one disk
   * cache.
   */
  public static OkHttpClient sharedClient;

  public void loadAnimationFromUrl(String url) {
    // Set before loading so failures from this load are logged together with its URL.
    setFailureListener(error -> {
      error.printStackTrace();
      Timber.tag(LottieAnimationViewExtension.class.getSimpleName()).e(">> fail json parser url: %s", url);
    });
    setAnimationFromUrl(url);
    setCacheComposition(true);
  }

  public void displayImage(String url) {
    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
    // Caches on disk and honours EXIF orientation.
    builder.cacheOnDisk(true);
    builder.considerExifParams(true);
    DisplayImageOptions options = builder.build();
    ImageLoader.getInstance().displayImage(url, this, options);
  }

  public void loadGifFromUrl(String url) {
    try {
      // Only exceptions thrown while starting the request are caught here; response errors are
      // handled inside the callback.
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
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      // The cache lives in the app's cache directory, limited to 10383360 bytes.
      builder.cache(new Cache(context.getCacheDir(), 10383360L));
      sharedClient = builder.build();
    }

    Request.Builder builder = new Request.Builder();
    builder.url(url);
    Request request = builder.build();
    // Enqueued asynchronously through the Firebase Performance wrapper, so the callbacks run on an
    // OkHttp thread.
    FirebasePerfOkHttpClient.enqueue(sharedClient.newCall(request), new Callback() {
      // Network failures are ignored and the view keeps its current image.
      @Override public void onFailure(Call call, IOException ignored) {
      }

      @Override public void onResponse(Call call, Response response) {
        try {
          if (imageView != null) {
            InputStream stream = response.body().byteStream();
            Sharp gifFromStream = Sharp.loadInputStream(stream);
            SharpDrawable.prepareView(imageView);
            if (imageView instanceof ImageView) {
              SharpPicture gifData = gifFromStream.getSharpPicture();
              if (gifData == null) {
                throw new NullPointerException();
              }
              // Right and bottom are rounded up so a fractional edge is not clipped. Example:
              // right 99.2 becomes 100.
              SharpDrawable drawable = new SharpDrawable(gifData.getPicture());
              RectF bounds = gifData.getBounds();
              drawable.setBounds((int) bounds.left, (int) bounds.top, (int) Math.ceil(bounds.right),
                  (int) Math.ceil(gifData.getBounds().bottom));
              // Off the main thread, the change is posted to the view's thread.
              if (Looper.myLooper() == Looper.getMainLooper()) {
                imageView.setImageDrawable(drawable);
              } else {
                imageView.post(() -> imageView.setImageDrawable(drawable));
              }
            } else {
              SharpPicture gifData = gifFromStream.getSharpPicture();
              if (gifData == null) {
                throw new NullPointerException();
              }
              SharpDrawable drawable = new SharpDrawable(imageView, gifData.getPicture());
              RectF bounds = gifData.getBounds();
              drawable.setBounds((int) bounds.left, (int) bounds.top, (int) Math.ceil(bounds.right),
                  (int) Math.ceil(gifData.getBounds().bottom));
              if (Looper.myLooper() == Looper.getMainLooper()) {
                imageView.setBackground(drawable);
              } else {
                imageView.post(() -> imageView.setBackground(drawable));
              }
            }
            stream.close();
          }
        } catch (Throwable throwable) {
          // Any failure, including a GIF that cannot be decoded, is only logged, and the view
          // keeps its current image as after a network failure.
          throwable.printStackTrace();
        } finally {
          // Closed in finally so the connection is released on success and on error.
          response.close();
        }
      }
    });
  }
}
