/*
 * Builds a POST ad request for debugging, in which values from DebugConfig can replace the device,
 * app and ad entry fields. buildParams gathers the fields into a JSONObject, and build adds a
 * device hash, a request count and the OS version. build then takes the slot's URL from
 * ConfigStore, or a non-empty insight URL in debug mode. The body is sent as plain JSON, or as an
 * AES-encrypted octet stream when the "encrypt" flag in the "Debug" preferences is set. Every
 * collaborator is fetched from ComponentLocator at call time, so the class keeps no state of its
 * own beyond the two media types.
 */
package com.ucweb.union.ads.newbee.debug;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ucweb.union.ads.AdsConfig;
import com.ucweb.union.ads.ImageDownloadUtils;
import com.ucweb.union.ads.common.AdsInfo.AdsInfoBuilder;
import com.ucweb.union.ads.common.location.LocationProvider;
import com.ucweb.union.ads.mediation.debug.DebugConfig;
import com.ucweb.union.ads.mediation.request2.config.AdEntry;
import com.ucweb.union.ads.mediation.request2.entry.AdEntryCache;
import com.ucweb.union.ads.mediation.request2.model.ConfigStore;
import com.ucweb.union.base.util.DeviceInfo;
import com.ucweb.union.base.util.StringUtils;
import com.ucweb.union.base.locator.ComponentLocator;
import com.ucweb.union.base.app.AppInfo;
import com.ucweb.union.net.MediaType;
import com.ucweb.union.net.Request;
import com.ucweb.union.net.RequestBody;
import com.ucweb.union.net.http.UserAgentHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdRequestPostBuilderDebug {

    /**
     * Media type of the body when the "encrypt" preference is off and the JSON goes out as text.
     */
    private static MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Media type of the AES-encrypted body, which is used only when the "encrypt" preference is
     * true.
     */
    private static MediaType octetStreamType = MediaType.parse("application/octet-stream");

    // Non-empty values from the debug config replace the collected ones.
    private static JSONObject buildParams(AdEntry adEntry) {
        ConfigStore configStore = ComponentLocator.get(ConfigStore.class);
        AdEntryCache adEntryCache = ComponentLocator.get(AdEntryCache.class);
        DebugConfig debugConfig = ComponentLocator.get(DebugConfig.class);
        // The placement id is sent as "asid" unless the debug config supplies its own asid.
        String placementId = adEntry.getString("placement_id");
        JSONObject jSONObject = new JSONObject();
        try {
            // Custom params are copied first, so any later put with the same key replaces them and
            // the fixed fields below always win. A null map, or any Map that is not a HashMap, is
            // skipped.
            Map<String, Object> map = adEntry.customParams;
            if (map instanceof HashMap) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    jSONObject.put(entry.getKey(), entry.getValue());
                }
            }
            jSONObject.put("asid", TextUtils.isEmpty(debugConfig.getAsid()) ? placementId : debugConfig.getAsid());
            // The IP comes from ConfigStore for this entry's slotId, for example the IP stored for
            // slot "s1" when the debug IP is empty.
            jSONObject.put("ip", TextUtils.isEmpty(debugConfig.getIp()) ? configStore.getIp(adEntry.getString("slotId")) : debugConfig.getIp());
            jSONObject.put("ua", TextUtils.isEmpty(debugConfig.getUserAgent()) ? UserAgentHelper.getUserAgent() : debugConfig.getUserAgent());
            jSONObject.put("format_type", "json");
            jSONObject.put("cn", TextUtils.isEmpty(debugConfig.getCn()) ? DeviceInfo.getCountry() : debugConfig.getCn());
            jSONObject.put("m_os_language", TextUtils.isEmpty(debugConfig.getOsLanguage()) ? DeviceInfo.getLanguage() : debugConfig.getOsLanguage());
            jSONObject.put("brand", TextUtils.isEmpty(debugConfig.getBrand()) ? DeviceInfo.getBrand() : debugConfig.getBrand());
            jSONObject.put("model", TextUtils.isEmpty(debugConfig.getModel()) ? DeviceInfo.getModel() : debugConfig.getModel());
            jSONObject.put("net", TextUtils.isEmpty(debugConfig.getNet()) ? AdsInfoBuilder.getNetworkType() : debugConfig.getNet());
            jSONObject.put("isp", TextUtils.isEmpty(debugConfig.getIsp()) ? DeviceInfo.getOperatorName(ImageDownloadUtils.context) : debugConfig.getIsp());
            jSONObject.put("tz", TextUtils.isEmpty(debugConfig.getTimeZone()) ? DeviceInfo.getTimeZone() : debugConfig.getTimeZone());
            jSONObject.put("androidId", TextUtils.isEmpty(debugConfig.getAndroidId()) ? DeviceInfo.getAndroidId() : debugConfig.getAndroidId());
            jSONObject.put("adid", TextUtils.isEmpty(debugConfig.getAdid()) ? adEntryCache.getGaid() : debugConfig.getAdid());
            jSONObject.put("pkg", TextUtils.isEmpty(debugConfig.getPackageName()) ? AppInfo.getPackageName() : debugConfig.getPackageName());
            // The app version code is turned into a String, and a debug value is sent as the
            // string it is.
            jSONObject.put("vc", TextUtils.isEmpty(debugConfig.getVersionCode()) ? String.valueOf(AppInfo.getVersionCode()) : debugConfig.getVersionCode());
            jSONObject.put("vn", TextUtils.isEmpty(debugConfig.getVersionName()) ? AppInfo.getVersionName() : debugConfig.getVersionName());
            jSONObject.put("sdk_vn", TextUtils.isEmpty(debugConfig.getSdkVersionName()) ? "v2.1.7_release" : debugConfig.getSdkVersionName());
            // A non-numeric debug SDK version code falls back to the default, as an empty one does,
            // so that the fields after it are still filled.
            jSONObject.put("sdk_vc", TextUtils.isEmpty(debugConfig.getSdkVersionCode()) || !TextUtils.isDigitsOnly(debugConfig.getSdkVersionCode()) ? 100092 : Integer.parseInt(debugConfig.getSdkVersionCode()));
            jSONObject.put("pf", "android");
            jSONObject.put("utdid", TextUtils.isEmpty(debugConfig.getUtdid()) ? adEntryCache.getUtdid(adEntryCache.getContext()) : debugConfig.getUtdid());
            jSONObject.put("aid", TextUtils.isEmpty(debugConfig.getAid()) ? adEntryCache.getAid(adEntryCache.getContext()) : debugConfig.getAid());
            // A location from the ad entry is preferred, and LocationProvider is only queried when
            // the entry's value is empty.
            String latitude = TextUtils.isEmpty(adEntry.getLatitude()) ? LocationProvider.get(ImageDownloadUtils.context).latitude : adEntry.getLatitude();
            String longitude = TextUtils.isEmpty(adEntry.getLongitude()) ? LocationProvider.get(ImageDownloadUtils.context).longitude : adEntry.getLongitude();
            // Priority is the debug value, then the entry value, then the provider value. For
            // example, with debug "" and entry "31.2", "31.2" is sent.
            jSONObject.put("latitude", !TextUtils.isEmpty(debugConfig.getLatitude()) ? debugConfig.getLatitude() : latitude);
            jSONObject.put("longitude", !TextUtils.isEmpty(debugConfig.getLongitude()) ? debugConfig.getLongitude() : longitude);
            // From here on the fallback is the ad entry's own value, not a device value.
            jSONObject.put("city", TextUtils.isEmpty(debugConfig.getCity()) ? adEntry.getCity() : debugConfig.getCity());
            jSONObject.put("province", TextUtils.isEmpty(debugConfig.getProvince()) ? adEntry.getProvince() : debugConfig.getProvince());
            jSONObject.put("country", TextUtils.isEmpty(debugConfig.getCountry()) ? adEntry.getCountry() : debugConfig.getCountry());
            jSONObject.put("url", TextUtils.isEmpty(debugConfig.getUrl()) ? adEntry.getUrl() : debugConfig.getUrl());
            jSONObject.put("cp", TextUtils.isEmpty(debugConfig.getCp()) ? adEntry.getCp() : debugConfig.getCp());
            jSONObject.put("channel", TextUtils.isEmpty(debugConfig.getChannel()) ? adEntry.getChannel() : debugConfig.getChannel());
            jSONObject.put("articleId", TextUtils.isEmpty(debugConfig.getArticleId()) ? adEntry.getArticleId() : debugConfig.getArticleId());
            jSONObject.put("keyword", TextUtils.isEmpty(debugConfig.getKeyword()) ? adEntry.getKeyword() : debugConfig.getKeyword());
            jSONObject.put("pageno", TextUtils.isEmpty(debugConfig.getPageNo()) ? adEntry.getPageNo() : debugConfig.getPageNo());
            jSONObject.put("bid", TextUtils.isEmpty(debugConfig.getBid()) ? adEntry.getBid() : debugConfig.getBid());
        } catch (Exception e) {
            Log.e("", Log.getStackTraceString(e));
        }
        return jSONObject;
    }

    public static Request build(AdEntry adEntry) {
        String osVersion;
        // buildParams always returns an object, so these extra fields are added even after a
        // failed fill.
        JSONObject jSONObject = buildParams(adEntry);
        try {
            DebugConfig debugConfig = ComponentLocator.get(DebugConfig.class);
            jSONObject.put("deviceid", ImageDownloadUtils.generateUserHash());
            // The request count is sent as the string "1", not as a number.
            jSONObject.put("req_num", "1");
            if (TextUtils.isEmpty(debugConfig.getOsVersion())) {
                // Without a debug override the OS version is the SDK level as text, for example 30
                // becomes "30".
                osVersion = String.valueOf(DeviceInfo.getSdkInt());
            } else {
                osVersion = debugConfig.getOsVersion();
            }
            jSONObject.put("os_version", osVersion);
        } catch (JSONException e) {
            Log.e("", Log.getStackTraceString(e));
        }
        // The plain JSON is logged before any encryption.
        ImageDownloadUtils.d("AdRequestPostBuilderDebug", jSONObject.toString());
        String url = ComponentLocator.get(ConfigStore.class).getUrl(adEntry.getString("slotId"));
        // In debug mode a non-empty insight URL replaces the slot URL.
        if (AdsConfig.DEBUG_MODE) {
            // A missing key yields "", which keeps the slot URL.
            String insightUrl = ComponentLocator.get(DebugConfig.class).getString("insight_url", "");
            if (!StringUtils.isEmpty(insightUrl)) {
                url = insightUrl;
            }
        }
        // Both bodies are built from the same JSON text on every call, and only one of them is
        // sent. getBytes uses the platform charset, which is UTF-8 on Android.
        RequestBody encryptedBody = RequestBody.create(octetStreamType, ImageDownloadUtils.aesEncrypt(jSONObject.toString().getBytes()));
        RequestBody body = RequestBody.create(jsonType, jSONObject.toString());
        // The flag defaults to false, so plain JSON is sent unless "encrypt" is set to true.
        if (ImageDownloadUtils.sharedPreferences("Debug", Context.MODE_PRIVATE).getBoolean("encrypt", false)) {
            body = encryptedBody;
        }
        return Request.builder().url(url).method("POST", body).build();
    }
}
