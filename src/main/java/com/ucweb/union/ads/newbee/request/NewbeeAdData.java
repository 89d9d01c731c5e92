package com.ucweb.union.ads.newbee.request;

import com.insight.sdk.ads.NativeAdAssets;

import java.util.List;

/** One Newbee ad as the ad server describes it; made by AdDataParser. */
public class NewbeeAdData {
  String adId;
  String ulinkId;
  String title;
  NativeAdAssets.Image icon;
  String clickUrl;
  String clickExtra;
  String extraUrl;
  String deeplink;
  String pkgName;
  String md5;
  String adStyle;
  String impressionUrl;
  String impressionExtra;
  String clickReportUrl;
  List<String> cTrackers;

  NewbeeAdData() {
  }

  public String getAdId() {
    return adId;
  }

  public String getUlinkId() {
    return ulinkId;
  }

  public String getTitle() {
    return title;
  }

  /** The icon image, null when the ad has none. */
  public NativeAdAssets.Image getIcon() {
    return icon;
  }

  public String getClickUrl() {
    return clickUrl;
  }

  public String getClickExtra() {
    return clickExtra;
  }

  /** The download (APK) URL behind the click, if any. */
  public String getExtraUrl() {
    return extraUrl;
  }

  public String getDeeplink() {
    return deeplink;
  }

  public String getPkgName() {
    return pkgName;
  }

  public String getMd5() {
    return md5;
  }

  public String getAdStyle() {
    return adStyle;
  }

  public String getImpressionUrl() {
    return impressionUrl;
  }

  public String getImpressionExtra() {
    return impressionExtra;
  }

  public String getClickReportUrl() {
    return clickReportUrl;
  }

  /** Click trackers, called when an APK ad is clicked. */
  public List<String> getCTrackers() {
    return cTrackers;
  }
}
