package com.ucweb.union.ads.mediation.report;

import com.ucweb.union.ads.mediation.request2.config.AdEntry;

public class AdRequestReport extends StatReport {
  public AdRequestReport(AdEntry entry, String packageId, String slotId, long end) {
    super(PRODUCT);
    entry(entry).put("pkg", packageId).put("slot_id", slotId).put("end", end);
  }
}
