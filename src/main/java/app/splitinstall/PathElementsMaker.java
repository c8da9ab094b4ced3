/*
 * Lets ZipSplitInstaller build path elements through interchangeable builders; failures are
 * collected in suppressedExceptions, which the caller checks.
 */
package app.splitinstall;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Helper interface for invoking DexPathList.makePathElements.
 */
public interface PathElementsMaker {

  Object[] makePathElements(
      Object dexPathList, List<File> files, File optimizedDirectory, List<IOException> suppressedExceptions);
}
