/*
 * Zip installer that forwards to ZipSplitInstaller's static helpers: a single file uses
 * ZipPathCheck with the "zip" field, and a set of files registers its parent directories as native
 * library directories.
 */
package app.splitinstall;

import java.io.File;
import java.util.Set;

/**
 * Fallback zip file installer.
 */
final class ZipSplitInstallerFallback implements SecondaryDexInstaller {

  // SecondaryDexInstaller implementation.

  @Override
  public final boolean installZip(ClassLoader classLoader, File optimizedZip, File zip,
      boolean useCaches) {
    return ZipSplitInstaller.installZipFile(classLoader, optimizedZip, zip,
        useCaches, "zip");
  }

  @Override
  public final void installPaths(ClassLoader classLoader, Set zips) {
    ZipSplitInstaller.installPathElements(classLoader, zips, new NativePathElementsMaker());
  }
}
