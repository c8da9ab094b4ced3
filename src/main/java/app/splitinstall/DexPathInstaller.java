/*
 * Dex installer that installs a single file through DexPathSupport with a DexPathCheck, and
 * installs a set of files by registering their parent directories as native library directories.
 */
package app.splitinstall;

import java.io.File;
import java.util.Set;

/**
 * Dex file installer.
 */
final class DexPathInstaller implements SecondaryDexInstaller {

  /**
   * Reuses the zip installer's directory logic with the reflective maker; an empty set does
   * nothing.
   */
  static void installDexPaths(ClassLoader classLoader, Set<File> dexs) {
    ZipSplitInstaller.installPathElements(classLoader, dexs, new ReflectivePathElementsMaker());
  }

  /**
   * Installs a dex file into the class loader.
   */
  static boolean installDexFile(ClassLoader classLoader, File optimizedZip, File zip,
      boolean useCache) {
    // Passes the "path" field name and a DexPathCheck, and the returned boolean comes from
    // DexPathSupport.
    return DexPathSupport.install(classLoader, optimizedZip, zip,
        useCache, new ReflectionHelper(), "path", new DexPathCheck());
  }

  // SecondaryDexInstaller implementation.

  @Override
  public final boolean installZip(ClassLoader classLoader, File optimizedZip, File zip,
      boolean useCache) {
    return installDexFile(classLoader, optimizedZip, zip, useCache);
  }

  @Override
  public final void installPaths(ClassLoader classLoader, Set dexs) {
    installDexPaths(classLoader, dexs);
  }
}
