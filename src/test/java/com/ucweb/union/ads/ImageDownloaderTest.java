package com.ucweb.union.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.insight.sdk.ads.NativeAdAssets.Image;
import com.ucweb.union.image.gif.GifDrawable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {
  private final List<Object> got = new CopyOnWriteArrayList<>();
  private final ImageDownloader.Delegate delegate = new ImageDownloader.Delegate() {
    @Override public void onSuccess(Drawable d) { got.add(d); }
    @Override public void onFail() { got.add("fail"); }
  };
  private StubServer server;

  @Before
  public void setUp() {
    ImageDownloadUtils.init(RuntimeEnvironment.getApplication());
    server = StubServer.start();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private Image image(String path) {
    return new Image(server.base() + path);
  }

  private static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(50);
    }
  }

  @Test
  public void queuedPngAndGifDecodeToTheirDrawables() throws Exception {
    ImageDownloader.downloadImage(image("/img/ad.png"), delegate);
    ImageDownloader.downloadImage(image("/img/ad.gif"), delegate);
    await(() -> got.size() == 2);
    assertTrue(got.get(0) instanceof BitmapDrawable);
    assertEquals(16, ((Drawable) got.get(0)).getIntrinsicWidth());
    assertTrue(got.get(1) instanceof GifDrawable);
  }

  @Test
  public void emptyOrMissingUrlFails() throws Exception {
    ImageDownloader.downloadImage(new Image(""), delegate);
    ImageDownloader.downloadImage(image("/img/none.png"), delegate);
    await(() -> got.size() == 2);
    assertEquals(List.of("fail", "fail"), got);
  }

  @Test
  public void displayShowsImageOrPlaceholderOnFailure() throws Exception {
    ImageView none = new ImageView(RuntimeEnvironment.getApplication());
    ImageView bad = new ImageView(RuntimeEnvironment.getApplication());
    ImageView ok = new ImageView(RuntimeEnvironment.getApplication());
    Drawable placeholder = new ColorDrawable(0xffff0000);
    ImageDownloader.downloadAndDisplayImage(new Image(""), none);
    ImageDownloader.downloadAndDisplayImage(image("/img/none.png"), bad, placeholder);
    ImageDownloader.downloadAndDisplayImage(image("/img/ad.png"), ok);
    await(() -> ok.getDrawable() != null);
    assertNull(none.getDrawable());
    assertSame(placeholder, bad.getDrawable());
    assertTrue(ok.getDrawable() instanceof BitmapDrawable);
  }
}
