package com.ucweb.union.ads.mediation.report;

import com.ucweb.union.ads.mediation.request2.config.AdEntry;

public class AdEventLog extends StatReport {
  public AdEventLog(String reason, String slotId, AdEntry entry, String advertiser, String tid,
                    String bid) {
    super(NEWBEE);
    entry(entry).put("reason", reason).put("slot_id", slotId).put("advertiser", advertiser)
        .put("tid", tid).put("bid", bid);
  }
}
