/*
 * Builds AES-encrypted POST ad requests from an AdEntry with no debug overrides. buildParams
 * collects the device, app, identifier, location and ad entry fields into a JSONObject. The three
 * public builders add different extras to it: none, an "adtype" of "half_screen", or a device
 * hash, request count, OS version and cached ad list. Each builder then hands the object to
 * buildRequest, which logs it, takes the URL from ConfigStore by slotId, encrypts the JSON text
 * and posts it as an octet stream.
 */
package com.ucweb.union.ads.newbee.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ucweb.union.ads.ImageDownloadUtils;
import com.ucweb.union.ads.common.AdsInfo.AdsInfoBuilder;
import com.ucweb.union.ads.common.location.LocationProvider;
import com.ucweb.union.ads.mediation.controller.AdCacheController;
import com.ucweb.union.ads.mediation.request2.config.AdEntry;
import com.ucweb.union.ads.mediation.request2.entry.AdEntryCache;
import com.ucweb.union.ads.mediation.request2.model.ConfigStore;
import com.ucweb.union.base.app.AppInfo;
import com.ucweb.union.base.locator.ComponentLocator;
import com.ucweb.union.base.util.DeviceInfo;
import com.ucweb.union.base.util.StringUtils;
import com.ucweb.union.net.MediaType;
import com.ucweb.union.net.Request;
import com.ucweb.union.net.RequestBody;
import com.ucweb.union.net.http.UserAgentHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdRequestPostBuilder {

    /**
     * There is only an octet-stream type because every request body here is encrypted.
     */
    private static MediaType octetStreamType;

    static {
        octetStreamType = MediaType.parse("application/octet-stream");
    }

    private static JSONObject buildParams(AdEntry adEntry) {
        ConfigStore configStore = ComponentLocator.get(ConfigStore.class);
        AdEntryCache adEntryCache = ComponentLocator.get(AdEntryCache.class);
        String placementId = adEntry.getString("placement_id");
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("asid", placementId);
            // The IP is the one ConfigStore holds for this entry's slotId.
            jSONObject.put("ip", configStore.getIp(adEntry.getString("slotId")));
            jSONObject.put("ua", UserAgentHelper.getUserAgent());
            jSONObject.put("format_type", "json");
            jSONObject.put("cn", DeviceInfo.getCountry());
            jSONObject.put("m_os_language", DeviceInfo.getLanguage());
            jSONObject.put("brand", DeviceInfo.getBrand());
            jSONObject.put("model", DeviceInfo.getModel());
            jSONObject.put("net", AdsInfoBuilder.getNetworkType());
            jSONObject.put("isp", DeviceInfo.getOperatorName(ImageDownloadUtils.context));
            jSONObject.put("tz", DeviceInfo.getTimeZone());
            jSONObject.put("androidId", DeviceInfo.getAndroidId());
            String gaid;
            // Falls back to the stored GAID when none is available directly.
            if (TextUtils.isEmpty(adEntryCache.getGaid())) {
                gaid = adEntryCache.getString("key_gaid", "");
                if (StringUtils.isEmpty(gaid)) {
                    gaid = ImageDownloadUtils.sharedPreferences("gaid", Context.MODE_PRIVATE).getString("gaid", "");
                }
            } else {
                gaid = adEntryCache.getGaid();
            }
            jSONObject.put("adid", gaid);
            jSONObject.put("pkg", AppInfo.getPackageName());
            jSONObject.put("vc", String.valueOf(AppInfo.getVersionCode()));
            jSONObject.put("vn", AppInfo.getVersionName());
            // The app language and the sub version are both read through the cache's own context.
            jSONObject.put("app_language", adEntryCache.getAppLanguage(adEntryCache.getContext()));
            jSONObject.put("sv", adEntryCache.getSubVersion(adEntryCache.getContext()));
            jSONObject.put("sdk_vn", "v2.1.7_release");
            jSONObject.put("sdk_vc", 100092);
            jSONObject.put("pf", "android");
            jSONObject.put("utdid", adEntryCache.getUtdid(adEntryCache.getContext()));
            jSONObject.put("aid", adEntryCache.getAid(adEntryCache.getContext()));
            // The entry's location is used when it is non-empty, and otherwise LocationProvider's
            // value for the shared context.
            jSONObject.put("latitude", TextUtils.isEmpty(adEntry.getLatitude()) ? LocationProvider.get(ImageDownloadUtils.context).latitude : adEntry.getLatitude());
            jSONObject.put("longitude", TextUtils.isEmpty(adEntry.getLongitude()) ? LocationProvider.get(ImageDownloadUtils.context).longitude : adEntry.getLongitude());
            jSONObject.put("city", adEntry.getCity());
            jSONObject.put("province", adEntry.getProvince());
            jSONObject.put("country", adEntry.getCountry());
            jSONObject.put("url", adEntry.getUrl());
            jSONObject.put("cp", adEntry.getCp());
            jSONObject.put("channel", adEntry.getChannel());
            jSONObject.put("articleId", adEntry.getArticleId());
            jSONObject.put("keyword", adEntry.getKeyword());
            jSONObject.put("pageno", adEntry.getPageNo());
            jSONObject.put("bid", adEntry.getBid());
            jSONObject.put("groupId", adEntry.getString("groupId"));
            // The "advertiser" extra of the entry is sent as "dsp_id".
            jSONObject.put("dsp_id", adEntry.getExtra("advertiser"));
            jSONObject.put("mac", adEntryCache.getMac(adEntryCache.getContext()));
            jSONObject.put("imei", adEntryCache.getImei(adEntryCache.getContext()));
            // Custom params are put last, so they overwrite fixed fields with the same key, for
            // example a custom "channel" replaces the entry's channel. Null values are skipped,
            // because org.json's put with null would remove the field set above. A map that is not
            // a HashMap is ignored.
            Map<String, Object> map = adEntry.customParams;
            if (map instanceof HashMap) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if (entry.getValue() != null) {
                        jSONObject.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("", Log.getStackTraceString(e));
        }
        return jSONObject;
    }

    private static Request buildRequest(AdEntry adEntry, JSONObject jSONObject) {
        // The plain JSON is logged before it is encrypted.
        ImageDownloadUtils.log("AdRequestPostBuilder", jSONObject.toString());
        String url = ComponentLocator.get(ConfigStore.class).getUrl(adEntry.getString("slotId"));
        // The JSON text is AES-encrypted in the platform charset, which is UTF-8 on Android.
        RequestBody body = RequestBody.create(octetStreamType, ImageDownloadUtils.aesEncrypt(jSONObject.toString().getBytes()));
        return Request.builder().url(url).method("POST", body).build();
    }

    public static Request build(AdEntry adEntry) {
        return buildRequest(adEntry, buildParams(adEntry));
    }

    /**
     * Same as build, with "adtype" set to "half_screen". A JSONException there still sends the
     * request without that field.
     */
    public static Request buildHalfScreen(AdEntry adEntry) {
        JSONObject jSONObject = buildParams(adEntry);
        try {
            jSONObject.put("adtype", "half_screen");
        } catch (JSONException e) {
            Log.e("", Log.getStackTraceString(e));
        }
        return buildRequest(adEntry, jSONObject);
    }

    /**
     * Adds the same device hash, request count and OS version fields as the debug builder, but
     * none of them can be overridden here. It also sends the cache controller's list of cached ads
     * under "cache_ad_list".
     */
    public static Request buildCached(AdEntry adEntry) {
        JSONObject jSONObject = buildParams(adEntry);
        try {
            jSONObject.put("deviceid", ImageDownloadUtils.generateUserHash());
            jSONObject.put("req_num", "1");
            // The SDK level is sent as text, for example 30 becomes "30".
            jSONObject.put("os_version", String.valueOf(DeviceInfo.getSdkInt()));
            jSONObject.put("cache_ad_list", AdCacheController.getInstance().getCachedAdList());
        } catch (JSONException e) {
            Log.e("", Log.getStackTraceString(e));
        }
        return buildRequest(adEntry, jSONObject);
    }
}
