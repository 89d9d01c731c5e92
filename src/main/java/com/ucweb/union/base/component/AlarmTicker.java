package com.ucweb.union.base.component;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/** Alarm-driven ticks delivered as broadcasts (see ImageDownloadUtils.scheduleForBroadcast). */
public final class AlarmTicker {
  private AlarmTicker() {
  }

  /** Receiver registered for the alarm's broadcast; filter selects the intents it gets. */
  public abstract static class AbstractAlarmReceiver extends BroadcastReceiver {
    public IntentFilter filter;
  }
}
