package com.ucweb.union.image.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.ucweb.union.ads.ImageDownloadUtils;

import java.io.IOException;
import java.io.InputStream;

/** Drawable of a GIF image, decoded by the platform's bitmap decoder. */
public class GifDrawable extends BitmapDrawable {
  public GifDrawable(InputStream stream) throws IOException {
    super(ImageDownloadUtils.resources(), decode(stream));
  }

  private static Bitmap decode(InputStream stream) throws IOException {
    Bitmap bitmap = BitmapFactory.decodeStream(stream);
    if (bitmap == null) {
      throw new IOException("not a GIF image");
    }
    return bitmap;
  }
}
