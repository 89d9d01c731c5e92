package com.ucweb.union.ads.mediation.request;

import android.content.Context;

import com.insight.sdk.base.Params;
import com.ucweb.union.ads.common.backend.BackendExecutor;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.factory.AdAdapterFactory;
import com.ucweb.union.ads.mediation.request2.entry.AdEntryCache;
import com.ucweb.union.base.event.EventBus;
import com.ucweb.union.base.event.events.LoopEvent;
import com.ucweb.union.base.locator.ComponentLocator;

/**
 * Runs the AdRequestTasks of one ad type with that type's adapter factory. The app hears how a
 * request ends by overriding onTaskSuccess and onTaskFail. Call request on the main thread.
 */
public class AdTaskController<T extends AdAdapter> implements AdTaskHost<T> {
  private final String appId;
  private final AdAdapterFactory<T> factory;
  private final EventBus eventBus = EventBus.builder().build();
  private final BackendExecutor backendExecutor = new BackendExecutor();

  public AdTaskController(String appId, AdAdapterFactory<T> factory) {
    this.appId = appId;
    this.factory = factory;
  }

  /** Starts the request adId for the placement and options in params. */
  public AdRequestTask<T> request(String adId, Params params, Context context) {
    AdRequestTask<T> task = new AdRequestTask<>(this, adId, params, context);
    eventBus.register(task);
    eventBus.post(new LoopEvent(task, 1, 0));
    return task;
  }

  @Override
  public EventBus eventBus() {
    return eventBus;
  }

  @Override
  public AdAdapterFactory<T> factory() {
    return factory;
  }

  @Override
  public String appId() {
    return appId;
  }

  @Override
  public BackendExecutor backendExecutor() {
    return backendExecutor;
  }

  @Override
  public String advertisingId() {
    return ComponentLocator.get(AdEntryCache.class).getGaid();
  }

  @Override
  public void onTaskBegin(String adId) {
  }

  @Override
  public void onTaskAdRequestBegin(String adId, T adapter) {
  }

  @Override
  public void onTaskSuccess(String adId, T adapter) {
  }

  @Override
  public void onTaskFail(String adId, T adapter, int errorCode, String reason) {
  }
}
