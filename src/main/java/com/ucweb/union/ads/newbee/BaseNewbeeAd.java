package com.ucweb.union.ads.newbee;

import com.insight.sdk.ads.AdError;
import com.ucweb.union.ads.mediation.request2.config.AdEntry;
import com.ucweb.union.base.component.MainThread;
import com.ucweb.union.base.thread.BackgroundExecutors;
import com.ucweb.union.net.HttpClient;
import com.ucweb.union.net.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A Newbee ad of one config entry. load() sends the subclass's request on a worker thread and
 * hands the answer's "ads" array to parseAds; the outcome reaches onParseFinished or onError on
 * the main thread.
 */
public abstract class BaseNewbeeAd implements NewbeeRequestCallback {
  protected final NewbeeAdListener listener;
  protected final AdEntry adRequest;

  protected BaseNewbeeAd(NewbeeAdListener listener, AdEntry adRequest) {
    this.listener = listener;
    this.adRequest = adRequest;
  }

  public void load() {
    BackgroundExecutors.worker.execute(new Runnable() {
      @Override
      public void run() {
        AdError error = send();
        if (error == null) {
          MainThread.post(new Runnable() {
            @Override
            public void run() {
              onParseFinished();
            }
          });
        } else {
          fail(error);
        }
      }
    });
  }

  /** Sends the request and parses the answer; null when parsed. */
  private AdError send() {
    try {
      Response response = new HttpClient().newCall(buildRequest()).execute();
      if (!response.isSuccessful()) {
        return AdError.NETWORK_ERROR;
      }
      JSONObject answer = new JSONObject(response.body.asString());
      int code = answer.optInt("code", -1);
      if (code != 0) {
        return new AdError(code, answer.optString("msg"));
      }
      JSONArray ads = answer.optJSONArray("ads");
      return parseAds(ads == null ? new JSONArray() : ads) ? null : AdError.NO_FILL;
    } catch (Exception e) {
      return AdError.NETWORK_ERROR;
    }
  }

  private void fail(final AdError error) {
    MainThread.post(new Runnable() {
      @Override
      public void run() {
        onError(error);
      }
    });
  }
}
