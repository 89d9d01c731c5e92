package com.ucweb.union.ads.mediation.report;

public class WebViewAdTrackReport extends StatReport {
  public WebViewAdTrackReport(String adStatus, String advertiser, String publisherId,
                              String adTitle, String impressionId, String tid, String bid) {
    super(NEWBEE);
    event.put("ad_status", adStatus).put("advertiser", advertiser).put("publisher_id", publisherId)
        .put("ad_title", adTitle).put("impression_id", impressionId).put("tid", tid)
        .put("bid", bid);
  }
}
