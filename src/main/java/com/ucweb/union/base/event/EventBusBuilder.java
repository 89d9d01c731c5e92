package com.ucweb.union.base.event;

public class EventBusBuilder {
  public boolean sendNoSubscriberEvent = true;

  public EventBus build() {
    return new EventBus(de.greenrobot.event.EventBus.builder()
        .sendNoSubscriberEvent(sendNoSubscriberEvent)
        .build());
  }
}
