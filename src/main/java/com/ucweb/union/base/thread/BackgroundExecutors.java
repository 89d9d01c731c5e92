package com.ucweb.union.base.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackgroundExecutors {
  public static final ExecutorService worker =
      Executors.newCachedThreadPool(new NamedThreadFactory("union-worker"));

  private BackgroundExecutors() {
  }
}
