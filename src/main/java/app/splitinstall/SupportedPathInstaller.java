/*
 * Installer like DexPathInstaller, except that a single file is checked with AlwaysSupportedCheck,
 * whose isSupported always returns true.
 */
package app.splitinstall;

import java.io.File;
import java.util.Set;

/**
 * Dex file installer that treats every dex file as supported.
 */
final class SupportedPathInstaller implements SecondaryDexInstaller {

  // SecondaryDexInstaller implementation.

  @Override
  public final boolean installZip(ClassLoader classLoader, File optimizedZip, File zip,
        boolean useCache) {
    // Uses the same "path" field and helpers as DexPathInstaller; only the check differs.
    return DexPathSupport.install(classLoader, optimizedZip, zip,
        useCache, new ReflectionHelper(), "path", new AlwaysSupportedCheck());
  }

  @Override
  public final void installPaths(ClassLoader classLoader, Set dexs) {
    DexPathInstaller.installDexPaths(classLoader, dexs);
  }
}
