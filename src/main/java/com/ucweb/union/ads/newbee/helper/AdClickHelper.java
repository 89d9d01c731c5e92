package com.ucweb.union.ads.newbee.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.insight.sdk.entity.DownloadEntity;
import com.ucweb.union.ads.ImageDownloadUtils;
import com.ucweb.union.base.util.StringUtils;
import com.ucweb.union.net.Callback;
import com.ucweb.union.net.HttpClient;
import com.ucweb.union.net.HttpException;
import com.ucweb.union.net.Request;
import com.ucweb.union.net.Response;

import java.util.Locale;

/**
 * What a Newbee ad click does: classifies its URLs, reports the click, and opens the target
 * through the app context (download broadcast, browser, the app's web view, deeplink).
 */
public final class AdClickHelper {
  /** Broadcast (to the app's own package) asking it to download DownloadEntity EXTRA_ENTITY. */
  public static final String ACTION_DOWNLOAD = "com.insight.sdk.action.DOWNLOAD";
  /** Activity action (in the app's own package) showing the data URL in a web view. */
  public static final String ACTION_WEB_VIEW = "com.insight.sdk.action.WEB_VIEW";
  public static final String EXTRA_ENTITY = "download_entity";
  private static final String TAG = "AdClickHelper";

  private AdClickHelper() {
  }

  /** A URL whose path ends in ".apk". */
  public static boolean isApkUrl(String url) {
    if (StringUtils.isEmpty(url)) {
      return false;
    }
    String path = Uri.parse(url).getPath();
    return path != null && path.toLowerCase(Locale.US).endsWith(".apk");
  }

  /** An app-store link: market: scheme or a Google Play store page. */
  public static boolean isDownloadUrl(String url) {
    if (StringUtils.isEmpty(url)) {
      return false;
    }
    Uri uri = Uri.parse(url);
    String path = uri.getPath();
    return "market".equals(uri.getScheme())
        || "play.google.com".equals(uri.getHost()) && path != null && path.startsWith("/store");
  }

  /** An http(s) web page: neither an APK nor an app-store link. */
  public static boolean isLandingPageUrl(String url) {
    if (StringUtils.isEmpty(url)) {
      return false;
    }
    String scheme = Uri.parse(url).getScheme();
    return ("http".equals(scheme) || "https".equals(scheme)) && !isApkUrl(url)
        && !isDownloadUrl(url);
  }

  /** GETs the click report URL with the click's extra, ulink id and ad id added. */
  public static void reportClick(String clickReportUrl, String clickExtra, String ulinkId,
                                 String adId) {
    if (StringUtils.isEmpty(clickReportUrl)) {
      return;
    }
    sendTracker(Uri.parse(clickReportUrl).buildUpon()
        .appendQueryParameter("click_extra", StringUtils.emptyIfNull(clickExtra))
        .appendQueryParameter("ulink_id", StringUtils.emptyIfNull(ulinkId))
        .appendQueryParameter("ad_id", StringUtils.emptyIfNull(adId)).build().toString());
  }

  public static void sendDownload(DownloadEntity entity) {
    Context context = ImageDownloadUtils.context;
    context.sendBroadcast(new Intent(ACTION_DOWNLOAD).setPackage(context.getPackageName())
        .putExtra(EXTRA_ENTITY, entity));
  }

  /** Opens the download URL in whatever app views it (browser, store). */
  public static void openDownloadUrl(DownloadEntity entity) {
    start(new Intent(Intent.ACTION_VIEW, Uri.parse(entity.getUrl())));
  }

  /** Opens the URL in the app's web view; in a browser when the app has none. */
  public static void loadInWebView(DownloadEntity entity) {
    Intent intent = new Intent(ACTION_WEB_VIEW, Uri.parse(entity.getUrl()))
        .setPackage(ImageDownloadUtils.context.getPackageName()).putExtra(EXTRA_ENTITY, entity);
    if (!start(intent)) {
      openDownloadUrl(entity);
    }
  }

  /**
   * Opens the deeplink (in pkgName's app when given); when it can't be opened, opens the click
   * URL instead. True only when the deeplink was opened.
   */
  public static boolean openDeeplink(String clickUrl, String pkgName, String deeplink) {
    if (!StringUtils.isEmpty(deeplink)) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
      if (!StringUtils.isEmpty(pkgName)) {
        intent.setPackage(pkgName);
      }
      if (start(intent)) {
        return true;
      }
    }
    if (!StringUtils.isEmpty(clickUrl)) {
      start(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)));
    }
    return false;
  }

  /** GETs the URL in the background; the answer is ignored. */
  public static void sendTracker(String url) {
    if (StringUtils.isEmpty(url)) {
      return;
    }
    new HttpClient().newCall(Request.newBuilder().url(url).build()).enqueue(new Callback() {
      @Override
      public void onFailure(Request request, HttpException exception) {
        Log.w(TAG, "tracker not sent: " + request.url, exception);
      }

      @Override
      public void onResponse(Response response) {
      }
    });
  }

  private static boolean start(Intent intent) {
    try {
      ImageDownloadUtils.context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      return true;
    } catch (ActivityNotFoundException e) {
      return false;
    }
  }
}
