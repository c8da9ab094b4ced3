/*
 * Receiving side of the extraction service: each incoming transaction is decoded into a Bundle and
 * a callback, then handed to an abstract method that subclasses implement. The callback binder
 * becomes an AssetPackExtractionCallback, reusing the local object registered under the callback
 * descriptor when there is one and wrapping the binder otherwise.
 */
package app.splitinstall;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class AssetPackExtractionServiceStub
  extends BinderStub implements AssetPackExtractionService {

  @Override
  protected final boolean dispatchTransaction(
      int i, Parcel parcel, Parcel parcel2, int i2) {

    switch (i) {
        // Code 2 calls extractAssetPackStatus, while code 3 calls extractAssetPack.
        case 2:
      {
        // The Bundle is read before the binder because the sender writes them in that order.
        Bundle bundle = (Bundle) ParcelHelper.readTypedObject(parcel, Bundle.CREATOR);
        IBinder in = parcel.readStrongBinder();
        // A null binder leaves the callback null, and the method is still called with it.
        AssetPackExtractionCallback assetPackExtractionCallback = null;
        if (in != null) {
            IInterface queryLocalInterface =
                in.queryLocalInterface("com.google.android.play.core.assetpacks.protocol.IAssetPackExtractionServiceCallback");
            if (queryLocalInterface instanceof AssetPackExtractionCallback) {
                assetPackExtractionCallback = (AssetPackExtractionCallback)
                    queryLocalInterface;
            } else {
                // A binder from another process gets wrapped through the
                // AssetPackExtractionCallback constructor.
                assetPackExtractionCallback = new AssetPackExtractionCallback(in);
            }
        }
        extractAssetPackStatus(bundle, assetPackExtractionCallback);
        return true;
    }

        case 3:
    {
        Bundle bundle = (Bundle) ParcelHelper.readTypedObject(parcel, Bundle.CREATOR);
        IBinder in = parcel.readStrongBinder();
        AssetPackExtractionCallback assetPackExtractionCallback = null;
        if (in != null) {
            IInterface queryLocalInterface =
                in.queryLocalInterface("com.google.android.play.core.assetpacks.protocol.IAssetPackExtractionServiceCallback");
            if (queryLocalInterface instanceof AssetPackExtractionCallback) {
                assetPackExtractionCallback = (AssetPackExtractionCallback)
                    queryLocalInterface;
            } else {
                assetPackExtractionCallback = new AssetPackExtractionCallback(in);
            }
        }
        extractAssetPack(bundle, assetPackExtractionCallback);
        return true;
    }

            // Other codes return false without reading the parcel.
            default:
                return false;
      }
  }

    public AssetPackExtractionServiceStub() {
        super("com.google.android.play.core.assetpacks.protocol.IAssetPackExtractionService");
    }
}
