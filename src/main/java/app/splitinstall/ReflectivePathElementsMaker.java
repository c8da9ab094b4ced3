/*
 * Path element builder that passes the path list, the name "makePathElements", Object[].class,
 * List.class and the files to e_2.d, and casts the result to Object[].
 */
package app.splitinstall;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Reflective implementation of the PathElementsMaker interface for invoking
 * DexPathList.makePathElements.
 */
final class ReflectivePathElementsMaker implements PathElementsMaker {

  @Override
  public final Object[] makePathElements(
      Object dexPathList, List<File> files, File optimizedDirectory, List<IOException> suppressedExceptions) {
    // Only the files reach the call; optimizedDirectory and suppressedExceptions are not
    // forwarded, so the caller's exception list stays unchanged.
    return (Object[])
        com.google.android.play.core.internal.e_2.d(
            dexPathList,
            "makePathElements",
            Object[].class,
            List.class,
            files);
  }
}
