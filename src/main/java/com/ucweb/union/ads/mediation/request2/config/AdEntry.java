package com.ucweb.union.ads.mediation.request2.config;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One ad network entry of a placement, as the fetched config gives it (keys such as "adn",
 * "slotId", "app_id", "placement_id", "advertiser", "priority", "enable"), plus what the app's
 * request adds (extras, custom parameters, location and article values).
 */
public class AdEntry {
  private final Map<String, Object> values = new HashMap<>();
  /** 0 pending, 1 loaded, 2 error. */
  public int loadState;
  public Map extras;
  public Map<String, Object> customParams = new HashMap<>();
  public String appId;
  public String slotId;
  public String adnName;
  public String adnId;
  public String advertiserId;
  public String unit;
  public String type;
  public String sdkVersion;
  public String fbAdVersion;
  public String psid;
  public String admobAppId;
  private Object appAdxKey;
  private Object slotAdxKey;

  public AdEntry(JSONObject json) {
    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
      String key = keys.next();
      values.put(key, json.opt(key));
    }
    appId = getString("app_id");
    slotId = getString("slotId");
    adnName = getString("adn");
    adnId = getString("adn_id");
    advertiserId = getString("advertiser");
    unit = getString("unit");
    type = getString("type");
  }

  public String getString(String key) {
    Object value = values.get(key);
    return value == null || value == JSONObject.NULL ? null : String.valueOf(value);
  }

  public int getInt(String key) {
    try {
      return Integer.parseInt(getString(key));
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public String getAdnName() {
    return adnName == null ? "" : adnName;
  }

  public boolean isEnabled() {
    return !"0".equals(getString("enable"));
  }

  public void setAppAdxKey(Object appAdxKey) {
    this.appAdxKey = appAdxKey;
  }

  public void setSlotAdxKey(Object slotAdxKey) {
    this.slotAdxKey = slotAdxKey;
  }

  public String getExtra(String key) {
    Object value = extras == null ? null : extras.get(key);
    return value == null ? null : String.valueOf(value);
  }

  public String getLatitude() {
    return getString("latitude");
  }

  public String getLongitude() {
    return getString("longitude");
  }

  public String getCity() {
    return getString("city");
  }

  public String getProvince() {
    return getString("province");
  }

  public String getCountry() {
    return getString("country");
  }

  public String getUrl() {
    return getString("url");
  }

  public String getCp() {
    return getString("cp");
  }

  public String getChannel() {
    return getString("channel");
  }

  public String getArticleId() {
    return getString("articleId");
  }

  public String getKeyword() {
    return getString("keyword");
  }

  public String getPageNo() {
    return getString("pageNo");
  }

  public String getBid() {
    return getString("bid");
  }

  @Override
  public String toString() {
    return "AdEntry{" + values + ", appAdxKey=" + appAdxKey + ", slotAdxKey=" + slotAdxKey + '}';
  }
}
