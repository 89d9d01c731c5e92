package com.ucweb.union.ads.mediation.report;

import com.ucweb.union.ads.common.statistic.StatisticManager;
import com.ucweb.union.ads.common.statistic.event.StatEvent;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.request2.config.AdEntry;

import java.util.Map;

/** A report task: an event named after the report class, sent to StatisticManager when run. */
abstract class StatReport implements Runnable {
  static final String NEWBEE = "EVCoreNeeBee";
  static final String BUSINESS = "EVCoreBusinessMediation";
  static final String PRODUCT = "EVCoreProductMediation";

  private final String category;
  protected final StatEvent event;

  StatReport(String category) {
    this.category = category;
    this.event = new StatEvent(getClass().getSimpleName());
  }

  /** Puts the entry's network and slot. */
  final StatEvent entry(AdEntry entry) {
    if (entry != null) {
      event.put("adn", entry.getAdnName()).put("asid", entry.getString("slotId"));
    }
    return event;
  }

  /** Puts the adapter's network, id and slot. */
  final StatEvent adapter(AdAdapter adapter) {
    entry(adapter.adnEntry());
    return event.put("advertiser", adapter.advertiser()).put("ad_id", adapter.getId())
        .put("from_cache", adapter.isFromCache);
  }

  /** Puts every key-value of info. */
  final StatEvent info(Map<String, ?> info) {
    if (info != null) {
      for (Map.Entry<String, ?> e : info.entrySet()) {
        event.put(e.getKey(), e.getValue());
      }
    }
    return event;
  }

  @Override
  public void run() {
    StatisticManager.INSTANCE.report(category, event);
  }
}
