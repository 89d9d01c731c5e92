package com.ucweb.union.base.component;

public final class MainThread {
  private MainThread() {
  }

  public static void post(Runnable runnable) {
    TaskScheduler.postDelayed(runnable, 0);
  }
}
