package com.ucweb.union.ads.mediation.report;

import com.ucweb.union.ads.common.statistic.event.StatEvent;

/** A business event of one slot and network. */
public class ProductStatEvent extends StatEvent {
  /** Set by callers that want the event sent at once; every event is sent at once here. */
  public boolean immediate;

  public ProductStatEvent(String name, String slotId, String advertiser) {
    super(name);
    put("slot_id", slotId);
    put("advertiser", advertiser);
  }
}
