package com.ucweb.union.ads.mediation.report;

/** Four values, named as AdRequestTask gives them; pegGms gives (adUnitId, code, errorMsg, totalResult). */
public class SlotStatsReportTask extends StatReport {
  public SlotStatsReportTask(String slotId, String adnName, String placementId, String statsTag) {
    super(PRODUCT);
    event.put("asid", slotId).put("adn", adnName).put("pid", placementId).put("tag", statsTag);
  }
}
