package com.ucweb.union.ads.mediation.report;

import com.ucweb.union.net.HttpClient;
import com.ucweb.union.net.HttpException;
import com.ucweb.union.net.Request;

/** Warms up a URL with a GET (answer dropped) and reports the outcome code (-1 when unreachable). */
public class PreloadTask extends StatReport {
  private final String url;

  public PreloadTask(String url) {
    super(PRODUCT);
    this.url = url;
    event.put("url", url);
  }

  @Override
  public void run() {
    int code;
    try {
      code = new HttpClient().newCall(Request.newBuilder().url(url).build())
          .execute().code;
    } catch (HttpException e) {
      code = e.code;
    }
    event.put("code", code);
    super.run();
  }
}
