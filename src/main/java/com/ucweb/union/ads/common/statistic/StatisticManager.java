package com.ucweb.union.ads.common.statistic;

import android.util.Log;

import com.insight.sdk.db.SdkSharePref;
import com.ucweb.union.ads.common.statistic.event.StatEvent;
import com.ucweb.union.net.HttpClient;
import com.ucweb.union.net.MediaType;
import com.ucweb.union.net.Request;
import com.ucweb.union.net.RequestBody;
import com.ucweb.union.net.Response;

import org.json.JSONObject;

import java.util.Map;

/**
 * Sends each statistics event, on the caller's thread, as a JSON POST to the statistics URL
 * setting (SdkSharePref.getStatsUrl); not sent when no URL is set. A failed send is logged only.
 */
public enum StatisticManager {
  INSTANCE;

  private static final String TAG = "UNIONADS";
  private final HttpClient client = new HttpClient();

  public void report(String category, StatEvent event) {
    try {
      String url = SdkSharePref.getInstance().getStatsUrl();
      if (url == null || url.isEmpty()) {
        return;
      }
      JSONObject json = new JSONObject().put("category", category).put("name", event.name);
      for (Map.Entry<String, String> e : event.values.entrySet()) {
        json.put(e.getKey(), e.getValue());
      }
      Request request = Request.newBuilder().url(url).method("POST",
          RequestBody.create(MediaType.parse("application/json"), json.toString())).build();
      Response response = client.newCall(request).execute();
      if (!response.isSuccessful()) {
        Log.w(TAG, "stat " + event.name + " answered " + response.code);
      }
    } catch (Exception e) {
      Log.w(TAG, "stat " + event.name + " not sent", e);
    }
  }
}
