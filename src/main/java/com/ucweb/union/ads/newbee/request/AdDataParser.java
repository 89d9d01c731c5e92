package com.ucweb.union.ads.newbee.request;

import com.insight.sdk.ads.NativeAdAssets;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads one element of the ad server's "ads" array: ad_id, ulink_id, title, icon, click_url,
 * click_extra, extra_url, deeplink, pkg_name, md5, ad_style, impression_url, impression_extra,
 * click_report_url, c_trackers (array of URLs). Absent keys read as "".
 */
public final class AdDataParser {
  private AdDataParser() {
  }

  /** null when json is null. */
  public static NewbeeAdData parse(JSONObject json) {
    if (json == null) {
      return null;
    }
    NewbeeAdData data = new NewbeeAdData();
    data.adId = json.optString("ad_id");
    data.ulinkId = json.optString("ulink_id");
    data.title = json.optString("title");
    String icon = json.optString("icon");
    data.icon = icon.isEmpty() ? null : new NativeAdAssets.Image(icon);
    data.clickUrl = json.optString("click_url");
    data.clickExtra = json.optString("click_extra");
    data.extraUrl = json.optString("extra_url");
    data.deeplink = json.optString("deeplink");
    data.pkgName = json.optString("pkg_name");
    data.md5 = json.optString("md5");
    data.adStyle = json.optString("ad_style");
    data.impressionUrl = json.optString("impression_url");
    data.impressionExtra = json.optString("impression_extra");
    data.clickReportUrl = json.optString("click_report_url");
    JSONArray trackers = json.optJSONArray("c_trackers");
    if (trackers != null) {
      List<String> list = new ArrayList<>();
      for (int i = 0; i < trackers.length(); i++) {
        list.add(trackers.optString(i));
      }
      data.cTrackers = list;
    }
    return data;
  }
}
