package com.ucweb.union.ads.mediation.request;

import com.insight.sdk.base.Params;
import com.ucweb.union.ads.ImageDownloadUtils;
import com.ucweb.union.ads.mediation.request2.FetchConfigRequest;
import com.ucweb.union.ads.mediation.request2.config.MediationConfig;
import com.ucweb.union.base.component.MainThread;
import com.ucweb.union.base.event.events.LoopEvent;
import com.ucweb.union.base.locator.ComponentLocator;
import com.ucweb.union.base.thread.BackgroundExecutors;

/**
 * The first part of an ad request: works out its kind (ImageDownloadUtils.parse) and, when the
 * placement (params 101) has no entries yet, fetches its config through the request's
 * BackendExecutor; then lets the request go on.
 */
public final class RequestLoopTask {
  final AdRequestContext requestContext;
  int requestType;

  RequestLoopTask(AdRequestContext requestContext) {
    this.requestContext = requestContext;
  }

  public void onEventMainThread(LoopEvent event) {
    if (!event.isSameSender(this)) {
      return;
    }
    requestContext.getEventBus().unregister(this);
    Params params = requestContext.getParams();
    requestType = ImageDownloadUtils.parse(params);
    final String placementId = (String) params.get(101);
    if (requestType != 10
        || !ComponentLocator.get(MediationConfig.class).getEntryQueue(placementId).isEmpty()) {
      requestContext.start();
      return;
    }
    BackgroundExecutors.worker.execute(new Runnable() {
      @Override
      public void run() {
        requestContext.getBackendExecutor().execute(
            new FetchConfigRequest(requestContext.getAppId(), null, placementId));
        MainThread.post(new Runnable() {
          @Override
          public void run() {
            requestContext.start();
          }
        });
      }
    });
  }
}
