import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.widget.ImageView;

import com.insight.sdk.ads.AdError;
import com.insight.sdk.ads.NativeAdAssets;
import com.insight.sdk.base.Params;
import com.insight.sdk.db.SdkSharePref;
import com.ucweb.union.ads.ImageDownloadUtils;
import com.ucweb.union.ads.ImageDownloader;
import com.ucweb.union.ads.common.backend.BackendExecutor;
import com.ucweb.union.ads.common.status.ResultStatus;
import com.ucweb.union.ads.mediation.adapter.NativeAdapter;
import com.ucweb.union.ads.mediation.request.AdTaskController;
import com.ucweb.union.ads.mediation.request2.FetchConfigRequest;
import com.ucweb.union.ads.mediation.request2.config.MediationConfig;
import com.ucweb.union.ads.mediation.request2.config.AdEntry;
import com.ucweb.union.ads.newbee.NewbeeAd;
import com.ucweb.union.ads.newbee.NewbeeAdListener;
import com.ucweb.union.base.component.AlarmTicker;
import com.ucweb.union.base.app.AppInfo;
import com.ucweb.union.base.locator.ComponentLocator;
import com.ucweb.union.base.util.DeviceInfo;
import com.ucweb.union.base.util.PackageUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** The app that loads the library, played under Robolectric: runs each job once and prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
  private StubServer server;

  @Test
  public void run() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    ImageDownloadUtils.init(app);
    server = StubServer.start();
    String base = server.base();
    SdkSharePref.getInstance().setFetchConfigUrl(base + "/sdkserver/fetch_config");
    SdkSharePref.getInstance().setStatsUrl(base + "/stats");
    say("stand-in server at " + base);
    try {
      images(base, app);
      identityAndHelpers();
      info();
      alarm(app);
      configFetch(base);
      newbee(app);
      mediation(app);
      statistics();
      serverDown();
    } finally {
      server.stop();
    }
  }

  // Job 1: image download.
  private void images(String base, Application app) {
    for (String url : new String[] {base + "/img/ad.png", base + "/img/ad.gif", "", base + "/img/none.png"}) {
      List<String> got = new ArrayList<>();
      ImageDownloader.downloadImage(new NativeAdAssets.Image(url), new ImageDownloader.Delegate() {
        @Override public void onSuccess(Drawable d) {
          got.add("onSuccess " + d.getClass().getSimpleName() + " " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight());
        }

        @Override public void onFail() {
          got.add("onFail");
        }
      });
      await(() -> !got.isEmpty());
      say("image '" + url + "' -> " + got);
    }
    ImageView view = new ImageView(app);
    ImageDownloader.downloadAndDisplayImage(new NativeAdAssets.Image(base + "/img/ad.png"), view);
    await(() -> view.getDrawable() != null);
    say("ImageView shows " + (view.getDrawable() == null ? "nothing" : view.getDrawable().getClass().getSimpleName()));
    ImageView missing = new ImageView(app);
    ImageDownloader.downloadAndDisplayImage(new NativeAdAssets.Image(base + "/img/none.png"), missing, new ColorDrawable(0xff808080));
    await(() -> missing.getDrawable() != null);
    say("ImageView for a missing image shows " + (missing.getDrawable() == null ? "nothing" : "the placeholder " + missing.getDrawable().getClass().getSimpleName()));
  }

  // Jobs 7, 8, 11: identity, encoding helpers, ad request kind.
  private void identityAndHelpers() {
    say("user id " + ImageDownloadUtils.getUserId() + " / again " + ImageDownloadUtils.getUserId());
    say("user id kept in the store's file: " + ImageDownloadUtils.appContext().getSharedPreferences("union_kv", 0).getString("union^uid", ""));
    say("user hash " + ImageDownloadUtils.generateUserHash());
    say("md5('hello') " + ImageDownloadUtils.digestMd5("hello"));
    Map<String, String> values = new HashMap<>();
    values.put("a", "1");
    say("valueHash " + ImageDownloadUtils.valueHash(values));
    byte[] aes = ImageDownloadUtils.aesEncrypt("hello".getBytes(StandardCharsets.UTF_8));
    say("aesEncrypt('hello') " + (aes == null ? "null" : aes.length + " bytes"));
    byte[] gz = ImageDownloadUtils.compressForGzip("hello hello hello");
    say("gzip " + (gz == null ? "null" : gz.length + " bytes, magic " + (gz[0] & 0xff) + "," + (gz[1] & 0xff)));
    for (String json : new String[] {"{\"code\":0,\"msg\":\"ok\",\"data\":{\"k\":1}}", "{not json"}) {
      Pair<ResultStatus, JSONObject> p = ImageDownloadUtils.parseJsonObject(json);
      say("parseJsonObject " + json + " -> code " + p.first.code + " '" + p.first.message + "' data " + p.second);
    }
    say("parse(Params) kinds: "
        + ImageDownloadUtils.parse(new Params().put(101, "slot").put(104, true)) + " "
        + ImageDownloadUtils.parse(new Params().put(101, "slot")) + " "
        + ImageDownloadUtils.parse(new Params().put(103, new HashMap<>())) + " "
        + ImageDownloadUtils.parse(new Params()));
  }

  // Job 9: device, app and package info.
  private void info() {
    say("device: model " + DeviceInfo.getModel() + ", brand " + DeviceInfo.getBrand() + ", sdk "
        + DeviceInfo.getSdkInt() + ", country " + DeviceInfo.getCountry() + ", lang " + DeviceInfo.getLanguage()
        + ", tz " + DeviceInfo.getTimeZone() + ", androidId " + DeviceInfo.getAndroidId());
    say("app: pkg " + AppInfo.getPackageName() + ", version " + AppInfo.getVersionName() + "/" + AppInfo.getVersionCode()
        + ", main thread " + AppInfo.isMainThread());
    say("package: self " + (PackageUtils.getSelfPackageInfo() == null ? "null" : PackageUtils.getSelfPackageInfo().packageName)
        + ", com.example.shop installed " + PackageUtils.isPackageInstalled("com.example.shop"));
  }

  // Job 10: alarm scheduling.
  private void alarm(Application app) {
    List<String> got = new ArrayList<>();
    AlarmTicker.AbstractAlarmReceiver receiver = new AlarmTicker.AbstractAlarmReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        got.add(intent.getAction());
      }
    };
    receiver.filter = new IntentFilter("example.TICK");
    Intent tick = new Intent("example.TICK").setPackage(app.getPackageName());
    ImageDownloadUtils.scheduleForBroadcast(5000, tick, receiver);
    ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    say("alarm asked at 5000 ms -> scheduled in " + (next == null ? "none" : (next.getTriggerAtMs() - SystemClock.elapsedRealtime()) + " ms"));
    app.sendBroadcast(tick);
    await(() -> !got.isEmpty());
    say("alarm receiver got " + got);
  }

  // Jobs 4 and 5: Newbee ad load (one slot per click kind, one empty), impression and clicks.
  private void newbee(Application app) throws Exception {
    boolean impressed = false;
    for (Iterator<String> it = new JSONObject(resource("ads.json")).keys(); it.hasNext(); ) {
      NewbeeAd ad = loadNewbee(it.next());
      if (ad.adData == null) continue;
      if (!impressed) {
        impressed = true;
        events.clear();
        ad.performImpress();
        await(() -> events.contains("onAdShowed"));
        say("  performImpress -> " + events);
      }
      events.clear();
      ad.performClick();
      await(() -> events.contains("onAdClicked"));
      Intent started = shadowOf(app).getNextStartedActivity();
      List<Intent> sent = shadowOf(app).getBroadcastIntents();
      say("  performClick -> " + events + ", activity " + (started == null ? "none" : started.getAction() + " " + started.getData())
          + ", broadcast " + (sent.isEmpty() ? "none" : sent.get(sent.size() - 1).getAction()));
      shadowOf(app).clearBroadcastIntents();
    }
  }

  private final List<String> events = new CopyOnWriteArrayList<>();

  private NewbeeAd loadNewbee(String slot) throws Exception {
    events.clear();
    NewbeeAd ad = new NewbeeAd(new AdEntry(new JSONObject().put("adn", "union").put("slotId", slot)), new NewbeeAdListener() {
      @Override public void onAdLoaded(NewbeeAd a) { events.add("onAdLoaded"); }
      @Override public void onAdError(NewbeeAd a, AdError e) { events.add("onAdError " + e.getErrorCode() + " " + e.getErrorMessage()); }
      @Override public void onAdShowed(NewbeeAd a) { events.add("onAdShowed"); }
      @Override public void onAdClicked(NewbeeAd a) { events.add("onAdClicked"); }
    });
    ad.load();
    await(() -> !events.isEmpty());
    say("newbee slot " + slot + " -> " + events + (ad.adData == null ? "" : " title '" + ad.adData.getTitle() + "'"));
    return ad;
  }

  // Job 3: config fetch from the stand-in server, then an error answer and an unreachable server.
  private void configFetch(String base) {
    BackendExecutor executor = new BackendExecutor();
    String[] urls = {base + "/sdkserver/fetch_config", base + "/sdkserver/fetch_config_error", "http://127.0.0.1:1/fetch_config"};
    for (String url : urls) {
      SdkSharePref.getInstance().setFetchConfigUrl(url);
      say("fetch config from " + url + " -> " + executor.execute(new FetchConfigRequest("example_app", null, SLOTS)));
    }
    SdkSharePref.getInstance().setFetchConfigUrl(urls[0]);
    MediationConfig config = ComponentLocator.get(MediationConfig.class);
    for (String slot : SLOTS) {
      say("  placement " + slot + ": mode " + config.getRequestMode(slot) + ", entries " + config.getEntryQueue(slot).size());
    }
  }

  private static final String[] SLOTS = {"nb_apk", "nb_landing", "nb_deeplink", "nb_empty"};

  // Job 2: mediation of an ad request for each placement, then one served from the cache.
  private void mediation(Application app) {
    List<String> results = new CopyOnWriteArrayList<>();
    List<NativeAdapter> loaded = new CopyOnWriteArrayList<>();
    AdTaskController<NativeAdapter> host = new AdTaskController<NativeAdapter>("example_app", ImageDownloadUtils.createNativeFactory()) {
      @Override public void onTaskSuccess(String adId, NativeAdapter adapter) {
        loaded.add(adapter);
        results.add("onTaskSuccess " + adapter + (adapter.isFromCache ? " (from cache)" : "")
            + " title '" + adapter.nativeAdAssets().getTitle() + "'");
      }

      @Override public void onTaskFail(String adId, NativeAdapter adapter, int errorCode, String reason) {
        results.add("onTaskFail " + errorCode + " " + reason);
      }
    };
    String[][] requests = {{"nb_apk", ""}, {"nb_landing", ""}, {"nb_empty", ""}, {"nb_landing", "cache"}};
    for (String[] request : requests) {
      Params params = new Params().put(101, request[0]).put(104, true);
      if (!request[1].isEmpty()) params.put(124, true);
      results.clear();
      host.request("ad_" + request[0], params, app);
      await(() -> !results.isEmpty());
      say("mediation " + request[0] + (request[1].isEmpty() ? "" : " (use cache)") + " -> " + results);
    }
    if (!loaded.isEmpty()) {
      ImageDownloadUtils.pegProductAction("1", "show", loaded.get(0));
    }
    ImageDownloadUtils.pegDeepLink("com.example.shop", "ad_dl_1");
  }

  // Job 6: what the statistics and tracker servers received.
  private void statistics() throws Exception {
    Thread.sleep(500);
    for (String line : server.received()) {
      if (line.contains(" /stats") || line.contains(" /track/")) {
        say("server got " + (line.length() > 160 ? line.substring(0, 160) + "..." : line));
      }
    }
  }

  // Unreachable server: Newbee load fails with a network error.
  private void serverDown() throws Exception {
    server.stop();
    loadNewbee(new JSONObject(resource("ads.json")).keys().next());
  }

  private static String resource(String name) throws Exception {
    try (InputStream in = ExampleApp.class.getClassLoader().getResourceAsStream("stubs/" + name)) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /** Runs the main looper until the condition holds or 10 s pass. */
  private static boolean await(BooleanSupplier done) {
    long end = System.currentTimeMillis() + 10_000;
    while (System.currentTimeMillis() < end) {
      ShadowLooper.idleMainLooper();
      if (done.getAsBoolean()) return true;
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        return false;
      }
    }
    return false;
  }

  private static void say(String line) {
    System.out.println("[example] " + line);
  }
}
