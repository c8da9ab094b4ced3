/*
 * Binder callback interface through which the asset module service returns results: most methods
 * get two Bundles, while a few take an int result with a Bundle, a single Bundle or a list.
 */
package app.splitinstall;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;

public interface AssetModuleServiceCallback extends IInterface {
  void onCancelDownloads(int result, Bundle bundle);

  void onRequestDownloadStates(Bundle bundle, Bundle bundle1);

  void onNotifyChunkTransferred(Bundle bundle, Bundle bundle1);

  void onGetChunks(Bundle bundle, Bundle bundle1);

  /**
   * The only list-shaped result; the stub builds it as a typed array list of Bundles.
   */
  void onGetChunkList(List<Bundle> list);

  void onNotifySessionFailed(Bundle bundle, Bundle bundle1);

  void onNotifyModuleCompleted(Bundle bundle);

  void onGetChunkFileDescriptor(Bundle bundle, Bundle bundle1);

  void onRequestDownload(int result, Bundle bundle);

  void onGetDownloadStates(Bundle bundle, Bundle bundle1);

  void onNotifyError(Bundle bundle, Bundle bundle1);

  void onGetSessionStates(int result, Bundle bundle);

  void onGetDownloadInfo(Bundle bundle);
}
