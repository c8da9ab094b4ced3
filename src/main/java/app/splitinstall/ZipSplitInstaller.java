package app.splitinstall;

import com.google.android.play.core.internal.d_2;
import com.google.android.play.core.internal.zzbt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import splits.PathClassHolder;

/**
 * Zip file installer that registers the parent directories of the files as native library
 * directories.
 */
final class ZipSplitInstaller implements SecondaryDexInstaller {

  /*
   * Adds the parent directory of every file to the path list's native library directories and
   * appends the path elements made for the new directories to its native library path elements.
   */
  public static void installPathElements(
      ClassLoader classLoader, Set<File> pathElementSet, PathElementsMaker pathElementsMaker) {

    // An empty set returns before the class loader's path list is read, so nothing changes.
    if (pathElementSet.isEmpty()) {
      return;
    }

    // A set, so files sharing a parent directory yield one directory.
    Set<File> nativeLibraryDirectories = new HashSet<>();

    for (File file : pathElementSet) {
      File parentDirectory = file.getParentFile();
      nativeLibraryDirectories.add(parentDirectory);
    }

    Object dexPathList = DexPathSupport.getPathList(classLoader);

    d_2 nativeDirsItem =
        com.google.android.play.core.internal.e_2.b(dexPathList, "nativeLibraryDirectories", List.class);

    // Read, merge and write back under one lock on PathClassHolder, so concurrent installs keep
    // each other's directories.
    synchronized (PathClassHolder.class) {
      List<File> nativeDirs = new ArrayList(
          (Collection<? extends File>) nativeDirsItem.a());
      // From here on, nativeLibraryDirectories holds only new directories. Example: existing [a],
      // input parents {a, b} gives list [a, b], and elements are made for b only.
      nativeLibraryDirectories.removeAll(nativeDirs);
      nativeDirs.addAll(nativeLibraryDirectories);
      nativeDirsItem.c(nativeDirs);
    }

    List<IOException> exceptions = new ArrayList<>();

    // No optimized directory is passed for native library path elements.
    Object[] newElements =
        pathElementsMaker.makePathElements(dexPathList, new ArrayList(nativeLibraryDirectories), null, exceptions);

    // Make sure we don't have any exceptions
    if (!exceptions.isEmpty()) {
      // Thrown before any element is appended; the directory list written above is left as it is.
      zzbt exception = new zzbt("Error in makePathElements");
      for(int i = 0, size = exceptions.size();  i < size; i++) {
        IOException exception1 = exceptions.get(i);
        exception.addSuppressed(exception1);
      }
      throw exception;
    }

    // Same lock as the directory update above.
    synchronized (PathClassHolder.class) {
      // Adding the new elements into the path element list.
      com.google.android.play.core.internal.e_2.a(dexPathList, "nativeLibraryPathElements", Object.class)
          .e(Arrays.asList(newElements));
    }
  }

  /**
   * Always installs with the "zip" key and a ZipPathCheck, using a new ReflectionHelper per call.
   */
  public static boolean installZipFile(ClassLoader classLoader, File optimizedZip, File zip,
      boolean useCache, String type) {
    return DexPathSupport.install(classLoader, optimizedZip, zip,
        useCache, new ReflectionHelper(), "zip", new ZipPathCheck());
  }

  // SecondaryDexInstaller implementation.

  @Override
  public final boolean installZip(ClassLoader classLoader, File optimizedZip, File zip, boolean useCache) {
    return installZipFile(classLoader, optimizedZip, zip, useCache, "zip");
  }

  @Override
  public final void installPaths(ClassLoader classLoader, Set zips) {
    // Native path elements are built through NativePathElementsMaker.
    installPathElements(classLoader, zips, new NativePathElementsMaker());
  }
}
