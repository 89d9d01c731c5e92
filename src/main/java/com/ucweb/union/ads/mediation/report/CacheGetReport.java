package com.ucweb.union.ads.mediation.report;

import com.ucweb.union.ads.mediation.adapter.AdAdapter;

public class CacheGetReport extends StatReport {
  public CacheGetReport(AdAdapter adapter, String key) {
    super(PRODUCT);
    adapter(adapter).put("key", key);
  }
}
