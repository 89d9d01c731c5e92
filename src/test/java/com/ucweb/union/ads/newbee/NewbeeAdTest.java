package com.ucweb.union.ads.newbee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.insight.sdk.ads.AdError;
import com.insight.sdk.db.SdkSharePref;
import com.insight.sdk.entity.DownloadEntity;
import com.ucweb.union.ads.AdsConfig;
import com.ucweb.union.ads.ImageDownloadUtils;
import com.ucweb.union.ads.mediation.debug.DebugConfig;
import com.ucweb.union.ads.mediation.request2.config.AdEntry;
import com.ucweb.union.ads.mediation.request2.model.ConfigStore;
import com.ucweb.union.ads.newbee.helper.AdClickHelper;
import com.ucweb.union.ads.newbee.request.AdRequestPostBuilder;
import com.ucweb.union.base.locator.ComponentLocator;
import com.ucweb.union.net.Request;

import java.util.ArrayList;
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
public class NewbeeAdTest {
  private final List<Object> events = new CopyOnWriteArrayList<>();
  private final NewbeeAdListener listener = new NewbeeAdListener() {
    public void onAdLoaded(NewbeeAd ad) { events.add("loaded"); }
    public void onAdError(NewbeeAd ad, AdError error) { events.add(error); }
    public void onAdShowed(NewbeeAd ad) { events.add("showed"); }
    public void onAdClicked(NewbeeAd ad) { events.add("clicked"); }
  };
  private Application app;
  private StubServer server;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    ImageDownloadUtils.init(app);
    server = StubServer.start();
    SdkSharePref.getInstance().setStatsUrl(server.base() + "/stats");
  }

  @After
  public void tearDown() {
    AdsConfig.DEBUG_MODE = false;
    server.stop();
  }

  private AdEntry entry(String slot) throws Exception {
    ComponentLocator.get(ConfigStore.class).putString("url_" + slot, server.base() + "/newbee/" + slot);
    AdEntry entry = new AdEntry(new JSONObject("{\"adn\":\"union\",\"slotId\":\"" + slot
        + "\",\"placement_id\":\"p_" + slot + "\"}"));
    entry.customParams.put("adtype", "custom");
    entry.customParams.put("req_num", "9");
    return entry;
  }

  private void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 250; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (done.getAsBoolean()) return;
      Thread.sleep(20);
    }
    fail("timed out; events " + events + ", server got " + server.received());
  }

  private boolean got(String prefix) {
    return server.received().stream().anyMatch(r -> r.startsWith(prefix));
  }

  private Object loadResult(NewbeeAd ad) throws InterruptedException {
    ad.load();
    await(() -> !events.isEmpty());
    return events.remove(0);
  }

  private NewbeeAd loaded(String slot) throws Exception {
    NewbeeAd ad = new NewbeeAd(entry(slot), listener);
    assertEquals("loaded", loadResult(ad));
    return ad;
  }

  @Test
  public void loadPostsEncryptedRequestAndDeliversAd() throws Exception {
    NewbeeAd ad = loaded("nb_apk");
    assertEquals("Example Game", ad.adData.getTitle());
    assertEquals(server.base() + "/img/ad.png", ad.adData.getIcon().getUrl());
    assertEquals(server.base() + "/track/click/apk", ad.adData.getClickUrl());
    assertTrue(server.received().toString(), got("POST /newbee/nb_apk <"));
  }

  @Test
  public void emptySlotIsNoFill() throws Exception {
    assertSame(AdError.NO_FILL, loadResult(new NewbeeAd(entry("nb_empty"), listener)));
  }

  @Test
  public void serverDownIsNetworkError() throws Exception {
    NewbeeAd ad = new NewbeeAd(entry("nb_apk"), listener);
    server.stop();
    assertSame(AdError.NETWORK_ERROR, loadResult(ad));
    server = StubServer.start();
  }

  @Test
  public void impressionThenApkClickDownloadsAndReports() throws Exception {
    NewbeeAd ad = loaded("nb_apk");
    ad.performImpress();
    await(() -> events.contains("showed") && got("GET /track/imp/apk?impression_extra=ie_apk"));
    ad.performClick();
    await(() -> events.contains("clicked") && got("GET /track/ctrack/apk")
        && got("GET /track/clickrep/apk?click_extra=ce_apk&ulink_id=ul_apk_1&ad_id=ad_apk_1"));
    List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
    Intent opened = shadowOf(app).getNextStartedActivity();
    String url = server.base() + "/track/click/apk";
    if (opened != null) {
      assertEquals(url, opened.getDataString());
    } else {
      DownloadEntity entity =
          (DownloadEntity) sent.get(0).getSerializableExtra(AdClickHelper.EXTRA_ENTITY);
      assertEquals(AdClickHelper.ACTION_DOWNLOAD, sent.get(0).getAction());
      assertEquals(url, entity.getUrl());
    }
  }

  @Test
  public void callToActionOnApkAdDownloadsApkAtOnce() throws Exception {
    NewbeeAd ad = loaded("nb_apk");
    ad.clickHandler.onClick(null);
    Intent sent = shadowOf(app).getBroadcastIntents().get(0);
    assertEquals(server.base() + "/track/dl/example-game.apk",
        ((DownloadEntity) sent.getSerializableExtra(AdClickHelper.EXTRA_ENTITY)).getUrl());
  }

  @Test
  public void landingPageClickOpensWebView() throws Exception {
    loaded("nb_landing").performClick();
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(AdClickHelper.ACTION_WEB_VIEW, opened.getAction());
    assertEquals(server.base() + "/track/lp/sale.html", opened.getDataString());
    await(() -> got("GET /track/clickrep/lp"));
  }

  @Test
  public void deeplinkClickOpensAppAndReportsLoad() throws Exception {
    loaded("nb_deeplink").performClick();
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals("exampleshop://item/42", opened.getDataString());
    assertEquals("com.example.shop", opened.getPackage());
    await(() -> got("POST /stats") && server.received().toString().contains("DeeplinkLoadReport"));
  }

  @Test
  public void deeplinkWithoutAppOpensClickUrlAndSkipsLoadReport() throws Exception {
    NewbeeAd ad = loaded("nb_deeplink");
    shadowOf(app).checkActivities(true);
    ad.performClick();
    await(() -> events.contains("clicked") && got("GET /track/clickrep/dl"));
    Thread.sleep(300);
    assertFalse(server.received().toString().contains("DeeplinkLoadReport"));
  }

  private JSONObject loggedBody(int index) throws Exception {
    String msg = ShadowLog.getLogsForTag("UNIONADS").stream()
        .filter(l -> l.msg.startsWith("[AdRequestPostBuilder]")).skip(index).findFirst().get().msg;
    return new JSONObject(msg.substring(msg.indexOf('{')));
  }

  @Test
  public void buildersPutTheirKeysOverCustomParamsAndEncrypt() throws Exception {
    ShadowLog.setLoggable("UNIONADS", Log.DEBUG);
    AdEntry entry = entry("nb_apk");
    Request plain = AdRequestPostBuilder.build(entry);
    AdRequestPostBuilder.buildHalfScreen(entry);
    AdRequestPostBuilder.buildCached(entry);
    assertEquals(server.base() + "/newbee/nb_apk", plain.url);
    assertEquals("POST", plain.method);
    assertFalse(new String(plain.body.content, "ISO-8859-1").contains("p_nb_apk"));
    JSONObject body = loggedBody(0);
    assertEquals("p_nb_apk", body.getString("asid"));
    assertEquals("custom", body.getString("adtype"));
    assertFalse(body.has("deviceid"));
    assertEquals("half_screen", loggedBody(1).getString("adtype"));
    JSONObject cached = loggedBody(2);
    assertEquals("1", cached.getString("req_num"));
    assertTrue(cached.has("deviceid") && cached.has("os_version"));
  }

  @Test
  public void debugBuilderSendsPlainJsonWithOverrides() throws Exception {
    AdsConfig.DEBUG_MODE = true;
    DebugConfig debug = ComponentLocator.get(DebugConfig.class);
    debug.putString("asid", "dbg_asid");
    debug.putString("insight_url", server.base() + "/newbee/nb_landing");
    Request request = new NewbeeAd(entry("nb_apk"), listener).buildRequest();
    assertEquals(server.base() + "/newbee/nb_landing", request.url);
    JSONObject body = new JSONObject(new String(request.body.content, "UTF-8"));
    assertEquals("dbg_asid", body.getString("asid"));
    assertEquals("1", body.getString("req_num"));
    assertEquals("custom", body.getString("adtype"));
  }
}
