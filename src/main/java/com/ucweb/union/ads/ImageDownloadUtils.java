package com.ucweb.union.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.insight.sdk.ISBuildConfig;
import com.insight.sdk.ads.NativeAdAssets;
import com.insight.sdk.base.Params;
import com.ucweb.union.ads.common.statistic.StatisticManager;
import com.ucweb.union.ads.common.statistic.event.StatEvent;
import com.ucweb.union.ads.common.status.ResultStatus;
import com.ucweb.union.ads.common.storage.KeyValueStore;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.adapter.NativeAdapter;
import com.ucweb.union.ads.mediation.factory.BannerFactory;
import com.ucweb.union.ads.mediation.factory.InterstitialFactory;
import com.ucweb.union.ads.mediation.factory.NativeFactory;
import com.ucweb.union.ads.mediation.factory.StartUpFactory;
import com.ucweb.union.ads.mediation.report.AdClickLog;
import com.ucweb.union.ads.mediation.report.AdErrorInfoReport;
import com.ucweb.union.ads.mediation.report.AdErrorReport;
import com.ucweb.union.ads.mediation.report.AdEventLog;
import com.ucweb.union.ads.mediation.report.AdFailureReport;
import com.ucweb.union.ads.mediation.report.AdRequestReport;
import com.ucweb.union.ads.mediation.report.AdTriggerNewReport;
import com.ucweb.union.ads.mediation.report.AdTriggerReport;
import com.ucweb.union.ads.mediation.report.AppListUploader;
import com.ucweb.union.ads.mediation.report.ArticleRequestReport;
import com.ucweb.union.ads.mediation.report.CacheClearReport;
import com.ucweb.union.ads.mediation.report.CacheGetReport;
import com.ucweb.union.ads.mediation.report.DeeplinkLoadReport;
import com.ucweb.union.ads.mediation.report.PreloadTask;
import com.ucweb.union.ads.mediation.report.ProductActionReport;
import com.ucweb.union.ads.mediation.report.ProductAdRequestReport;
import com.ucweb.union.ads.mediation.report.ProductPreloadReport;
import com.ucweb.union.ads.mediation.report.ProductReport;
import com.ucweb.union.ads.mediation.report.ProductStatEvent;
import com.ucweb.union.ads.mediation.report.RequestMediationReport;
import com.ucweb.union.ads.mediation.report.SlotStatsReportTask;
import com.ucweb.union.ads.mediation.report.TestAdvertiserIdReport;
import com.ucweb.union.ads.mediation.report.WebViewAdTrackReport;
import com.ucweb.union.ads.mediation.request2.config.AdEntry;
import com.ucweb.union.ads.mediation.request2.entry.AdEntryCache;
import com.ucweb.union.ads.newbee.request.DefaultNewbeeAdapter;
import com.ucweb.union.ads.newbee.request.NewbeeAdapter;
import com.ucweb.union.ads.newbee.request.NewbeeRequest;
import com.ucweb.union.base.app.AppInfo;
import com.ucweb.union.base.component.AlarmTicker;
import com.ucweb.union.base.convert.Converter;
import com.ucweb.union.base.event.events.LoopEvent;
import com.ucweb.union.base.locator.ComponentLocator;
import com.ucweb.union.base.thread.BackgroundExecutors;
import com.ucweb.union.base.thread.NamedThreadFactory;
import com.ucweb.union.base.util.CryptoUtils;
import com.ucweb.union.base.util.DeviceInfo;
import com.ucweb.union.base.util.PackageUtils;
import com.ucweb.union.base.util.StringUtils;
import com.ucweb.union.image.gif.GifDrawable;
import com.ucweb.union.net.Callback;
import com.ucweb.union.net.HttpException;
import com.ucweb.union.net.Request;
import com.ucweb.union.net.Response;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class ImageDownloadUtils implements Callback {
  public static Context context;
  private static String internalPath;

  private ImageDownloader owner;

  ImageDownloadUtils(ImageDownloader owner) {
    this.owner = owner;
  }

  @Override
  public final void onFailure(Request request, HttpException exception) {
    handleResponse(null);
  }

  @Override
  public final void onResponse(Response response) {
    handleResponse(response);
  }

  private void handleResponse(Response response) {
    boolean rc = false;
    try {
      rc = response != null && response.isSuccessful();
      if (rc) {
        byte[] bytes = response.body.bytes();
        Drawable d;
        // GIF data starts with "GIF"
        if (bytes != null && bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I' &&
            bytes[2] == 'F') {
          d = new GifDrawable(new ByteArrayInputStream(bytes));
        } else {
          Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
          // Bytes that are no image decode to null: no drawable, so the download fails
          d = bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        }
        owner.drawable = d;
        rc = owner.drawable != null;
      }
    } catch (Exception ex) {
      rc = false;
    }
    try {
      // Report every outcome so the download loop goes on with the next image
      if (owner.eventBus != null) {
        owner.eventBus.post(new LoopEvent(owner, 3, rc ? 0 : -1));
      }
    } catch (Exception ignored) {
    }
  }

  public static Pair<ResultStatus, JSONObject> parseJsonObject(String json) {
    return parseT(json, new Converter());
  }

  public static <T> Pair<ResultStatus, T> parseT(String json,
                                                 Converter<T, JSONObject> helper) {
    Pair pair;
    try {
      JSONObject obj = new JSONObject(json);
      int code = obj.optInt("code", -1);
      String msg = obj.optString("msg");

      JSONObject data = obj.optJSONObject("data");

      pair = Pair.create(new ResultStatus(code, msg), data);
    } catch (Exception e) {
      pair = Pair.create(new ResultStatus(3000,
          "Fetch config  error" + e.getMessage()), null);
    }
    return pair;
  }

  public static String getUserId() {
    KeyValueStore storage = ComponentLocator.get(KeyValueStore.class);
    String UCID_KEY = "union" + '^' + "uid";
    String uid = storage.getString(UCID_KEY, "");
    if (StringUtils.isEmpty(uid)) {
      android.content.pm.PackageInfo pi = PackageUtils.getSelfPackageInfo();
      long time;
      if (pi != null) {
        time = pi.firstInstallTime;
      } else {
        time = System.currentTimeMillis();
      }
      uid = Long.toHexString(time) + '-' + generateUserHash();
      storage.putString(UCID_KEY, uid);
    }
    return uid;
  }

  public static String generateUserHash() {
    String[] src = {DeviceInfo.getAndroidId(), DeviceInfo.getSerial(), DeviceInfo.getModel(),};
    StringBuilder builder = new StringBuilder();
    for (String s : src) {
      if (builder.length() != 0) builder.append('-');
      if (StringUtils.isEmpty(s)) {
        s = "N/A";
      }
      builder.append(s);
    }
    return Long.toHexString(StringUtils.hash(builder.toString()));
  }

  public static long generateUserHashLong(String androidId, String serial, String model) {
    String[] src = {androidId, serial, model,};
    StringBuilder builder = new StringBuilder();
    for (String s : src) {
      if (builder.length() != 0) builder.append('-');
      if (StringUtils.isEmpty(s)) {
        s = "N/A";
      }
      builder.append(s);
    }
    return StringUtils.hash(builder.toString());
  }

  public static BannerFactory createBannerFactory() {
    return new BannerFactory();
  }

  public static InterstitialFactory createInterstitialFactory() {
    return new InterstitialFactory();
  }

  public static NativeFactory createNativeFactory() {
    return new NativeFactory();
  }

  public static StartUpFactory createStartUpFactory() {
    return new StartUpFactory();
  }

  public static int parse(Params adRequestParams) {
    if (!(Boolean) Params.get(adRequestParams, 104, Boolean.valueOf(false))) {
      adRequestParams.remove(101);
    }
    boolean hasAppOpen = Params.contains(adRequestParams, 101);
    boolean hasCustomAppOpen = Params.contains(adRequestParams, 103);
    return hasAppOpen ? 10 : hasCustomAppOpen ? 11 : 12;
  }

  public static void pegCacheClear(final AdAdapter adapter, final String key) {
    if ((adapter instanceof NativeAdapter)) {
      BackgroundExecutors.worker.execute(
          new CacheClearReport(adapter, key));
    }
  }

  public static void pegCacheGet(final AdAdapter adapter,
                                          final String key) {
    if ((adapter instanceof NativeAdapter)) {
      BackgroundExecutors.worker.execute(
          new CacheGetReport(adapter, key));
    }
  }

  public static void pegMoney(StatEvent event) {
    peg("EVCoreNeeBee", event);
  }

  public static void pegWaMoney(StatEvent event) {
    peg("EVCoreWaCheck", event);
  }

  public static void pegProduct(StatEvent event) {
    peg("EVCoreBusinessMediation", event);
  }

  public static void pegDev(StatEvent event) {
    peg("EVCoreProductMediation", event);
  }

  public static void pegAtOnce(StatEvent event) {
    peg("EVCoreBusinessMediation", event);
  }

  public static void pegAtOnceNewbee(StatEvent event) {
    peg("EVCoreNeeBee", event);
  }

  public static void pegPerHour(StatEvent event) {
    peg("EVCoreProductMediation", event);
  }

  public static void peg(String category, StatEvent event) {
    StatisticManager.INSTANCE.report(category, event);
  }

  public static void pegTestAdvertiserId() {
    BackgroundExecutors.worker.execute(new TestAdvertiserIdReport());
  }

  public static void pegProduct(final String slotId, final String zone_id, final String status,
                                final int duration, final String local) {
    BackgroundExecutors.worker.execute(new ProductReport(slotId, zone_id, status, duration, local));
  }

  public static void pegAdnEnd(final String slotId, final AdEntry adEntry, final String packageId) {
    final long end = System.currentTimeMillis();
    BackgroundExecutors.worker.execute(new ArticleRequestReport(adEntry, packageId, slotId, end));
  }

  public static void pegDownLoadMetialStart(final String str) {
    try {
      ComponentLocator.get(AdEntryCache.class).mark(str + "t3");
    } catch (Throwable t) {
      pegAdError("700000", "");
    }
  }

  public static void pegAdnEndTime(final String slotId, final AdEntry adEntry, final String packageId) {
    final long end = System.currentTimeMillis();
    BackgroundExecutors.worker.execute(new AdRequestReport(adEntry, packageId, slotId, end));
  }

  public static void pegAdnEndTime(final String slotId, final AdEntry adEntry,
                                   final String packageId, final String errMsg) {
    final long end = System.currentTimeMillis();
    BackgroundExecutors.worker.execute(
        new AdFailureReport(adEntry, packageId, errMsg, slotId, end));
  }

  public static void pegAppList() {
    BackgroundExecutors.worker.execute(new AppListUploader());
  }

  public static void pegAd(AdEntry entry, String reason, String slotId, String advertiser,
                           String tid, String bid) {
    BackgroundExecutors.worker.execute(
        new AdEventLog(reason, slotId, entry, advertiser, tid, bid));
  }

  public static void pegTrackAd(AdEntry entry, String slotId, String advertiser,
                                String impression_id, String tid, String bid, String publisher_id,
                                String ad_title) {
    BackgroundExecutors.worker.execute(
        new AdClickLog(slotId, advertiser, entry, impression_id, tid, bid, publisher_id, ad_title));
  }

  public static void pegTrackWebViewAd(String ad_status, String advertiser, String publisher_id,
                                       String ad_title, String impression_id, String tid,
                                                  String bid) {
    BackgroundExecutors.worker.execute(new WebViewAdTrackReport(ad_status, advertiser, publisher_id,
        ad_title, impression_id, tid, bid));
  }

  public static void pegUrl(String url) {
    BackgroundExecutors.worker.execute(new PreloadTask(url));
  }

  public static void pegProductAdTrigger(String slotId, String advertiser, Map<String, Object> info,
                                                  String pkg) {
    BackgroundExecutors.worker.execute(new AdTriggerReport(advertiser, info, pkg, slotId));
  }

  public static void pegProductPreload(String slotId, String advertiser,
                                                  Map<String, Object> info) {
    BackgroundExecutors.worker.execute(new ProductPreloadReport(slotId, advertiser, info));
  }

  public static void pegProductAdTriggerNew(String slotId, String str, Map<String, Object> info) {
    BackgroundExecutors.worker.execute(new AdTriggerNewReport(slotId, info, str));
  }

  public static void pegProductAdRequest(String slotId, String advertiser, String pkg,
                                         String cached, String status, String request_id,
                                         Map<String, Object> info) {
    BackgroundExecutors.worker.execute(
        new ProductAdRequestReport(advertiser, info, status, pkg, cached, request_id, slotId));
  }

  public static void pegGms(String adUnitId, String code, String errorMsg,
                            String totalResult) {
    BackgroundExecutors.worker.execute(new SlotStatsReportTask(adUnitId, code, errorMsg, totalResult));
  }

  public static void pegAdError(String slotId, String advertiser) {
    BackgroundExecutors.worker.execute(new AdErrorReport(slotId, advertiser));
  }

  public static void pegAdError(String slotId, String advertiser,
                                                  Map<String, Object> info) {
    BackgroundExecutors.worker.execute(new AdErrorInfoReport(slotId, advertiser, info));
  }

  public static void pegProductRequestMediation(String slotId, String zoneId,
                                                String advertiser, Map<String, Object> info) {
    BackgroundExecutors.worker.execute(new RequestMediationReport(slotId, zoneId, advertiser, info));
  }

  public static void pegAdClose(String channelId, NativeAdapter adapter,
                                NativeAdAssets nativeAdAssets) {
    AdEntry adnEntry = adapter.adnEntry();
    if (adnEntry != null) {
      String slotId = adnEntry.getString("slotId");
      ProductStatEvent reporter = new ProductStatEvent("ad_close_log", slotId, adapter.advertiser());
      Map<String, Object> extra = adnEntry.extras;
      if (extra != null) {
        for (Map.Entry<String, Object> entry : extra.entrySet()) {
          reporter
              .put(entry.getKey(), entry
                  .getValue() + "");
        }
      }
      reporter.put("fb_id", adapter.getId());
      reporter.put("asid", adnEntry.getString("slotId"));
      reporter.put("pid", adnEntry.getString("placement_id"));
      reporter.put("bid", nativeAdAssets.getTitle());
      if (ISBuildConfig.LOADER_VERSION_CODE >= 107) {
        reporter.put("ulinkId", nativeAdAssets.getSubTitle());
      }
      reporter.put("keyword", nativeAdAssets.getCovers() == null ? "null" :
          nativeAdAssets.getCovers().toString());
      reporter.put("article_id", channelId);
      reporter.immediate = true;
      pegProduct(reporter);
    }
  }

  public static void pegProductAction(String ad_value, String event,
                                                  AdAdapter adAdapter) {
    AdEntry adEntry = adAdapter.adnEntry();
    String slotId = adEntry.getString("slotId");

    String advertiser = adAdapter.advertiser();
    String pkg = adAdapter.adnEntry().getString("placement_id");
    String offer_id = adAdapter.getId();
    String publisher_id = adAdapter.adnEntry().getString("groupId");
    String originPkg = "N";
    if (adAdapter.getNativeObject() != null) {
      originPkg = (String) adAdapter.getNativeObject();
    }
    String determine = "1";
    if (adAdapter instanceof NativeAdapter) {
      NativeAdapter adapter = (NativeAdapter) adAdapter;
      NativeAdAssets assets = adapter.nativeAdAssets();
      if (assets != null) {
        List<NativeAdAssets.Image> covers = assets.getCovers();
        if (covers != null && !covers.isEmpty()) {
          for (NativeAdAssets.Image image : covers) {
            if (!(image.loadState == 1)) {
              determine = "0";
              break;
            }
          }
        }
      }
    }

    BackgroundExecutors.worker.execute(new ProductActionReport(
        event, slotId, advertiser, adAdapter, pkg, originPkg, ad_value, offer_id,
        publisher_id, determine));
  }

  public static void pegDeepLink(String packageName, String adid) {
    BackgroundExecutors.worker.execute(new DeeplinkLoadReport(packageName, adid));
  }

  public static String valueHash(Map<String, String> params) {
    ArrayList<String> p = new ArrayList<>(params.values());
    return digestMd5(p);
  }


  public static NewbeeAdapter createNewbeeAdapter(NewbeeRequest request, NewbeeAdapter.Listener listener) {
    NewbeeRequest.prepare();
    return new DefaultNewbeeAdapter(request, listener);
  }

  public static void scheduleForBroadcast(long delay, Intent intent,
                                          AlarmTicker.AbstractAlarmReceiver receiver) {
    Context context = ImageDownloadUtils.context;
    PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    context.registerReceiver(receiver, receiver.filter);
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    am.cancel(pi);
    am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, pi);
  }

  public static void scheduleInternal(long delay, PendingIntent intent) {
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    am.cancel(intent);
    am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, intent);
  }

  public static void init(Context context) {
    ImageDownloadUtils.context = context.getApplicationContext();
  }

  public static Context appContext() {
    return context;
  }

  public static Resources resources() {
    return context.getResources();
  }

  public static ContentResolver contentResolver() {
    return context.getContentResolver();
  }

  public static Object systemService(String name) {
    return context != null && !TextUtils.isEmpty(name) ? context.getSystemService(name) :
        null;
  }

  public static SharedPreferences sharedPreferences(String name, int mode) {
      return context.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  public static PackageManager packageManager() {
    return context.getPackageManager();
  }

  public static ApplicationInfo appInfo() {
    return context.getApplicationInfo();
  }

  public static Configuration config() {
    return ImageDownloadUtils.context.getResources().getConfiguration();
  }

  public static Activity activity() {
    return null;
  }

  public static void d(boolean isLoggable) {

  }

  public static void debugStubFlag(boolean isLoggable) {

  }

  public static void debugStubNoArgs() {

  }

  public static void rethrowRuntime(Throwable t) {
    Throwable rootCause = getRootCause(t);
    throw new RuntimeException(rootCause);
  }

  public static Throwable getRootCause(Throwable t) {
    while (t.getCause() != null && t != t.getCause()) {
      t = t.getCause();
    }
    return t;
  }

  public static void currentlyOnMainThread() {
    AppInfo.isMainThread();
  }

  public static void infoStub() {

  }

  public static void d(String tag, String format, Object... argv) {
    if (Log.isLoggable("UNIONADS", Log.DEBUG)) {
      Log.d(tag, format(format, argv));
    }
  }

  public static void warnStub() {

  }

  public static void warnStubNoArgs() {

  }

  public static void errorStub() {

  }

  public static void errorStubNoArgs() {

  }

  public static void verboseStub() {

  }

  public static void log(String prefix, String format, Object... args) {
    if (Log.isLoggable("UNIONADS", Log.DEBUG)) {
      Log.d("UNIONADS", format("[" + prefix + "]" + format, args));
    }
  }

  public static String format(String format, Object[] args) {
    return args.length > 0 ? String.format(format, args) : format;
  }

  public static ThreadFactory create(String name, boolean enforceCritical) {
    return new NamedThreadFactory(name);
  }

  public static void checkOffsetAndCount(long arrayLength, long offset, long count) {
    if ((offset | count) < 0 || offset > arrayLength || arrayLength - offset < count) {
      throw new ArrayIndexOutOfBoundsException(
          String.format("size=%s offset=%s byteCount=%s", arrayLength, offset, count));
    }
  }

  public static boolean arrayRangeEquals(byte[] a, int aOffset, byte[] b, int bOffset,
                                         int byteCount) {
    for (int i = 0; i < byteCount; i++) {
      if (a[i + aOffset] != b[i + bOffset]) return false;
    }
    return true;
  }

  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (RuntimeException e) {
        throw e;
      } catch (Exception ignored) {
      }
    }
  }

  public static boolean sdk(int api) {
    return DeviceInfo.getSdkInt() >= api;
  }

  public static boolean exists(String file) {
    return new File(file).exists();
  }

  public static boolean ensureDir(String dir) {
    boolean exist = true;
    File file = new File(dir);
    if (!file.exists()) {
      exist = file.mkdirs();
    }
    return exist;
  }

  public static String getInternalPath() {
    if (internalPath == null) {
      internalPath = context.getFilesDir().getAbsolutePath();
    }
    return internalPath;
  }

  public static String dirPath(String... dirs) {
    final StringBuilder sb = new StringBuilder();
    for (int i = 0; i < 2; i++) {
      sb.append(dirs[i]);
      sb.append(File.separator);
    }
    return sb.toString();
  }

  /**
   * 读取文件内容
   */
  public static String readFile(File file) {
    return readFile(file, "UTF-8");
  }

  /**
   * 读取文件内容
   */
  public static String readFile(File file, String charset) {
    if (file.exists() && !file.isDirectory()) {
      StringBuilder builder = new StringBuilder("");
      BufferedReader reader = null;
      String theLine;
      try {
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
        while ((theLine = reader.readLine()) != null) {
          builder.append(theLine).append("\n");
        }
        return builder.toString();
      } catch (IOException e) {
        Log.e("", Log.getStackTraceString(e));
      } finally {
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
            Log.e("", Log.getStackTraceString(e));
          }
        }
      }
      return null;
    }

    return null;
  }

  public static String digestMd5(String data) {
    if (data == null || data.length() == 0) {
      return data;
    }

    String result = digestMd5(data.getBytes());
    if (StringUtils.isEmpty(result)) {
      result = data.substring(0, data.length() > 32 ? 32 : data.length());
    }

    return result;
  }

  public static String digestMd5(byte[] input) {
    String result = null;

    if (input != null) {
      try {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] output = md5.digest(input);
        result = StringUtils.toHex(output);
      } catch (NoSuchAlgorithmException ignore) {

      }
    }

    return result;
  }

  public static String digestMd5(Collection<String> input) {
    String result = null;

    if (!input.isEmpty()) {
      try {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        for (String s : input) {
          md5.update(s.getBytes());
        }
        result = StringUtils.toHex(md5.digest());
      } catch (NoSuchAlgorithmException ignore) {

      }
    }

    return result;
  }

  public static float range(float min, float value, float max) {
    return Math.min(Math.max(min, value), max);
  }

  public static <T> T create(Class<T> type, Object... argv) {
    Class<?>[] argTypes = null;
    if(null != argv && argv.length > 0){
      argTypes = new Class<?>[argv.length];
      for(int i = 0;i < argv.length;i++){
        Class<?> clazz = argv[i].getClass();
        if(clazz.equals(Boolean.class)) clazz = boolean.class;
        else if(clazz.equals(Integer.class)) clazz = int.class;
        else if(clazz.equals(Float.class)) clazz = float.class;
        else if(clazz.equals(Double.class)) clazz = double.class;
        else if(clazz.equals(Short.class)) clazz = short.class;
        else if(clazz.equals(Long.class)) clazz = long.class;
        else if(clazz.equals(Byte.class)) clazz = byte.class;
        else if(clazz.equals(Character.class)) clazz = char.class;
        argTypes[i] = clazz;
      }
    }
    return create(type, argTypes , argv);
  }

  public static <T> T create(Class<T> type, Class<?>[] argTypes, Object... argv) {
    T instance = null;
    try {
      Constructor<T> constructor = type.getDeclaredConstructor(argTypes);
      constructor.setAccessible(true);
      instance = constructor.newInstance(argv);
    } catch (Throwable t) {
      rethrowRuntime(t);
    }
    return instance;
  }

  public static Object invokeStatic(String name,
                                    String method, Class<?>[] argTypes, Object... argv) {
    Object result = null;
    try {
      Class<?> clazz = Class.forName(name);
      result = invokeStatic(clazz, method, argTypes, argv);
    } catch (Throwable throwable) {
      rethrowRuntime(throwable);
    }
    return result;
  }

  public static Object invokeStatic(Class<?> clazz, String method,
                                    Class<?>[] argTypes, Object... argv) {
    Object result = null;
    try {
      result = invoke(null, clazz, method, argTypes, argv);
    } catch (Throwable t) {
      rethrowRuntime(t);
    }
    return result;
  }

  public static Object invoke(Object receiver, Class<?> clazz,
                              String method, Class<?>[] argTypes, Object... argv) {
    Object result = null;
    try {
      Method m = clazz.getDeclaredMethod(method, argTypes);
      m.setAccessible(true);
      result = m.invoke(receiver, argv);
    } catch (Throwable t) {
      rethrowRuntime(t);
    }
    return result;
  }

  public static Object construct(String className, Class[] argTypes,
                                 Object... argv) {
    Object instance = null;
    try {
      Class<?> clazz = Class.forName(className);
      Constructor<?> constructor = clazz.getConstructor(argTypes);
      constructor.setAccessible(true);
      instance = constructor.newInstance(argv);
    } catch (Exception ignore) {
    }
    return instance;
  }

  public static Object construct(String className) {
    return construct(className, null);
  }

  public static Class<?> rawType(Class<?> type) {
    Class<?> clazz = type;
    if(type.equals(Boolean.class)) clazz = boolean.class;
    else if(type.equals(Integer.class)) clazz = int.class;
    else if(type.equals(Float.class)) clazz = float.class;
    else if(type.equals(Double.class)) clazz = double.class;
    else if(type.equals(Short.class)) clazz = short.class;
    else if(type.equals(Long.class)) clazz = long.class;
    else if(type.equals(Byte.class)) clazz = byte.class;
    else if(type.equals(Character.class)) clazz = char.class;

    return clazz;
  }

  /**
   * Resolving the array object's type accurately.
   * @param args The array object
   * @return The types array which object contains.
   */
  public static Class<?>[] resolveArgsTypes(Object... args){
    Class<?>[] argTypes = null;
    if(null != args && args.length > 0){
      argTypes = new Class<?>[args.length];
      for(int i = 0;i < args.length;i++){
        Class<?> clazz = args[i].getClass();
        if(clazz.equals(Boolean.class)) clazz = boolean.class;
        else if(clazz.equals(Integer.class)) clazz = int.class;
        else if(clazz.equals(Float.class)) clazz = float.class;
        else if(clazz.equals(Double.class)) clazz = double.class;
        else if(clazz.equals(Short.class)) clazz = short.class;
        else if(clazz.equals(Long.class)) clazz = long.class;
        else if(clazz.equals(Byte.class)) clazz = byte.class;
        else if(clazz.equals(Character.class)) clazz = char.class;
        argTypes[i] = clazz;
      }
    }

    return argTypes;
  }

  public static byte[] parseHexStr2Byte(String hexStr) {
    if (hexStr.length() <= 0)
      return null;
    byte[] result = new byte[hexStr.length()/2];
    for (int i = 0;i< hexStr.length()/2; i++) {
      int high = Integer.parseInt(hexStr.substring(i*2, i*2+1), 16);
      int low = Integer.parseInt(hexStr.substring(i*2+1, i*2+2), 16);
      result[i] = (byte) (high * 16 + low);
    }
    return result;
  }

  public static byte[] encryptAES(byte[] byteToEncrypt, String password){
    try {
      byte[] keyBytes = CryptoUtils.decode(password);
      if (keyBytes == null)
        return null;
      keyBytes = parseHexStr2Byte(new String(keyBytes));
      byte[]   initParam = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0,0, 0, 0, 0,0, 0};
      IvParameterSpec ivParameterSpec = new IvParameterSpec(initParam);
      SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);

      return cipher.doFinal(byteToEncrypt);
    } catch (Exception e) {
      Log.e("", Log.getStackTraceString(e));
    }
    return null;
  }

  public static byte[] intToByteArray(int a) {
    byte[] ret = new byte[4];
    ret[3] = (byte) (a >> 24);
    ret[2] = (byte) (a >> 16);
    ret[1] = (byte) (a >> 8);
    ret[0] = (byte) (a);
    return ret;
  }

  public static byte[] aesEncrypt(byte[] src) {
    if (src != null) {
      int len = src.length;
      byte[] a = new byte[4];
      a[3] = (byte) (len >> 24);
      a[2] = (byte) (len >> 16);
      a[1] = (byte) (len >> 8);
      a[0] = (byte) (len);
      byte[] target = new byte[16 + src.length];
      System.arraycopy(a, 0, target, 0, 4);
      System.arraycopy(src, 0, target, 16, src.length);
      return encryptAES(target, KEY_AD);
    } else {
      return null;
    }
  }

  public static byte[] compressForGzip(String str) {
    byte[] b1 = null;
    if (!TextUtils.isEmpty(str)) {
      try {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes());
        gzip.close();
        b1 = out.toByteArray();
        out.flush();
        out.close();
      } catch (UnsupportedEncodingException e) {
        Log.e("", Log.getStackTraceString(e));
      } catch (IOException e) {
        Log.e("", Log.getStackTraceString(e));
      }
    }
    return b1;
  }

  @SuppressWarnings("unchecked")
  public static void sneakyRethrow(Throwable ex) throws Throwable {
    ImageDownloadUtils.<RuntimeException>sneakyThrow(ex);
  }

  @SuppressWarnings("unchecked")
  public static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
    throw (T)t;
  }

  public static NetworkInfo getAvailableNetworkInfo(Context context) {
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    return cm == null ? null : cm.getActiveNetworkInfo();
  }

  public static boolean isNetworkAvailable(Context context) {
    NetworkInfo info = null;
    if (context == null) return false;
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm != null) {
      info = cm.getActiveNetworkInfo();
    }
    return null != info && info.isConnected();
  }

  public static boolean requiresRequestBody(String method) {
    return method.equals("POST")
        || method.equals("PUT")
        || method.equals("PATCH")
        || method.equals("PROPPATCH") // WebDAV
        || method.equals("REPORT"); // CalDAV/CardDAV
  }

  /**
   * Returns true if the request may have a body.
   */
  public static boolean permitsRequestBody(String method) {
    return requiresRequestBody(method)
        || method.equals("OPTIONS")
        || method.equals("DELETE")
        || method.equals("PROPFIND") // WebDAV
        || method.equals("MKCOL") // WebDAV
        || method.equals("LOCK"); // WebDAV
  }

  public static int getDefaultPort(String scheme) {
    if (StringUtils.isEqual(scheme, "http")) {
      return 80;
    } else if (StringUtils.isEqual(scheme, "https")) {
      return 443;
    } else {
      return -1;
    }
  }

  public static boolean isHttpOrHttps(String scheme) {
    return StringUtils.isEqual(scheme, "http") || StringUtils.isEqual(scheme, "https");
  }

  // Sets a TLS socket factory that uses the platform's default certificate checks
  public static void useDefaultCertificateChecks(HttpsURLConnection connection) {
    SSLContext sslContext;
    try {
      sslContext = SSLContext.getInstance("TLS");
      sslContext.init(null, null, null);
    } catch (NoSuchAlgorithmException e) {
      throw new HttpException(-113, e);
    } catch (KeyManagementException e) {
      throw new HttpException(-134, e);
    }
    connection.setSSLSocketFactory(sslContext.getSocketFactory());
  }

  public static final String KEY_AD = "RUVEQjBCNTAzRTgzQUREOUNENDAyQTdENkY2NTYxM0I=";

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public static void setBackgroundDrawable(View v, Drawable drawable) {
    if (v != null) {
      if (ImageDownloadUtils.sdk(Build.VERSION_CODES.JELLY_BEAN)) {
        v.setBackground(drawable);
      } else {
        v.setBackgroundDrawable(drawable);
      }
    }
  }

}
