package com.ucweb.union.ads.mediation.report;

public class ProductReport extends StatReport {
  public ProductReport(String slotId, String zoneId, String status, int duration, String local) {
    super(BUSINESS);
    event.put("asid", slotId).put("zone_id", zoneId).put("status", status)
        .put("duration", duration).put("local", local);
  }
}
