package com.ucweb.union.ads.mediation.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.insight.sdk.base.Params;
import com.insight.sdk.db.SdkSharePref;
import com.ucweb.union.ads.ImageDownloadUtils;
import com.ucweb.union.ads.common.config.AppConfig;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.adapter.NativeAdapter;
import com.ucweb.union.ads.mediation.controller.AdCacheController;
import com.ucweb.union.ads.mediation.request2.config.MediationDataParser;
import com.ucweb.union.base.locator.ComponentLocator;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTaskTest {
  private final List<Object> out = new CopyOnWriteArrayList<>();
  private final List<NativeAdapter> begun = new CopyOnWriteArrayList<>();
  private final AdTaskController<NativeAdapter> host =
      new AdTaskController<NativeAdapter>("app1", ImageDownloadUtils.createNativeFactory()) {
        @Override public void onTaskAdRequestBegin(String adId, NativeAdapter adapter) {
          begun.add(adapter);
        }

        @Override public void onTaskSuccess(String adId, NativeAdapter adapter) {
          out.add(adapter);
        }

        @Override public void onTaskFail(String adId, NativeAdapter a, int code, String reason) {
          out.add(code + " " + reason);
        }
      };
  private StubServer server;

  @Before
  public void setUp() {
    ImageDownloadUtils.init(RuntimeEnvironment.getApplication());
    server = StubServer.start();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /** Stores placement with the given settings; its Newbee ads come from url. */
  private void place(String placement, String url, String settings, String entries)
      throws Exception {
    ComponentLocator.get(MediationDataParser.class).parse(new JSONObject("{\"slots\":{\""
        + placement + "\":{" + settings + "\"url\":\"" + url + "\",\"entries\":[" + entries
        + "]}}}"));
  }

  private void await(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 10_000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out; host got " + out + ", server " + server.received(),
          System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  /** Requests placement with the extra param keys set; returns what the host heard. */
  private Object request(String placement, int... keys) throws Exception {
    Params params = new Params().put(101, placement).put(104, Boolean.TRUE);
    for (int key : keys) {
      params.put(key, Boolean.TRUE);
    }
    out.clear();
    host.request("ad_" + placement, params, RuntimeEnvironment.getApplication());
    await(() -> !out.isEmpty());
    return out.get(0);
  }

  private void advance(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  private long newbeePosts(String slot) {
    return server.received().stream().filter(l -> l.startsWith("POST /newbee/" + slot)).count();
  }

  @Test
  public void unconfiguredPlacementIsFetchedThenLoadedDownTheQueue() throws Exception {
    SdkSharePref.getInstance().setFetchConfigUrl(server.base() + "/sdkserver/fetch_config");
    // nb_apk: facebook (no adapter), wemob (no fill), then union.
    NativeAdapter ad = (NativeAdapter) request("nb_apk");
    assertEquals("union Example Game", ad.advertiser() + " " + ad.nativeAdAssets().getTitle());
    assertEquals(1, newbeePosts("nb_apk"));
  }

  @Test
  public void parallelFirstEntryWinsAtOnceLaterOneAtTimeout() throws Exception {
    String settings = "\"request_mode\":\"2\",\"parallel_num\":\"2\","
        + "\"parallel_waiting_dur\":\"3000\",";
    String url = server.base() + "/newbee/nb_landing";
    place("par_first", url, settings, "{\"adn\":\"union\"},{\"adn\":\"wemob\"}");
    NativeAdapter ad = (NativeAdapter) request("par_first");
    assertEquals("Example Sale", ad.nativeAdAssets().getTitle());

    place("par_second", url, settings, "{\"adn\":\"wemob\"},{\"adn\":\"union\"}");
    out.clear();
    host.request("ad2", new Params().put(101, "par_second").put(104, true),
        RuntimeEnvironment.getApplication());
    // Both load at once; union's loaded ad is cached, but the first entry (wemob) decides.
    await(() -> AdCacheController.getInstance().hasCachedAd("par_second"));
    advance(2000);
    assertTrue(out.toString(), out.isEmpty());
    advance(1000);
    assertEquals("union", ((NativeAdapter) out.get(0)).advertiser());
  }

  @Test
  public void parallelBatchEndsWithEveryEntryDisabledOrAnErrorWithoutDetails() throws Exception {
    String settings = "\"request_mode\":\"2\",\"parallel_num\":\"2\","
        + "\"parallel_waiting_dur\":\"100\",";
    place("par_off", server.base() + "/newbee/nb_apk", settings,
        "{\"adn\":\"union\",\"enable\":\"0\"},{\"adn\":\"wemob\",\"enable\":\"0\"}");
    out.clear();
    host.request("ad_off", new Params().put(101, "par_off").put(104, true),
        RuntimeEnvironment.getApplication());
    advance(100);
    assertEquals("[1001 ]", out.toString());

    try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
      place("par_null", "http://127.0.0.1:" + silent.getLocalPort() + "/newbee/nb_apk", settings,
          "{\"adn\":\"union\"}");
      out.clear();
      host.request("ad_null", new Params().put(101, "par_null").put(104, true),
          RuntimeEnvironment.getApplication());
      host.eventBus().post(new AdAdapter.Event(begun.get(begun.size() - 1), "ad_null",
          AdAdapter.EVENT_ERROR, null));
      assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.throwable != null));
      advance(100);
      assertEquals("[1001 ]", out.toString());
    }
  }

  @Test
  public void allEntriesFailNamingEachNetwork() throws Exception {
    place("all_fail", server.base() + "/newbee/nb_empty", "",
        "{\"adn\":\"wemob\"},{\"adn\":\"facebook\"},{\"adn\":\"smallnet\",\"advertiser\":\"999\"},"
            + "{\"adn\":\"bignet\",\"advertiser\":\"1000\"}");
    String reason = (String) request("all_fail");
    assertTrue(reason, reason.startsWith("1001 [wemob/1001:No Fill][facebook/missing adapter ]"
        + "[smallnet/missing adapter ][bignet/1001:No Fill]"));
    assertEquals(1, newbeePosts("nb_empty"));
  }

  @Test
  public void cachedAdIsServedAndTakenUnlessKept() throws Exception {
    place("cached", server.base() + "/newbee/nb_apk", "", "{\"adn\":\"union\"}");
    Object loaded = request("cached");
    NativeAdapter served = (NativeAdapter) request("cached", 124);
    assertSame(loaded, served);
    assertTrue(served.isFromCache);
    assertEquals(1, newbeePosts("nb_apk"));
    assertFalse(AdCacheController.getInstance().hasCachedAd("cached"));

    Object kept = request("cached", 124, 125);
    assertSame(kept, request("cached", 124));
    assertEquals(2, newbeePosts("nb_apk"));
    assertTrue(AdCacheController.getInstance().hasCachedAd("cached"));
  }

  @Test
  public void singleEntryTimesOut() throws Exception {
    ComponentLocator.get(AppConfig.class).putString("time_out", "50");
    try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
      place("slow", "http://127.0.0.1:" + silent.getLocalPort() + "/newbee/nb_apk", "",
          "{\"adn\":\"union\"}");
      out.clear();
      host.request("ad_slow", new Params().put(101, "slow").put(104, true),
          RuntimeEnvironment.getApplication());
      advance(40);
      assertTrue(out.toString(), out.isEmpty());
      advance(20);
      assertEquals("[1001 [union/Timeout]]", out.toString());
    }
  }

  @Test
  public void lowerPriorityCachedAdIsFallbackAfterWaitingDuration() throws Exception {
    place("fallback", server.base() + "/newbee/nb_apk", "\"waiting_dur\":\"100\",",
        "{\"adn\":\"wemob\",\"priority\":\"2\"},{\"adn\":\"union\",\"priority\":\"1\"}");
    Object cached = request("fallback");
    out.clear();
    host.request("ad_fb", new Params().put(101, "fallback").put(104, true).put(124, true),
        RuntimeEnvironment.getApplication());
    advance(50);
    assertTrue(out.toString(), out.isEmpty());
    advance(60);
    assertSame(cached, out.get(0));
    // The request has ended: its remaining timers must not report it again.
    advance(60_000);
    assertEquals(out.toString(), 1, out.size());

    // A kept cached ad, and a batch that fails before the waiting duration ends.
    request("fallback", 125);
    place("fallback", server.base() + "/newbee/nb_apk",
        "\"waiting_dur\":\"100\",\"parallel_waiting_dur\":\"50\",",
        "{\"adn\":\"wemob\",\"priority\":\"2\"}");
    out.clear();
    host.request("ad_fb2", new Params().put(101, "fallback").put(104, true).put(124, true)
        .put(125, true), RuntimeEnvironment.getApplication());
    advance(50);
    assertEquals("[1001 [wemob/1001:No Fill]]", out.toString());
    advance(60_000);
    assertEquals(out.toString(), 1, out.size());
  }
}
