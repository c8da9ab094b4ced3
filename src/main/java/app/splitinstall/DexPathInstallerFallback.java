/*
 * Installer that forwards both operations unchanged to DexPathInstaller's static helpers, so it
 * behaves exactly like DexPathInstaller.
 */
package app.splitinstall;

import java.io.File;
import java.util.Set;

/**
 * Fallback dex file installer.
 */
final class DexPathInstallerFallback implements SecondaryDexInstaller {

  // SecondaryDexInstaller implementation.

  @Override
  public final boolean installZip(ClassLoader classLoader, File optimizedZip, File zip,
      boolean useCache) {
    return DexPathInstaller.installDexFile(classLoader, optimizedZip, zip, useCache);
  }

  @Override
  public final void installPaths(ClassLoader classLoader, Set dexs) {
    DexPathInstaller.installDexPaths(classLoader, dexs);
  }
}
