package com.ucweb.union.ads.mediation.report;

import com.ucweb.union.ads.mediation.request2.config.AdEntry;

public class AdClickLog extends StatReport {
  public AdClickLog(String slotId, String advertiser, AdEntry entry, String impressionId,
                    String tid, String bid, String publisherId, String adTitle) {
    super(NEWBEE);
    entry(entry).put("slot_id", slotId).put("advertiser", advertiser)
        .put("impression_id", impressionId).put("tid", tid).put("bid", bid)
        .put("publisher_id", publisherId).put("ad_title", adTitle);
  }
}
