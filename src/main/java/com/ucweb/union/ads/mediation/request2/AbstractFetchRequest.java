/*
 * Builds and handles the POST request that fetches mediation configuration for one app and slot.
 * buildRequest picks the endpoint. A stored fetch-config URL wins when it is non-empty. Otherwise
 * getMediationUrl is used, and a PreloadTask for that URL is also queued. Both branches send the
 * same JSON from buildRequestBody: device and app info, identifiers encrypted once and kept in
 * AdEntryCache static fields, subclass configs and extras, and a timestamp checksum.
 * handleResponse reports each kind of failure through pegAdError, with codes chosen by isVideo,
 * and hands successful data to the subclass's parseData. Subclasses supply the nonce, configs and
 * parsing.
 */
package com.ucweb.union.ads.mediation.request2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.insight.sdk.db.SdkSharePref;
import com.ucweb.union.ads.AdsConfig;
import com.ucweb.union.ads.ImageDownloadUtils;
import com.ucweb.union.ads.common.AdsInfo;
import com.ucweb.union.ads.common.backend.BackendRequest;
import com.ucweb.union.ads.common.status.ResultStatus;
import com.ucweb.union.ads.mediation.request2.config.MediationConfig;
import com.ucweb.union.ads.mediation.report.PreloadTask;
import com.ucweb.union.ads.mediation.request2.entry.AdEntryCache;
import com.ucweb.union.base.locator.ComponentLocator;
import com.ucweb.union.base.thread.BackgroundExecutors;
import com.ucweb.union.base.util.CryptoUtils;
import com.ucweb.union.base.util.DeviceInfo;
import com.ucweb.union.base.util.StringUtils;
import com.ucweb.union.base.app.AppInfo;
import com.ucweb.union.net.MediaType;
import com.ucweb.union.net.Request;
import com.ucweb.union.net.RequestBody;
import com.ucweb.union.net.Response;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractFetchRequest
        implements BackendRequest {
    private static final String TAG = AbstractFetchRequest.class.getSimpleName();
    private final String appId;
    private final String slotId;
    /**
     * Passed unchanged to every pegAdError call in handleResponse, so error reports carry the
     * caller's tracking context.
     */
    protected final Map<String, Object> trackParams;
    /**
     * False unless a subclass sets it; it only switches handleResponse between its two sets of
     * error codes.
     */
    protected boolean isVideo;

    protected AbstractFetchRequest(final String slotId, final String appId, final Map<String, Object> trackParams) {
        this.slotId = slotId;
        this.appId = appId;
        this.trackParams = trackParams;
    }

    @Override
    public final String getSlotId() {
        return slotId;
    }

    @Override
    public final Request buildRequest() {
        Request mediationRequest;
        // The stored URL is read again below. The body is built the same way in both branches, and
        // only the target URL and the preload side effect differ.
        if (!TextUtils.isEmpty(getFetchConfigUrl())) {
            Log.d("cfgdebug", "getVdmReauest");
            final JSONObject body = this.buildRequestBody();
            // The parse and build round trip adds no query parameters, so the stored URL is used
            // as the target.
            final String mediationUrl = Uri.parse(getFetchConfigUrl()).buildUpon().build().toString();
            ImageDownloadUtils.log("USetting", "Request[%s][%s][%s][%s]", appId, slotId, getRequestType(), mediationUrl);
            ImageDownloadUtils.log("USetting", "Request body %s", body.toString());
            mediationRequest = Request.newBuilder().method("POST", RequestBody.create(MediaType.parse("application/json"), body.toString())).url(mediationUrl).build();
        } else {
            Log.d("cfgdebug", "getUnionReauest");
            final JSONObject body = this.buildRequestBody();
            String url = getMediationUrl();
            final Uri.Builder builder = Uri.parse(getMediationUrl()).buildUpon();
            // PreloadTask runs on the background worker, so it neither delays nor affects the
            // request returned here.
            BackgroundExecutors.worker.execute(new PreloadTask(url));

            final String mediationUrl = builder.build().toString();
            ImageDownloadUtils.log("USetting", "Request[%s][%s][%s][%s]", appId, slotId, getRequestType(), mediationUrl);
            ImageDownloadUtils.log("USetting", "Request body %s", body.toString());
            mediationRequest = Request.newBuilder().method("POST", RequestBody.create(MediaType.parse("application/json"), body.toString())).url(mediationUrl).build();
        }
        return mediationRequest;
    }

    /**
     * Never throws. Any exception in the outer block is swallowed, so a failure midway returns
     * only the keys already put, possibly an empty object, and the caller still sends it.
     */
    private JSONObject buildRequestBody() {
        final JSONObject requestBody = new JSONObject();
        try {
            final AdsInfo.AdsInfoBuilder builder = AdsInfo.newBuilder();
            builder.params.put(108, "1");
            builder.params.put(107, ImageDownloadUtils.generateUserHash());
            final JSONObject infoBody = builder.withDevice().withApp().withNetwork().withLocale().withUser().toJson();
            try {
                SharedPreferences sp = ImageDownloadUtils.appContext().getSharedPreferences("sdk_pref", Context.MODE_PRIVATE);

                // The "d_sver" and "d_lang" defaults are sent literally when the preferences lack
                // these keys.
                String sv = sp.getString("sv", "d_sver");
                String lang = sp.getString("app_language", "d_lang");
                infoBody.put("app_language", lang);
                infoBody.put("pkg_sver", sv);
                infoBody.put("cn", DeviceInfo.getCountry());
                // An exception from here on is caught by the inner handler, so info keeps only the
                // fields put before it, while configs, app_id, vno and chk are still added.
                AdEntryCache entryCache = ComponentLocator.get(AdEntryCache.class);

                String uid = entryCache.getUid();
                infoBody.put("pkg", StringUtils.defaultIfEmpty(AppInfo.getPackageName(), "unknown"));
                infoBody.put("pkg_ve", StringUtils.defaultIfEmpty(AppInfo.getVersionName(), "unknown"));
                infoBody.put("pkg_vc", String.valueOf(AppInfo.getVersionCode()));
                infoBody.put("net", AdsInfo.AdsInfoBuilder.getNetworkName());

                // encrypted values are computed once and kept in static fields
                if(AdEntryCache.encryptedMac == null || TextUtils.isEmpty(AdEntryCache.encryptedMac)){
                    AdEntryCache.encryptedMac = CryptoUtils.encode(ImageDownloadUtils.aesEncrypt(entryCache.getMac(entryCache.getUid()).getBytes()));
                }
                // The ternary sends "" instead of null, so the mac key is present whenever this
                // line is reached.
                infoBody.put("mac", AdEntryCache.encryptedMac != null && !TextUtils.isEmpty(AdEntryCache.encryptedMac) ? AdEntryCache.encryptedMac : "");

                if(AdEntryCache.encryptedImei == null || TextUtils.isEmpty(AdEntryCache.encryptedImei)){
                    AdEntryCache.encryptedImei = CryptoUtils.encode(ImageDownloadUtils.aesEncrypt(entryCache.getImei(entryCache.getUid()).getBytes()));
                }
                infoBody.put("imei", AdEntryCache.encryptedImei != null && !TextUtils.isEmpty(AdEntryCache.encryptedImei) ? AdEntryCache.encryptedImei : "");

                if(AdEntryCache.encryptedUtdid == null || TextUtils.isEmpty(AdEntryCache.encryptedUtdid)){
                    // The utd_, cc_, province and country lookups are keyed by uid. When a key is
                    // absent, its default string is what gets encrypted and sent.
                    AdEntryCache.encryptedUtdid = CryptoUtils.encode(ImageDownloadUtils.aesEncrypt(entryCache.getString("utd_" + uid, "d_utdid").getBytes()));
                }
                infoBody.put("utdid", AdEntryCache.encryptedUtdid != null && !TextUtils.isEmpty(AdEntryCache.encryptedUtdid) ? AdEntryCache.encryptedUtdid : "");

                if(AdEntryCache.encryptedAdid == null || TextUtils.isEmpty(AdEntryCache.encryptedAdid)){
                    // Falls back to the "adid" preferences file. If both sources are empty, the
                    // encryption of empty input is what gets cached.
                    String adid = entryCache.getString("key_adid", "");
                    if (StringUtils.isEmpty(adid)) {
                        adid = ImageDownloadUtils.sharedPreferences("adid",
                                Context.MODE_PRIVATE).getString("adid", "");
                    }
                    AdEntryCache.encryptedAdid = CryptoUtils.encode(ImageDownloadUtils.aesEncrypt(adid.getBytes()));
                }
                infoBody.put("adid", AdEntryCache.encryptedAdid != null && !TextUtils.isEmpty(AdEntryCache.encryptedAdid) ? AdEntryCache.encryptedAdid : "");


                if(AdEntryCache.encryptedCity == null || TextUtils.isEmpty(AdEntryCache.encryptedCity)){
                    AdEntryCache.encryptedCity = CryptoUtils.encode(ImageDownloadUtils.aesEncrypt(entryCache.getString("cc_" + uid, "d_city").getBytes()));
                }
                infoBody.put("city", AdEntryCache.encryptedCity != null && !TextUtils.isEmpty(AdEntryCache.encryptedCity) ? AdEntryCache.encryptedCity : "");

                if(AdEntryCache.encryptedProvince == null || TextUtils.isEmpty(AdEntryCache.encryptedProvince)){
                    AdEntryCache.encryptedProvince = CryptoUtils.encode(ImageDownloadUtils.aesEncrypt(entryCache.getString("province" + uid, "d_province").getBytes()));
                }
                infoBody.put("province", AdEntryCache.encryptedProvince != null && !TextUtils.isEmpty(AdEntryCache.encryptedProvince) ? AdEntryCache.encryptedProvince : "");

                if(AdEntryCache.encryptedCountry == null || TextUtils.isEmpty(AdEntryCache.encryptedCountry)){
                    AdEntryCache.encryptedCountry = CryptoUtils.encode(ImageDownloadUtils.aesEncrypt(entryCache.getString("country" + uid, "d_country").getBytes()));
                }
                infoBody.put("country", AdEntryCache.encryptedCountry != null && !TextUtils.isEmpty(AdEntryCache.encryptedCountry) ? AdEntryCache.encryptedCountry : "");
                // Neither encrypted nor cached, so it is read per slot on every request; for
                // example, slotId "s1" reads key "pages1".
                infoBody.put("page_no", entryCache.getString("page" + slotId, "d_pageNo"));
            } catch (final Exception ignored) {
            }
            requestBody.put("info", infoBody);
            requestBody.put("configs", this.getConfigs());
            requestBody.put("app_id", appId);
            this.addExtraInfo(requestBody);
            // Supplied by the subclass and placed between the timestamp and the salt in the
            // checksum input.
            final String nonce = this.getNonce();
            // The current time in milliseconds, sent as vno and mixed into the checksum, so chk
            // differs on each call.
            final String version = String.valueOf(System.currentTimeMillis());
            // checksum: tail of the MD5 over timestamp, nonce and salt
            final String checksum = ImageDownloadUtils.digestMd5(version + nonce + "YOUR_CHECKSUM_SALT")
                    .substring(24);
            // If the substring above throws because the digest is shorter than 24 characters, the
            // outer catch leaves vno and chk out of the body.
            requestBody.put("vno", version);
            requestBody.put("chk", checksum);
        } catch (final Exception ignored) {
        }
        return requestBody;
    }

    /**
     * Nonce mixed into the checksum for each request.
     */
    abstract String getNonce();
    /**
     * Array sent under the "configs" key.
     */
    abstract JSONArray getConfigs();
    /**
     * Receives the data object of a SUCCESS response; its return value becomes handleResponse's
     * result.
     */
    abstract boolean parseData(JSONObject data);

    /**
     * Hook called after info, configs and app_id and before vno and chk. The default adds nothing.
     * A JSONException thrown here is swallowed by buildRequestBody, which leaves vno and chk out.
     */
    void addExtraInfo(final JSONObject requestBody) throws JSONException {}

    /**
     * In DEBUG_MODE, a non-empty "mediation_url" from MediationConfig overrides the fixed
     * endpoint; otherwise the constant is returned.
     */
    protected String getMediationUrl() {

        String mediationUrl = "";

        if (AdsConfig.DEBUG_MODE) {
            mediationUrl = ComponentLocator.get(MediationConfig.class).getString("mediation_url", "");
            if (!StringUtils.isEmpty(mediationUrl)) {
                return mediationUrl;
            }
        }

        return "https://config.example/sdkserver/fetch_config";
    }

    /**
     * Read from SdkSharePref on every call rather than cached, so a newly stored URL takes effect
     * on the next buildRequest.
     */
    private static String getFetchConfigUrl() {
        SdkSharePref sp = SdkSharePref.getInstance();
        String fetchConfigUrl = sp.getFetchConfigUrl();
        Log.d("cfgdebug", "config fetch_config url " + fetchConfigUrl);
        return fetchConfigUrl;
    }

    @Override
    public final boolean handleResponse(final Response response) {
        boolean suc = false;
        // A missing or unsuccessful response is reported as a transport failure, and the body is
        // never read.
        if ((response == null) || !response.isSuccessful()) {
            if (isVideo) {
                ImageDownloadUtils.pegAdError("200022" , "", trackParams);
            } else {
                ImageDownloadUtils.pegAdError("200014", "", trackParams);
            }
            return false;
        }
        try {
            final String responseText = response.body.asString();
            // A non-SUCCESS status is logged and reported with its message, and suc stays false.
            final Pair<ResultStatus, JSONObject> fetchResponse = ImageDownloadUtils.parseJsonObject(responseText);
            ResultStatus info = fetchResponse.first;
            if (!ResultStatus.SUCCESS.equals(info)) {
                ImageDownloadUtils.log("USetting", "Response error [%s][%s][%d][%s]", appId, this.getRequestName(), info.code, info.message);
                if(isVideo){
                    ImageDownloadUtils.pegAdError("200023" , "onResponse error " + info.message, trackParams);
                }else {
                    ImageDownloadUtils.pegAdError("200006", "onResponse error " + info.message, trackParams);
                }
            } else {
                ImageDownloadUtils.log("USetting", "Response[%s][%s][%s][%s]", appId, slotId, getRequestType(), responseText);
                suc = this.parseData(fetchResponse.second);
            }
        } catch (final Exception e) {
            if (isVideo) {
                ImageDownloadUtils.pegAdError("200024", "Fetch error", trackParams);
            }else {
                ImageDownloadUtils.pegAdError("200007", "Fetch error", trackParams);
            }
        }
        return suc;
    }
}
