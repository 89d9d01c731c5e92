package com.ucweb.union.base.event;

/**
 * Event bus of the SDK; subscribers receive events in their onEventMainThread(event) method on
 * the main thread. Handed on to greenrobot's EventBus 2.x, which finds subscribers by that name.
 */
public class EventBus {
  private final de.greenrobot.event.EventBus bus;

  EventBus(de.greenrobot.event.EventBus bus) {
    this.bus = bus;
  }

  public static EventBusBuilder builder() {
    return new EventBusBuilder();
  }

  public void register(Object subscriber) {
    bus.register(subscriber);
  }

  public void unregister(Object subscriber) {
    bus.unregister(subscriber);
  }

  public boolean isRegistered(Object subscriber) {
    return bus.isRegistered(subscriber);
  }

  public void post(Object event) {
    bus.post(event);
  }
}
