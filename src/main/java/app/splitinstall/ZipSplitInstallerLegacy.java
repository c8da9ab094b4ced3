/*
 * Zip installer that behaves the same as ZipSplitInstaller: a single file goes through
 * installZipFile with ZipPathCheck, and a set of files adds its parent directories through
 * NativePathElementsMaker.
 */
package app.splitinstall;

import java.io.File;
import java.util.Set;

/**
 * Zip file installer.
 */
final class ZipSplitInstallerLegacy implements SecondaryDexInstaller {

  // SecondaryDexInstaller implementation.

  @Override
  public final boolean installZip(ClassLoader classLoader, File optimizedZip, File zip, boolean useCache) {
    return ZipSplitInstaller.installZipFile(classLoader, optimizedZip, zip, useCache, "zip");
  }

  @Override
  public final void installPaths(ClassLoader classLoader, Set zips) {
    ZipSplitInstaller.installPathElements(classLoader, zips, new NativePathElementsMaker());
  }
}
