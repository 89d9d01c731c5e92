package com.ucweb.union.ads.mediation.report;

import com.ucweb.union.ads.mediation.adapter.AdAdapter;

public class CacheClearReport extends StatReport {
  public CacheClearReport(AdAdapter adapter, String key) {
    super(PRODUCT);
    adapter(adapter).put("key", key);
  }
}
