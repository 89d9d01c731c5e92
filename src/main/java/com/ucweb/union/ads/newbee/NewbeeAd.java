/*
 * Loads a single Newbee ad and reports its impressions and clicks while notifying the listener. In
 * DEBUG_MODE the request comes from the debug builder, otherwise from the cached post builder.
 * parseAds keeps only the first element, and onParseFinished turns a missing adData into NO_FILL
 * or a loaded callback. performImpress and performClick do nothing until adData is set.
 * handleClick chooses between direct download, opening or broadcasting a download, a web view, or
 * a deeplink, then reports the click and posts the listener callback to the main thread.
 */
package com.ucweb.union.ads.newbee;

import android.net.Uri;
import android.text.TextUtils;

import com.insight.sdk.ads.AdError;
import com.insight.sdk.entity.DownloadEntity;
import com.ucweb.union.ads.AdsConfig;
import com.ucweb.union.ads.ImageDownloadUtils;
import com.ucweb.union.ads.common.AdsInfo;
import com.ucweb.union.ads.mediation.report.DeeplinkLoadReport;
import com.ucweb.union.ads.mediation.request2.config.AdEntry;
import com.ucweb.union.ads.newbee.helper.AdClickHelper;
import com.ucweb.union.ads.newbee.helper.ImpressionHelper;
import com.ucweb.union.ads.newbee.debug.AdRequestPostBuilderDebug;
import com.ucweb.union.ads.newbee.request.AdDataParser;
import com.ucweb.union.ads.newbee.request.AdRequestPostBuilder;
import com.ucweb.union.ads.newbee.request.NewbeeAdData;
import com.ucweb.union.base.component.MainThread;
import com.ucweb.union.base.thread.BackgroundExecutors;
import com.ucweb.union.base.util.StringUtils;
import com.ucweb.union.net.Request;

import java.util.List;

import org.json.JSONArray;

public class NewbeeAd extends BaseNewbeeAd
        implements NewbeeRequestCallback {
    private static final String TAG = NewbeeAd.class.getSimpleName();
    /**
     * Null until parseAds sees a non-empty array; every impression and click path checks it first.
     */
    public NewbeeAdData adData;
    /**
     * Empty by default; passed to pegAd for both impression and click reports.
     */
    public String sourceTag = "";
    public final NewbeeClickHandler clickHandler = new NewbeeClickHandler(this);

    public NewbeeAd(final AdEntry adEntry, final NewbeeAdListener listener) {
        super(listener, adEntry);
    }

    @Override
    public final Request buildRequest() {
        return AdsConfig.DEBUG_MODE ? AdRequestPostBuilderDebug.build(this.adRequest) : AdRequestPostBuilder.buildCached(this
                .adRequest);
    }

    @Override
    public final void onParseFinished() {
        if (this.adData == null) {
            this.onError(AdError.NO_FILL);
        } else {
            this.listener.onAdLoaded(this);
        }
    }

    @Override
    public final void onError(final AdError error) {
        this.listener.onAdError(this, error);
    }

    @Override
    public final boolean parseAds(final JSONArray array) {
        // An empty array leaves adData as it was, yet still returns true. On a first load
        // onParseFinished then reports NO_FILL, as it also does when the parser returns null.
        if (array.length() > 0) {
            this.adData = AdDataParser.parse(array.optJSONObject(0));
        }
        return true;
    }

    public final void performImpress() {
        if (this.adData != null) {
            ImpressionHelper.reportImpression(this.adData.getImpressionUrl(), this.adData.getImpressionExtra());
            ImageDownloadUtils.pegTrackAd(this.adRequest, "impress_track", "show", this.adData.getUlinkId(), this.adData.getAdId(), this.adData.getClickUrl(), this.adData.getClickExtra(), this.adData.getImpressionExtra());
            ImageDownloadUtils.pegAd(this.adRequest, "performImpress", "show", this.adData.getUlinkId(), this.adData.getAdId(), this.sourceTag);
            // The reports above run on the calling thread, and only onAdShowed is posted to the
            // main thread.
            MainThread.post(new Runnable() {
                public final void run() {
                    NewbeeAd.this.listener.onAdShowed(NewbeeAd.this);
                }
            });
        }
    }

    public final void performClick() {
        if (this.adData != null) {
            // Passes isCallToAction as false, so a plain click never takes the direct-download
            // path.
            handleClick(adData, false);
        }
    }

    class ClickedNotifier implements Runnable {
        public final void run() {
            NewbeeAd.this.listener.onAdClicked(NewbeeAd.this);
        }
    }

    final void handleClick(NewbeeAdData adData, boolean isCallToAction) {
        String clickUrl = adData.getClickUrl();
        ImageDownloadUtils.d(TAG, "handleClick directlyDownload: extraUrl: " + adData.getExtraUrl() + " | clickUrl: " + adData.getClickUrl() + " | deeplink: " + adData.getDeeplink());
        ImageDownloadUtils.d(TAG, "handleClick directlyDownload: isCallToAction: " + isCallToAction);

        // The isDownloadUrl check runs even when the extra URL is empty, so either helper can mark
        // the ad as an APK.
        boolean isApk = (!StringUtils.isEmpty(adData.getExtraUrl()) && AdClickHelper.isApkUrl(adData.getExtraUrl())) || AdClickHelper
                .isDownloadUrl(adData.getExtraUrl());
        ImageDownloadUtils.d(TAG, "handleClick directlyDownload: apkAd: " + isApk);

        boolean directlyDownload = false;
        // Only call-to-action clicks on APK ads download directly, and they use the extra URL as
        // the click URL.
        if (isCallToAction && isApk) {
            directlyDownload = true;
            clickUrl = adData.getExtraUrl();
        }
        String url;
        // An empty click URL falls back to the deeplink for classification only; the entity and
        // openDeeplink still receive clickUrl.
        if (TextUtils.isEmpty(clickUrl)) {
            url = adData.getDeeplink();
        } else {
            url = clickUrl;
        }

        Uri uri = Uri.parse(url);
        // True only for http or https URLs that isLandingPageUrl accepts; any other scheme, or a
        // null Uri, gives false.
        boolean isHttpDeeplink = (uri == null || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) ? false
                : AdClickHelper.isLandingPageUrl(url);

        ImageDownloadUtils.d(TAG, "handleClick isHttpDeeplink: " + isHttpDeeplink + " | url: " + url);

        DownloadEntity entity = new DownloadEntity();

        // The entity is filled only for APK ads or http landing pages; the deeplink branch leaves
        // it unfilled.
        if (isApk || isHttpDeeplink) {
            entity.setUrl(clickUrl);
            if (adData.getIcon() != null)
                entity.setIconUrl(adData.getIcon().getUrl());
            entity.setId(adData.getUlinkId());
            entity.setMd5(adData.getMd5());
            entity.setPkgName(adData.getPkgName());
            entity.setTitle(adData.getTitle());
            entity.setEvent(38182);
            // With ulinkId "u1" and adStyle "2", the extra becomes "ulinkid=u1`ad_style=2`".
            String extra = "ulinkid=" + adData.getUlinkId() + "`";
            String style = "ad_style=" + adData.getAdStyle() + "`";

            extra += style;
            entity.setExtra(extra);
        }
        // Sent before any navigation, so every branch below reports the click first.
        AdClickHelper.reportClick(adData.getClickReportUrl(), adData.getClickExtra(), adData.getUlinkId(), adData.getAdId());

        if(directlyDownload){
            ImageDownloadUtils.d(TAG, "handleClick directlyDownload: " + entity.getTitle() + " | " + entity.getUrl());
            AdClickHelper.sendDownload(entity);
        }else if (isApk) {
            ImageDownloadUtils.d(TAG, "handleClick apk: " + entity.getTitle() + " | " + entity.getUrl());
            // network types 5 and 6 open the download url, others broadcast it
            boolean wifi = AdsInfo.AdsInfoBuilder.getNetworkType() == 5;
            boolean rightNetWork = AdsInfo.AdsInfoBuilder.getNetworkType() == 6;
            if (wifi || rightNetWork) {
                ImageDownloadUtils.d(TAG, "handleClick openDownloadUrl: " + entity.getTitle() + " | " + entity.getUrl());
                AdClickHelper.openDownloadUrl(entity);
            } else {
                ImageDownloadUtils.d(TAG, "handleClick sendDownloandBroadcast: " + entity.getTitle() + " | " + entity.getUrl());
                // The broadcast path switches the event from 38182 before sending.
                entity.setEvent(38183);
                AdClickHelper.sendDownload(entity);
            }
        }else if(isHttpDeeplink && AdClickHelper.isLandingPageUrl(entity.getUrl())){
            ImageDownloadUtils.d(TAG, "handleClick isHttpDeeplink load webView: " + entity.getTitle() + " | " + entity.getUrl());
            AdClickHelper.loadInWebView(entity);
        } else {
            ImageDownloadUtils.d(TAG, "handleClick deeplink: " + entity.getTitle() + " | " + entity.getUrl() + " | " + adData.getDeeplink());
            boolean suc = AdClickHelper.openDeeplink(clickUrl, adData.getPkgName(), adData.getDeeplink());
            // DeeplinkLoadReport is queued only when openDeeplink reports success, with the slotId
            // taken from adRequest.
            if (suc) {
                String slotId = this.adRequest.getString("slotId");
                String adId = adData.getAdId();
                BackgroundExecutors.worker.execute(new DeeplinkLoadReport(slotId, adId));
            }
        }

        // Click trackers fire for APK ads whichever branch ran above; a null list is skipped.
        if (isApk) {
            List<String> ctrackers = adData.getCTrackers();
            if (ctrackers != null) {
                for (String tracker : ctrackers) {
                    AdClickHelper.sendTracker(tracker);
                }
            }
        }
        ImageDownloadUtils.pegAd(this.adRequest, "performClick", "click", adData.getUlinkId(), adData.getAdId(), this.sourceTag);
        ImageDownloadUtils.pegTrackAd(this.adRequest, "click_track", "click", adData.getUlinkId(), adData.getAdId(), adData.getClickUrl(), adData.getClickExtra(), adData
                .getImpressionExtra());
        // Posted last, so the listener hears of the click only after all reports have been issued.
        MainThread.post(new ClickedNotifier());
    }
}
