package com.ucweb.union.base.component;

import android.os.Handler;
import android.os.Looper;

/** Runs tasks on the main thread after a delay. */
public final class TaskScheduler {
  private static Handler handler;

  private TaskScheduler() {
  }

  private static synchronized Handler handler() {
    if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
      handler = new Handler(Looper.getMainLooper());
    }
    return handler;
  }

  public static void postDelayed(Runnable task, long delayMillis) {
    handler().postDelayed(task, delayMillis);
  }

  public static void remove(Runnable task) {
    handler().removeCallbacks(task);
  }
}
