package com.ucweb.union.ads.mediation.request;

import com.ucweb.union.ads.common.backend.BackendExecutor;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.factory.AdAdapterFactory;
import com.ucweb.union.base.event.EventBus;

/** The controller of one ad type that runs AdRequestTasks and hears how they end. */
public interface AdTaskHost<T extends AdAdapter> {
  EventBus eventBus();

  AdAdapterFactory<T> factory();

  String appId();

  BackendExecutor backendExecutor();

  String advertisingId();

  void onTaskBegin(String adId);

  void onTaskAdRequestBegin(String adId, T adapter);

  void onTaskSuccess(String adId, T adapter);

  void onTaskFail(String adId, T adapter, int errorCode, String reason);
}
