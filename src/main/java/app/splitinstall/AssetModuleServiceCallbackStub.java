/*
 * Receiving side of the asset module callback: dispatchTransaction maps each incoming transaction
 * code to one callback method, reading the arguments from the parcel in the order the sender wrote
 * them. Subclasses implement the callbacks, and unknown codes are reported as unhandled by
 * returning false.
 */
package app.splitinstall;

import android.os.Bundle;
import android.os.Parcel;

public abstract class AssetModuleServiceCallbackStub
  extends BinderStub implements AssetModuleServiceCallback {

  @Override
  protected final boolean dispatchTransaction(
      int i, Parcel parcel, Parcel parcel2, int i2) {

    // Codes 2 through 4 read an int before the Bundle; swapping these reads would misparse the
    // parcel.
    switch (i) {
        case 2:
    onGetSessionStates(parcel.readInt(),
       (Bundle) ParcelHelper.readTypedObject(parcel, Bundle.CREATOR));
            return true;
        case 3:
    onRequestDownload(parcel.readInt(),
       (Bundle) ParcelHelper.readTypedObject(parcel, Bundle.CREATOR));
            return true;
        case 4:
    onCancelDownloads(parcel.readInt(),
       (Bundle) ParcelHelper.readTypedObject(parcel, Bundle.CREATOR));
            return true;
        case 5:
    // Code 5 reads a whole typed array list of Bundles instead of a single object.
    onGetChunkList(
       parcel.createTypedArrayList(Bundle.CREATOR));
            return true;
        case 6:
    // Two-Bundle codes read the first Bundle before the second, matching the argument order on the
    // sender side.
    onNotifySessionFailed((Bundle) ParcelHelper.readTypedObject(parcel, Bundle.CREATOR), (Bundle) ParcelHelper.readTypedObject(parcel, Bundle.CREATOR));
            return true;
        case 7:
    onNotifyModuleCompleted((Bundle) ParcelHelper.readTypedObject(parcel, Bundle.CREATOR));
            return true;
        case 8:
    onNotifyChunkTransferred((Bundle) ParcelHelper.readTypedObject(parcel, Bundle.CREATOR), (Bundle) ParcelHelper.readTypedObject(parcel, Bundle.CREATOR));
            return true;
        // No case handles code 9, so such a transaction falls through to default.
        case 10:
    onGetDownloadStates((Bundle) ParcelHelper.readTypedObject(parcel, Bundle.CREATOR), (Bundle) ParcelHelper.readTypedObject(parcel, Bundle.CREATOR));
            return true;
        case 11:
    onGetChunkFileDescriptor((Bundle) ParcelHelper.readTypedObject(parcel, Bundle.CREATOR), (Bundle) ParcelHelper.readTypedObject(parcel, Bundle.CREATOR));
            return true;
        case 12:
    onRequestDownloadStates((Bundle) ParcelHelper.readTypedObject(parcel, Bundle.CREATOR), (Bundle) ParcelHelper.readTypedObject(parcel, Bundle.CREATOR));
            return true;
        case 13:
    onGetChunks((Bundle) ParcelHelper.readTypedObject(parcel, Bundle.CREATOR), (Bundle) ParcelHelper.readTypedObject(parcel, Bundle.CREATOR));
            return true;
        case 14:
    onNotifyError((Bundle) ParcelHelper.readTypedObject(parcel, Bundle.CREATOR), (Bundle) ParcelHelper.readTypedObject(parcel, Bundle.CREATOR));
            return true;
        case 15:
    onGetDownloadInfo((Bundle) ParcelHelper.readTypedObject(parcel, Bundle.CREATOR));
            return true;
            // Unrecognized codes return false without reading anything from the parcel.
            default:
                return false;
      }
  }

    /**
     * This descriptor string names the callback interface for BinderStub.
     */
    public AssetModuleServiceCallbackStub() {
        super("com.google.android.play.core.assetpacks.protocol.IAssetModuleServiceCallback");
    }
}
