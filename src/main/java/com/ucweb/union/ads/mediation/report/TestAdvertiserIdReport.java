package com.ucweb.union.ads.mediation.report;

import android.content.Context;

import com.ucweb.union.ads.ImageDownloadUtils;

/** Reports the advertising id the app has stored. */
public class TestAdvertiserIdReport extends StatReport {
  public TestAdvertiserIdReport() {
    super(PRODUCT);
  }

  @Override
  public void run() {
    event.put("adid", ImageDownloadUtils.sharedPreferences("adid", Context.MODE_PRIVATE)
        .getString("adid", ""));
    super.run();
  }
}
