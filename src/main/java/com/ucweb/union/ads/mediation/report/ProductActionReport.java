package com.ucweb.union.ads.mediation.report;

import com.ucweb.union.ads.mediation.adapter.AdAdapter;

public class ProductActionReport extends StatReport {
  public ProductActionReport(String action, String slotId, String advertiser, AdAdapter adapter,
                             String pkg, String originPkg, String adValue, String offerId,
                             String publisherId, String determine) {
    super(BUSINESS);
    event.put("action", action).put("asid", slotId).put("advertiser", advertiser)
        .put("from_cache", adapter.isFromCache).put("pkg", pkg).put("origin_pkg", originPkg)
        .put("ad_value", adValue).put("offer_id", offerId).put("publisher_id", publisherId)
        .put("determine", determine);
  }
}
