package com.insight.sdk.entity;

import java.io.Serializable;

/** What an ad click hands to a download or web view: the URL and the ad it came from. */
public class DownloadEntity implements Serializable {
  private String url;
  private String iconUrl;
  private String id;
  private String md5;
  private String pkgName;
  private String title;
  /** 38182 normally, 38183 when sent as a download broadcast. */
  private int event;
  private String extra;

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }

  public void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setMd5(String md5) {
    this.md5 = md5;
  }

  public void setPkgName(String pkgName) {
    this.pkgName = pkgName;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  public void setEvent(int event) {
    this.event = event;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }
}
