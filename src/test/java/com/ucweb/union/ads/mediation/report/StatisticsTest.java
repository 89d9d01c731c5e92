package com.ucweb.union.ads.mediation.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.insight.sdk.ads.NativeAdAssets;
import com.insight.sdk.db.SdkSharePref;
import com.ucweb.union.ads.ImageDownloadUtils;
import com.ucweb.union.ads.common.statistic.StatisticManager;
import com.ucweb.union.ads.common.statistic.event.StatEvent;
import com.ucweb.union.ads.mediation.adapter.NativeAdapter;
import com.ucweb.union.ads.mediation.request2.config.AdEntry;
import java.util.Collections;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
  private StubServer server;
  private AdEntry entry;

  @Before
  public void setUp() throws Exception {
    ImageDownloadUtils.init(RuntimeEnvironment.getApplication());
    server = StubServer.start();
    SdkSharePref.getInstance().setStatsUrl(server.base() + "/stats");
    entry = new AdEntry(new JSONObject(
        "{\"adn\":\"union\",\"slotId\":\"s1\",\"placement_id\":\"p1\",\"groupId\":\"g1\"}"));
    entry.extras = Collections.singletonMap("ext", "x1");
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /** A native ad of the entry whose one cover has the given load state. */
  private NativeAdapter nativeAd(int coverState) {
    final NativeAdAssets.Image cover = new NativeAdAssets.Image("http://img/c.png");
    cover.loadState = coverState;
    return new NativeAdapter("ad1", entry) {
      {
        assets = new NativeAdAssets("title1", "sub1", Collections.singletonList(cover));
      }

      @Override
      public void loadAd() {
      }
    };
  }

  /** Waits for the event named name to arrive at the server; returns what was sent. */
  private JSONObject arrived(String name) throws Exception {
    for (int i = 0; i < 100; i++) {
      for (String line : server.received()) {
        if (line.startsWith("POST /stats ")) {
          JSONObject json = new JSONObject(line.substring("POST /stats ".length()));
          if (name.equals(json.optString("name"))) {
            return json;
          }
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError(name + " not received; got " + server.received());
  }

  @Test
  public void pegsArriveAtStatsServerWithTheirValues() throws Exception {
    ImageDownloadUtils.pegAd(entry, "performClick", "click", "u1", "t1", "b1");
    ImageDownloadUtils.pegAdError("400000", "F/x");
    ImageDownloadUtils.pegProductAction("v1", "click", nativeAd(1));
    ImageDownloadUtils.pegCacheGet(nativeAd(1), "k1");
    ImageDownloadUtils.pegDeepLink("com.example.app", "adid1");

    JSONObject ad = arrived("AdEventLog");
    assertEquals("EVCoreNeeBee", ad.getString("category"));
    assertEquals("performClick|click|u1|t1|b1|s1", ad.getString("reason") + "|"
        + ad.getString("slot_id") + "|" + ad.getString("advertiser") + "|" + ad.getString("tid")
        + "|" + ad.getString("bid") + "|" + ad.getString("asid"));
    JSONObject error = arrived("AdErrorReport");
    assertEquals("400000 F/x", error.getString("code") + " " + error.getString("msg"));
    JSONObject action = arrived("ProductActionReport");
    assertEquals("click|s1|union|p1|N|v1|ad1|g1|1", action.getString("action") + "|"
        + action.getString("asid") + "|" + action.getString("advertiser") + "|"
        + action.getString("pkg") + "|" + action.getString("origin_pkg") + "|"
        + action.getString("ad_value") + "|" + action.getString("offer_id") + "|"
        + action.getString("publisher_id") + "|" + action.getString("determine"));
    JSONObject cache = arrived("CacheGetReport");
    assertEquals("k1 ad1 s1", cache.getString("key") + " " + cache.getString("ad_id") + " "
        + cache.getString("asid"));
    JSONObject deeplink = arrived("DeeplinkLoadReport");
    assertEquals("com.example.app adid1", deeplink.getString("asid") + " "
        + deeplink.getString("ad_id"));
  }

  @Test
  public void failedSendDoesNotStopTheNext() throws Exception {
    StubServer gone = StubServer.start();
    gone.stop();
    SdkSharePref.getInstance().setStatsUrl(gone.base() + "/stats");
    StatisticManager.INSTANCE.report("c", new StatEvent("lost"));
    SdkSharePref.getInstance().setStatsUrl(server.base() + "/stats");
    StatisticManager.INSTANCE.report("c", new StatEvent("next"));

    assertEquals("c", arrived("next").getString("category"));
  }

  @Test
  public void adCloseSendsEntryAndAssetValues() throws Exception {
    ImageDownloadUtils.pegAdClose("ch1", nativeAd(1), new NativeAdAssets("t2", "u2",
        Collections.singletonList(new NativeAdAssets.Image("http://img/k.png"))));

    JSONObject close = arrived("ad_close_log");
    assertEquals("EVCoreBusinessMediation", close.getString("category"));
    assertEquals("x1|ad1|s1|p1|t2|u2|[http://img/k.png]|ch1", close.getString("ext") + "|"
        + close.getString("fb_id") + "|" + close.getString("asid") + "|"
        + close.getString("pid") + "|" + close.getString("bid") + "|"
        + close.getString("ulinkId") + "|" + close.getString("keyword") + "|"
        + close.getString("article_id"));
  }

  @Test
  public void productActionWithUnloadedCoverIsUndetermined() throws Exception {
    ImageDownloadUtils.pegProductAction("v1", "show", nativeAd(0));

    assertEquals("0", arrived("ProductActionReport").getString("determine"));
  }

  @Test
  public void adnEndTimeReportsSuccessOrFailureWithEndTime() throws Exception {
    long before = System.currentTimeMillis();
    ImageDownloadUtils.pegAdnEndTime("a1", entry, "p1");
    ImageDownloadUtils.pegAdnEndTime("a1", entry, "p1", "1001no fill");

    JSONObject ok = arrived("AdRequestReport");
    JSONObject failed = arrived("AdFailureReport");
    assertEquals("1001no fill", failed.getString("error"));
    assertEquals("a1 p1 a1 p1", ok.getString("slot_id") + " " + ok.getString("pkg") + " "
        + failed.getString("slot_id") + " " + failed.getString("pkg"));
    assertTrue(ok.getLong("end") >= before && failed.getLong("end") <= System.currentTimeMillis());
  }
}
