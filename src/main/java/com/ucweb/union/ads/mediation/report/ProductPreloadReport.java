package com.ucweb.union.ads.mediation.report;

import java.util.Map;

public class ProductPreloadReport extends StatReport {
  public ProductPreloadReport(String slotId, String advertiser, Map<String, Object> info) {
    super(BUSINESS);
    info(info).put("asid", slotId).put("advertiser", advertiser);
  }
}
