package com.ucweb.union.base.event.events;

/** Step of a state loop: the sender's next state and the result of the last one. */
public class LoopEvent {
  public final Object sender;
  public final int state;
  public final int result;

  public LoopEvent(Object sender, int state, int result) {
    this.sender = sender;
    this.state = state;
    this.result = result;
  }

  public boolean isSameSender(Object object) {
    return sender == object;
  }
}
