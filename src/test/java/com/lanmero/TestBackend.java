package com.lanmero;

import com.lanmero.backend.LocalBackend;

/**
 * One backend stand-in per test JVM, on a free loopback port. UrlConstants reads its base URL once, when it
 * loads, so this runs before the application starts.
 */
public final class TestBackend {

  private static LocalBackend backend;

  private TestBackend() {}

  public static synchronized String start() {
    if (backend == null) {
      try {
        backend = new LocalBackend();
        backend.start(0);
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
      System.setProperty("lanmero.backend.url", "http://127.0.0.1:" + backend.getPort() + "/");
    }
    return System.getProperty("lanmero.backend.url");
  }
}
