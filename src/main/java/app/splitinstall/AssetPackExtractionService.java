/*
 * Binder interface for asset pack extraction, with one request to extract and one for status.
 */
package app.splitinstall;

import android.os.Bundle;
import android.os.IInterface;

public interface AssetPackExtractionService extends IInterface {
  void extractAssetPack(Bundle bundle,
    AssetPackExtractionCallback assetPackExtractionCallback);

  void extractAssetPackStatus(Bundle bundle,
    AssetPackExtractionCallback assetPackExtractionCallback);
}
