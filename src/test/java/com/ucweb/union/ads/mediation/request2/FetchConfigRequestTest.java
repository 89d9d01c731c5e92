package com.ucweb.union.ads.mediation.request2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.insight.sdk.db.SdkSharePref;
import com.ucweb.union.ads.ImageDownloadUtils;
import com.ucweb.union.ads.common.backend.BackendExecutor;
import com.ucweb.union.ads.mediation.request2.config.AdEntry;
import com.ucweb.union.ads.mediation.request2.config.MediationConfig;
import com.ucweb.union.ads.mediation.request2.model.ConfigStore;
import com.ucweb.union.base.locator.ComponentLocator;
import java.util.Collections;
import java.util.Queue;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FetchConfigRequestTest {
  private StubServer server;
  private MediationConfig config;

  @Before
  public void setUp() {
    ImageDownloadUtils.init(RuntimeEnvironment.getApplication());
    server = StubServer.start();
    SdkSharePref.getInstance().setStatsUrl(server.base() + "/stats");
    config = ComponentLocator.get(MediationConfig.class);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private boolean fetch(String url) {
    SdkSharePref.getInstance().setFetchConfigUrl(url);
    return new BackendExecutor().execute(new FetchConfigRequest("app1",
        Collections.<String, Object>singletonMap("from", "t1"), "nb_apk", "nb_landing"));
  }

  @Test
  public void fetchPostsPlacementsAndStoresTheirEntries() throws Exception {
    assertTrue(fetch(server.base() + "/sdkserver/fetch_config"));

    String sent = server.received().stream()
        .filter(l -> l.startsWith("POST /sdkserver/fetch_config {")).findFirst().get();
    JSONObject body = new JSONObject(sent.substring(sent.indexOf('{')));
    assertEquals("app1 [\"nb_apk\",\"nb_landing\"]",
        body.getString("app_id") + " " + body.getJSONArray("configs"));
    Queue<AdEntry> queue = config.getEntryQueue("nb_landing");
    assertEquals(2, queue.size());
    AdEntry first = queue.poll();
    assertEquals("union nb_landing asid_lp", first.getAdnName() + " "
        + first.getString("slotId") + " " + first.getString("placement_id"));
    assertEquals("mobvista", queue.poll().getAdnName());
    assertEquals("2 2 3000", config.getRequestMode("nb_landing") + " "
        + config.getParallelNum("nb_landing") + " "
        + config.getParallelWaitingDuration("nb_landing"));
    assertEquals(1, config.getRequestMode("nb_apk"));
    assertEquals(server.base() + "/newbee/nb_apk",
        ComponentLocator.get(ConfigStore.class).getUrl("nb_apk"));
  }

  @Test
  public void defaultConfigUrlIsHttps() {
    SdkSharePref.getInstance().setFetchConfigUrl("");
    assertTrue(new FetchConfigRequest("app1", null, "nb_apk").buildRequest().url
        .startsWith("https://"));
  }

  /** Waits for the AdErrorInfoReport of code to arrive at the stats server. */
  private JSONObject pegged(String code) throws Exception {
    long end = System.currentTimeMillis() + 10_000;
    while (System.currentTimeMillis() < end) {
      for (String line : server.received()) {
        if (line.startsWith("POST /stats ")) {
          JSONObject json = new JSONObject(line.substring("POST /stats ".length()));
          if ("AdErrorInfoReport".equals(json.optString("name"))
              && code.equals(json.optString("code"))) {
            return json;
          }
        }
      }
      Thread.sleep(20);
    }
    throw new AssertionError(code + " not pegged; got " + server.received());
  }

  @Test
  public void failuresPegTheirCodeAndStoreNothing() throws Exception {
    assertFalse(fetch(server.base() + "/sdkserver/fetch_config_error"));
    JSONObject error = pegged("200006");
    assertEquals("onResponse error server error t1",
        error.getString("msg") + " " + error.getString("from"));

    assertFalse(fetch(server.base() + "/no_such_path"));
    pegged("200014");
    server.clear();

    StubServer gone = StubServer.start();
    gone.stop();
    assertFalse(fetch(gone.base() + "/sdkserver/fetch_config"));
    assertEquals("t1", pegged("200014").getString("from"));
    assertTrue(config.getEntryQueue("nb_apk").isEmpty());
  }
}
