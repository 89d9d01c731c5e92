package com.ucweb.union.ads;

import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.widget.ImageView;

import com.insight.sdk.ads.NativeAdAssets;
import com.ucweb.union.base.event.EventBus;
import com.ucweb.union.base.event.EventBusBuilder;
import com.ucweb.union.base.event.events.LoopEvent;
import com.ucweb.union.base.locator.ComponentLocator;
import com.ucweb.union.base.util.StringUtils;
import com.ucweb.union.net.Callback;
import com.ucweb.union.net.HttpClient;
import com.ucweb.union.net.Request;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ImageDownloader {
  static final String TAG = ImageDownloader.class.getSimpleName();

  private final Queue<Pair<NativeAdAssets.Image, Delegate>> pending;
  private final HttpClient httpClient;
  private final Callback callback;
  private Pair<NativeAdAssets.Image, Delegate> current;
  Drawable drawable;
  final EventBus eventBus;
  private int state;

  public static void downloadImage(NativeAdAssets.Image image,
                                   ImageDownloader.Delegate delegate) {
    ComponentLocator.get(ImageDownloader.class).enqueue(image, delegate);
  }

  public static void downloadAndDisplayImage(NativeAdAssets.Image image,
                                             ImageView view) {
    downloadAndDisplayImage(image, view, null);
  }

  public static void downloadAndDisplayImage(NativeAdAssets.Image image,
                                             ImageView view,
                                             Drawable placeholder) {
    ComponentLocator.get(ImageDownloader.class).enqueue(image, new Delegate() {
      @Override public final void onSuccess(Drawable drawable) {
        view.setImageDrawable(drawable);
      }

      @Override public final void onFail() {
        if (placeholder != null) {
          view.setImageDrawable(placeholder);
        }
      }
    });
  }

  private ImageDownloader() {
    this.httpClient = new HttpClient();
    this.callback = new ImageDownloadUtils(this);
    EventBusBuilder builder = EventBus.builder();
    builder.sendNoSubscriberEvent = false;
    this.eventBus = builder.build();
    this.pending = new ConcurrentLinkedQueue<>();
  }

  private void enqueue(NativeAdAssets.Image image, Delegate delegate) {
    pending.add(Pair.create(image, delegate));
    if (!eventBus.isRegistered(this)) {
      eventBus.register(this);
      eventBus.post(new LoopEvent(this, 1, 0));
    }
  }

  // States: 1 = take the next image, 2 = request it, 3 = deliver the result, 4 = done.
  // The loop stops while a request is in flight (result == 1) or when no state is left.
  public void onEventMainThread(LoopEvent event) {
    if (event.isSameSender(this)) {
      this.state = event.state;
      int result = event.result;
      for (;;) {
        int curState = state;
        state = 0;
        switch (curState) {
          case 1:
            state = pending.isEmpty() ? 4 : 2;
            if (state == 2) {
              current = pending.poll();
            }
            result = 0;
            break;
          case 2:
            String uri = current.first.getUrl();
            if (StringUtils.isEmpty(uri)) {
              result = -1;
              state = 3;
            } else {
              Request request = Request.newBuilder()
                  .url(uri)
                  .build();
              ImageDownloadUtils.log(TAG, "Image Request[%s]", request.url.toString());
              httpClient.newCall(request)
                  .enqueue(callback);
              result = 1;
            }
            break;
          case 3:
            Delegate delegate = current.second;
            current = null;

            switch (result) {
              case 0:
                delegate.onSuccess(drawable);
                break;
              default:
                delegate.onFail();
                break;
            }

            drawable = null;
            state = pending.isEmpty() ? 4 : 1;
            result = 0;

            break;
          case 4:
            eventBus.unregister(this);
            break;
        }

        if (result == 1 || state == 0) {
          break;
        }
      }
    }
  }

  public interface Delegate {
    void onSuccess(Drawable d);

    void onFail();
  }

}
