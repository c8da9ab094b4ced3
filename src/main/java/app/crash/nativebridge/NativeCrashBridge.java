/*
 * Contract for a native crash component: opening sessions, checking for crash data and locating
 * its file directories.
 */
package app.crash.nativebridge;

import crashmodel.SessionMetadata;

public interface NativeCrashBridge {
  void openSession(String sessionId, String appId, long timestamp, SessionMetadata sessionData);

  boolean hasCrashData(String sessionId);

  boolean isAvailable();

  NativeFileProvider getNativeFiles(String sessionId);
}
