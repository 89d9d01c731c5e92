/*
 * Gathers device, locale and carrier facts plus a persistent install id, caching each in a static
 * field so most lookups run once per process. String caches start empty, and a getter queries
 * again while its value is still empty. The id lives in the "p_info" preferences under "uuid".
 * initUuid loads it or, when absent, builds one from build fields and the Wi-Fi MAC. getUuid loads
 * or creates a random id only while uuid is still null. Both may write through saveUuid, which
 * leaves that key alone in the file.
 */
package com.ucweb.union.base.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ucweb.union.ads.ImageDownloadUtils;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public final class DeviceInfo {

    /**
     * Carries the Context that initUuid hands to saveUuid; resetUuid gives the outer uuid field a
     * fresh random UUID without storing it.
     */
    public static final class UuidHolder {
        Context context;

        UuidHolder(Context context) {
            this.context = context;
        }

        public static void resetUuid() {
            uuid = UUID.randomUUID().toString();
        }
    }

    /**
     * An empty string means "not loaded", which the getters test before querying again.
     */
    private static String country = "";
    private static String androidId = "";
    private static String operatorName = "";
    private static String language = "";
    private static String timeZone = "";
    private static String uuid;

    public static String getAndroidId() {
        if (ImageDownloadUtils.context == null)
            return "";
        if (StringUtils.isEmpty(androidId)) {
            try {
                androidId = Settings.Secure.getString(ImageDownloadUtils.context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Throwable ignored) {
            }
        }
        return androidId;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String getSerial() {
        // Build.SERIAL is read only when ImageDownloadUtils.sdk accepts the Gingerbread level;
        // otherwise the result is an empty string.
        return ImageDownloadUtils.sdk(Build.VERSION_CODES.GINGERBREAD) ? Build.SERIAL : "";
    }

    public static String getModel() {
        return Build.MODEL;
    }


    /**
     * 获取手机品牌
     */
    public static String getBrand() {
        String brand = Build.BRAND;
        // Build.BRAND may be null, and null is returned unchanged.
        if (brand != null) {
            brand = brand.toLowerCase();
        }
        return brand;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOperatorName(Context context) {
        if (context == null)
            return "";

        // The name is cached only once it is non-empty, so a device reporting an empty operator
        // name is queried on every call. A failure is logged and the old value returned.
        if (StringUtils.isEmpty(operatorName)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                operatorName = tm.getNetworkOperatorName();
            } catch (Exception e) {
                Log.e("", Log.getStackTraceString(e));
            }
        }
        return operatorName;
    }

    public static String getCountry() {
        if (StringUtils.isEmpty(country)) {
            try {
                Locale l = ImageDownloadUtils.config().locale;
                // An empty country becomes "zz", so after one successful read the cache is never
                // empty and later locale changes are not picked up.
                country = StringUtils.defaultIfEmpty(l.getCountry(), "zz");
            } catch (Exception e) {
                Log.e("", Log.getStackTraceString(e));
            }
        }
        return country;
    }

    public static String getLanguage() {
        if (StringUtils.isEmpty(language)) {
            try {
                Locale l = ImageDownloadUtils.config().locale;
                // Same rule as the country: "zz" replaces an empty language and freezes the cache.
                language = StringUtils.defaultIfEmpty(l.getLanguage(), "zz");
            } catch (Exception e) {
                Log.e("", Log.getStackTraceString(e));
            }
        }
        return language;
    }

    public static String getTimeZone() {
        try {
            if (StringUtils.isEmpty(timeZone)) {
                // Gives the long standard-time name in US English, e.g. "Pacific Standard Time"
                // for America/Los_Angeles. An AssertionError is also caught and leaves the cache
                // as it was.
                timeZone = TimeZone.getDefault().getDisplayName(Locale.US);
            }
        } catch (AssertionError | Exception e) {
        }
        return timeZone;
    }

    private static String extraId = "";

    public static String getUuid(Context context) {

        if (context == null)
            return "";
        // Runs once per process. A stored "uuid" wins; otherwise the fallback is a random UUID
        // plus "-" and the current epoch milliseconds. Either way the value is written back at
        // once.
        if (uuid == null) {
            SharedPreferences sp = context.getSharedPreferences("p_info", Context.MODE_PRIVATE);
            String defaultUuid = UUID.randomUUID().toString() + "-" + System.currentTimeMillis();
            uuid = sp.getString("uuid", defaultUuid);
            saveUuid(context);
        }
        return uuid;
    }

    private static void saveUuid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("p_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // clear() drops every other key in "p_info", leaving "uuid" as its only entry.
        editor.clear();
        editor.putString("uuid", uuid);
        // apply() writes asynchronously; commit() blocks until the write is done.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Builds an id only when nothing is stored, marked by the "default" fallback. If the Wi-Fi
     * service, connection info or MAC address is missing, a random id is set without persisting
     * it. Otherwise "model|manufacturer|extraId|mac" is saved.
     */
    public static void initUuid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("p_info", Context.MODE_PRIVATE);
        // "default" stands for a missing key; any other stored string is taken as the id, and
        // nothing more happens.
        uuid = sp.getString("uuid", "default");
        if (uuid == null || "default".equals(uuid)) {
            UuidHolder holder = new UuidHolder(context);
            try {
                WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiMan == null) {
                    UuidHolder.resetUuid();
                    return;
                }
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                if (wifiInf == null) {
                    UuidHolder.resetUuid();
                    return;
                }
                String macAddress = wifiInf.getMacAddress();
                if (macAddress == null) {
                    UuidHolder.resetUuid();
                    return;
                }
                String md = Build.MODEL + "|" + Build.MANUFACTURER + "|";
                StringBuilder sb = new StringBuilder(md);
                // With extraId at its initial "", this segment is a bare "|".
                if (extraId != null) {
                    String ad = extraId + "|";
                    sb.append(ad);
                } else {
                    String ad = "ad" + UUID.randomUUID().getMostSignificantBits() + "|";
                    sb.append(ad);
                }
                // An empty MAC is replaced by "ad" plus the current milliseconds. For example,
                // model "M1", manufacturer "Mk" and MAC "aa:bb:cc:dd:ee:ff" give
                // "M1|Mk||aa:bb:cc:dd:ee:ff".
                String key = TextUtils.isEmpty(macAddress) ? "ad" + System.currentTimeMillis() : macAddress;
                sb.append(key);
                uuid = sb.toString();
                // Only this path persists the built id.
                DeviceInfo.saveUuid(holder.context);
            } catch (Exception e) {
                Log.e("", Log.getStackTraceString(e));
                UuidHolder.resetUuid();
            }
        }
    }

}
