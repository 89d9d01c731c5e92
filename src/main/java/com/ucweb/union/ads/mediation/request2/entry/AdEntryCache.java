package com.ucweb.union.ads.mediation.request2.entry;

import android.content.Context;

import com.ucweb.union.ads.ImageDownloadUtils;
import com.ucweb.union.ads.common.storage.KeyValueStore;

/**
 * What the SDK keeps about the user and device across requests: ids, marks of when things
 * happened, and the versions a request last gave. The encrypted values of the config request
 * are computed once per process and kept in the static fields.
 */
public class AdEntryCache extends KeyValueStore {
  public static String encryptedMac;
  public static String encryptedImei;
  public static String encryptedUtdid;
  public static String encryptedAdid;
  public static String encryptedCity;
  public static String encryptedProvince;
  public static String encryptedCountry;

  private AdEntryCache() {
    super("ad_entry_cache");
  }

  /** Stores the time of the event named key. */
  public void mark(String key) {
    putString(key, String.valueOf(System.currentTimeMillis()));
  }

  public String getUid() {
    return ImageDownloadUtils.getUserId();
  }

  public String currentKey() {
    return getUid();
  }

  public String getMac(String uid) {
    return getString("mac_" + uid, "");
  }

  public String getImei(String uid) {
    return getString("imei_" + uid, "");
  }

  public String getMac(Context context) {
    return getMac(getUid());
  }

  public String getImei(Context context) {
    return getImei(getUid());
  }

  public Context getContext() {
    return ImageDownloadUtils.appContext();
  }

  /** The advertising id the app last handed in (params 105). */
  public String getGaid() {
    return getString("gaid", "");
  }

  public String getAppLanguage(Context context) {
    return context.getSharedPreferences("sdk_pref", 0).getString("app_language", "");
  }

  public String getSubVersion(Context context) {
    return context.getSharedPreferences("sdk_pref", 0).getString("sv", "");
  }

  public String getUtdid(Context context) {
    return getString("utd_" + getUid(), "");
  }

  public String getAid(Context context) {
    return getString("aid_" + getUid(), "");
  }

  public void saveSdkVersion(String key, String sdkVersion) {
    putString("sdk_version_" + key, sdkVersion);
  }

  public void saveFbAdVersion(String key, String fbAdVersion) {
    putString("fb_ad_version_" + key, fbAdVersion);
  }

  public void savePsid(String key, String psid) {
    putString("psid_" + key, psid);
  }
}
