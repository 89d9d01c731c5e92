package com.ucweb.union.ads.mediation.report;

import java.util.Map;

public class ProductAdRequestReport extends StatReport {
  public ProductAdRequestReport(String advertiser, Map<String, Object> info, String status,
                                String pkg, String cached, String requestId, String slotId) {
    super(BUSINESS);
    info(info).put("advertiser", advertiser).put("status", status).put("pkg", pkg)
        .put("cached", cached).put("request_id", requestId).put("asid", slotId);
  }
}
