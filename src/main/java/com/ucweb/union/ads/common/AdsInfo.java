package com.ucweb.union.ads.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.insight.sdk.base.Params;
import com.ucweb.union.ads.ImageDownloadUtils;
import com.ucweb.union.base.app.AppInfo;
import com.ucweb.union.base.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** The device, app, network, locale and user parts of a request body. */
public final class AdsInfo {
  private AdsInfo() {
  }

  public static AdsInfoBuilder newBuilder() {
    return new AdsInfoBuilder();
  }

  public static final class AdsInfoBuilder {
    /** 107 the user hash, 108 the info version. */
    public final Params params = new Params();
    private final JSONObject json = new JSONObject();

    AdsInfoBuilder() {
    }

    public AdsInfoBuilder withDevice() {
      return put("android_id", DeviceInfo.getAndroidId()).put("model", DeviceInfo.getModel())
          .put("brand", DeviceInfo.getBrand()).put("os_version", DeviceInfo.getSdkInt());
    }

    public AdsInfoBuilder withApp() {
      return put("app_pkg", AppInfo.getPackageName()).put("app_vn", AppInfo.getVersionName())
          .put("app_vc", AppInfo.getVersionCode());
    }

    public AdsInfoBuilder withNetwork() {
      return put("net_type", getNetworkType())
          .put("isp", DeviceInfo.getOperatorName(ImageDownloadUtils.appContext()));
    }

    public AdsInfoBuilder withLocale() {
      return put("lang", DeviceInfo.getLanguage()).put("country", DeviceInfo.getCountry())
          .put("tz", DeviceInfo.getTimeZone());
    }

    public AdsInfoBuilder withUser() {
      return put("uid", ImageDownloadUtils.getUserId()).put("user_hash", params.get(107))
          .put("info_ver", params.get(108));
    }

    public JSONObject toJson() {
      return json;
    }

    private AdsInfoBuilder put(String key, Object value) {
      try {
        json.put(key, value);
      } catch (JSONException ignored) {
        // only a non-finite number is refused
      }
      return this;
    }

    /** 5 wifi, 6 another connected network, 0 none. */
    public static int getNetworkType() {
      NetworkInfo info = activeNetwork();
      if (info == null || !info.isConnected()) {
        return 0;
      }
      return info.getType() == ConnectivityManager.TYPE_WIFI ? 5 : 6;
    }

    /** "wifi", the mobile network's subtype name, or "none". */
    public static String getNetworkName() {
      NetworkInfo info = activeNetwork();
      if (info == null || !info.isConnected()) {
        return "none";
      }
      return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getSubtypeName();
    }

    private static NetworkInfo activeNetwork() {
      try {
        ConnectivityManager manager = (ConnectivityManager) ImageDownloadUtils.appContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
      } catch (RuntimeException e) {
        // no permission to read the network state
        return null;
      }
    }
  }
}
