/*
 * Stands in for a native crash bridge that may not exist yet, holding a deferred handle to it. The
 * constructor registers a callback that stores the resolved bridge in an atomic reference. Until
 * that happens, the query methods return false or a provider whose directories are all null.
 * openSession instead queues each call on the deferred, so the call reaches the real bridge once
 * it is available.
 */
package app.crash.nativebridge;

import crashmodel.SessionMetadata;

import deferred.Deferred;
import deferred.DeferredValue;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public final class DeferredNativeCrashBridge implements NativeCrashBridge {
  /**
   * Shared provider returned while no native bridge is set; every directory it reports is null.
   */
  private static final NativeFileProvider EMPTY_FILES = new NoOpFileProvider();

  private final Deferred<NativeCrashBridge> deferredBridge;
  /**
   * Written by the availability callback and read without locks by the query methods, so callers
   * see null until that callback has run.
   */
  private final AtomicReference<NativeCrashBridge> nativeBridge = new AtomicReference<>(null);

  public DeferredNativeCrashBridge(Deferred<NativeCrashBridge> deferredBridge) {
    this.deferredBridge = deferredBridge;
    deferredBridge.whenAvailable(this::onNativeBridgeAvailable);
  }

  private void onNativeBridgeAvailable(final DeferredValue<NativeCrashBridge> deferred) {
    CrashlyticsLogger.getLogger().debug("Crashlytics native component now available.");
    nativeBridge.set(deferred.get());
  }

  private static void openSessionWhenAvailable(
      String sessionId,
      String sessionIdForFiles,
      long startedAtSeconds,
      SessionMetadata sessionData,
      DeferredValue<NativeCrashBridge> deferredVal) {
    deferredVal.get().openSession(sessionId, sessionIdForFiles, startedAtSeconds, sessionData);
  }

  @Override
  public void openSession(
      String sessionId, String sessionIdForFiles, long startedAtSeconds, SessionMetadata sessionData) {
    CrashlyticsLogger.getLogger().verbose("Deferring native open session: " + sessionId);

    // Registers a separate callback for each call, capturing that session's arguments, instead of
    // reading nativeBridge, so a session opened before the bridge resolves is still passed on.
    deferredBridge.whenAvailable(
        (DeferredValue<NativeCrashBridge> deferred) ->
            openSessionWhenAvailable(
                sessionId, sessionIdForFiles, startedAtSeconds, sessionData, deferred));
  }

  @Override
  public boolean hasCrashData(String sessionId) {
    final NativeCrashBridge crashBridge = nativeBridge.get();
    // Reads the reference once into a local, so the null check and the call use the same value.
    return crashBridge != null && crashBridge.hasCrashData(sessionId);
  }

  @Override
  public boolean isAvailable() {
    final NativeCrashBridge crashBridge = nativeBridge.get();
    return crashBridge != null && crashBridge.isAvailable();
  }

  @Override
  public NativeFileProvider getNativeFiles(String sessionId) {
    final NativeCrashBridge crashBridge = nativeBridge.get();
    return crashBridge == null ? EMPTY_FILES : crashBridge.getNativeFiles(sessionId);
  }

  private static final class NoOpFileProvider implements NativeFileProvider {

    @Override
    public File getAppFilesDir() {
      return null;
    }

    @Override
    public File getMetaFilesDir() {
      return null;
    }

    @Override
    public File getSessionFilesDir() {
      return null;
    }

    @Override
    public File getMinidumpDir() {
      return null;
    }

    @Override
    public File getNativeReportsDir() {
      return null;
    }

    @Override
    public File getOpenSessionDir() {
      return null;
    }
  }
}
