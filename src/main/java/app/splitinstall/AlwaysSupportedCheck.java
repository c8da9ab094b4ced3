package app.splitinstall;

import java.io.File;

/**
 * A check that always claims that the current dex file is supported.
 */
final class AlwaysSupportedCheck implements PathPatchCheck {

  /**
   * Ignores all three arguments, so every element passes.
   */
  @Override
  public final boolean isSupported(Object element, File zip, File optimizedDirectory) {
    return true;
  }
}
