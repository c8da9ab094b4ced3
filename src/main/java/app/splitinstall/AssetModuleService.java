/*
 * Binder interface for asset pack downloads: each request names the package, passes Bundles or,
 * for chunk queries, a list, and receives its results through the given callback.
 */
package app.splitinstall;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;

public interface AssetModuleService extends IInterface {

    void requestDownloadStates(String packageName,
       Bundle executionParams,
       Bundle metadata,
       AssetModuleServiceCallback callback);

    void requestDownload(String packageName,
       Bundle executionParams,
       Bundle metadata,
       AssetModuleServiceCallback callback);

    void cancelDownloads(String packageName,
       Bundle executionParams,
       Bundle metadata,
       AssetModuleServiceCallback callback);

    void notifySessionFailed(String packageName,
       Bundle executionParams,
       AssetModuleServiceCallback callback);

    /**
     * Unlike the other requests, the second argument is a raw List; the proxy writes it with
     * writeTypedList, so its elements must be Parcelable.
     */
    void getDownloadChunks(String packageName,
       List parcelables,
       Bundle metadata,
       AssetModuleServiceCallback callback);

    void notifyChunkTransferred(String packageName,
       Bundle executionParams,
       Bundle metadata,
       AssetModuleServiceCallback callback);

    void notifyModuleCompleted(String packageName,
       Bundle executionParams,
       AssetModuleServiceCallback callback);
}
