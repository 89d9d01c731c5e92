package com.ucweb.union.ads.mediation.adapter;

import android.content.Context;

import com.insight.sdk.ads.AdError;
import com.ucweb.union.ads.mediation.request2.config.AdEntry;
import com.ucweb.union.base.event.EventBus;

/**
 * Loads the ads of one network entry; tells the request's event bus with an {@link Event} when
 * the ad loaded or failed.
 */
public abstract class AdAdapter {
  public static final int EVENT_ERROR = 1000;
  public static final int EVENT_LOADED = 1001;

  protected final String adId;
  protected final AdEntry entry;
  protected EventBus eventBus;
  protected Context context;
  public boolean isFromCache;
  public boolean isNeedRetrun;

  protected AdAdapter(String adId, AdEntry entry) {
    this.adId = adId;
    this.entry = entry;
  }

  public AdEntry adnEntry() {
    return entry;
  }

  public String advertiser() {
    return entry.getAdnName();
  }

  public String getId() {
    return adId;
  }

  public Object getNativeObject() {
    return null;
  }

  public void eventBus(EventBus eventBus) {
    this.eventBus = eventBus;
  }

  public void context(Context context) {
    this.context = context;
  }

  public abstract void loadAd();

  public void preload() {
    loadAd();
  }

  protected void notifyLoaded() {
    post(new Event(this, adId, EVENT_LOADED, null));
  }

  protected void notifyError(AdError error) {
    post(new Event(this, adId, EVENT_ERROR, error));
  }

  private void post(Event event) {
    if (eventBus != null) {
      eventBus.post(event);
    }
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[" + adId + "/" + advertiser() + "]";
  }

  public static class Event {
    private final Object sender;
    public final String adId;
    /** 1000 error, 1001 loaded. */
    public final int eventType;
    public final AdError adError;

    public Event(Object sender, String adId, int eventType, AdError adError) {
      this.sender = sender;
      this.adId = adId;
      this.eventType = eventType;
      this.adError = adError;
    }

    public Object sender() {
      return sender;
    }

    public boolean isSameSender(Object object) {
      return sender == object;
    }
  }
}
