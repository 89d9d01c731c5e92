package com.ucweb.union.ads.mediation.debug;

import com.ucweb.union.ads.common.storage.KeyValueStore;

/**
 * Debug overrides of the Newbee request fields (AdRequestPostBuilderDebug), kept under the body's
 * key names; empty = no override. "insight_url" replaces the slot's ad URL in debug mode.
 */
public class DebugConfig extends KeyValueStore {
  private DebugConfig() {
    super("debug_config");
  }

  private String get(String key) {
    return getString(key, "");
  }

  public String getAsid() {
    return get("asid");
  }

  public String getIp() {
    return get("ip");
  }

  public String getUserAgent() {
    return get("ua");
  }

  public String getCn() {
    return get("cn");
  }

  public String getOsLanguage() {
    return get("m_os_language");
  }

  public String getBrand() {
    return get("brand");
  }

  public String getModel() {
    return get("model");
  }

  public String getNet() {
    return get("net");
  }

  public String getIsp() {
    return get("isp");
  }

  public String getTimeZone() {
    return get("tz");
  }

  public String getAndroidId() {
    return get("androidId");
  }

  public String getAdid() {
    return get("adid");
  }

  public String getPackageName() {
    return get("pkg");
  }

  public String getVersionCode() {
    return get("vc");
  }

  public String getVersionName() {
    return get("vn");
  }

  public String getSdkVersionName() {
    return get("sdk_vn");
  }

  /** Numeric text. */
  public String getSdkVersionCode() {
    return get("sdk_vc");
  }

  public String getUtdid() {
    return get("utdid");
  }

  public String getAid() {
    return get("aid");
  }

  public String getLatitude() {
    return get("latitude");
  }

  public String getLongitude() {
    return get("longitude");
  }

  public String getCity() {
    return get("city");
  }

  public String getProvince() {
    return get("province");
  }

  public String getCountry() {
    return get("country");
  }

  public String getUrl() {
    return get("url");
  }

  public String getCp() {
    return get("cp");
  }

  public String getChannel() {
    return get("channel");
  }

  public String getArticleId() {
    return get("articleId");
  }

  public String getKeyword() {
    return get("keyword");
  }

  public String getPageNo() {
    return get("pageno");
  }

  public String getBid() {
    return get("bid");
  }

  public String getOsVersion() {
    return get("os_version");
  }
}
