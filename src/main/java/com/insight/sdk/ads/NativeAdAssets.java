package com.insight.sdk.ads;

import java.util.List;

/** What a native ad shows: its title, subtitle and cover images. */
public class NativeAdAssets {
  private final String title;
  private final String subTitle;
  private final List<Image> covers;

  public NativeAdAssets(String title, String subTitle, List<Image> covers) {
    this.title = title;
    this.subTitle = subTitle;
    this.covers = covers;
  }

  public String getTitle() {
    return title;
  }

  public String getSubTitle() {
    return subTitle;
  }

  public List<Image> getCovers() {
    return covers;
  }

  public static class Image {
    /** 1 once the image is downloaded. */
    public int loadState;
    private final String url;

    public Image(String url) {
      this.url = url;
    }

    public String getUrl() {
      return url;
    }

    @Override
    public String toString() {
      return url;
    }
  }
}
