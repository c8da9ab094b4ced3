/*
 * Client-side proxy for the asset module service. Every request takes a parcel from obtainData,
 * writes the package name, then Bundles or a typed list, then the callback binder, and sends it
 * with sendTransaction under a fixed code. The codes 7, 9, 6, 10, 14, 11 and 5 differ per method
 * and must agree with whatever stub serves this interface.
 */
package app.splitinstall;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import java.util.List;

public final class AssetModuleServiceProxy extends BinderProxy implements AssetModuleService {

        /**
         * Package-private; obtained through AssetModuleServiceStub.asInterface when no local
         * implementation answers the descriptor.
         */
        AssetModuleServiceProxy(IBinder iBinder) {
            super(iBinder, "com.google.android.play.core.assetpacks.protocol.IAssetModuleService");
        }

        @Override
    public final void requestDownloadStates(String str, Bundle bundle, Bundle bundle2, AssetModuleServiceCallback assetModuleServiceCallback) {
        Parcel data = obtainData();
        data.writeString(str);
        ParcelHelper.writeTypedObject(data, bundle);
        ParcelHelper.writeTypedObject(data, bundle2);
        ParcelHelper.writeStrongInterface(data, assetModuleServiceCallback);
        // requestDownloadStates goes out as code 7; the Bundle order, execution parameters then
        // metadata, is the order the receiver reads.
        sendTransaction(7, data);
    }

        @Override
    public final void requestDownload(String str, Bundle bundle, Bundle bundle2, AssetModuleServiceCallback assetModuleServiceCallback) {
        Parcel data = obtainData();
        data.writeString(str);
        ParcelHelper.writeTypedObject(data, bundle);
        ParcelHelper.writeTypedObject(data, bundle2);
        ParcelHelper.writeStrongInterface(data, assetModuleServiceCallback);
        // requestDownload is sent as code 9.
        sendTransaction(9, data);
    }

        @Override
    public final void cancelDownloads(String str, Bundle bundle, Bundle bundle2, AssetModuleServiceCallback assetModuleServiceCallback) {
        Parcel data = obtainData();
        data.writeString(str);
        ParcelHelper.writeTypedObject(data, bundle);
        ParcelHelper.writeTypedObject(data, bundle2);
        ParcelHelper.writeStrongInterface(data, assetModuleServiceCallback);
        // cancelDownloads is sent as code 6, with the same four-part layout as the two requests
        // above.
        sendTransaction(6, data);
    }

        @Override
    public final void notifySessionFailed(String str, Bundle bundle, AssetModuleServiceCallback assetModuleServiceCallback) {
        // Only one Bundle is written for notifySessionFailed, so its parcel is shorter than those
        // of the four-argument calls.
        Parcel data = obtainData();
        data.writeString(str);
        ParcelHelper.writeTypedObject(data, bundle);
        ParcelHelper.writeStrongInterface(data, assetModuleServiceCallback);
        sendTransaction(10, data);
    }

        @Override
    public final void getDownloadChunks(String str, List list, Bundle bundle, AssetModuleServiceCallback assetModuleServiceCallback) {
        Parcel data = obtainData();
        data.writeString(str);
        // writeTypedList writes a count followed by each element; a null list is written as a
        // count of -1.
        data.writeTypedList(list);
        ParcelHelper.writeTypedObject(data, bundle);
        ParcelHelper.writeStrongInterface(data, assetModuleServiceCallback);
        sendTransaction(14, data);
    }

        @Override
    public final void notifyChunkTransferred(String str, Bundle bundle, Bundle bundle2, AssetModuleServiceCallback assetModuleServiceCallback) {
        Parcel data = obtainData();
        data.writeString(str);
        ParcelHelper.writeTypedObject(data, bundle);
        ParcelHelper.writeTypedObject(data, bundle2);
        ParcelHelper.writeStrongInterface(data, assetModuleServiceCallback);
        // notifyChunkTransferred is sent as code 11.
        sendTransaction(11, data);
    }

        @Override
    public final void notifyModuleCompleted(String str, Bundle bundle, AssetModuleServiceCallback assetModuleServiceCallback) {
        Parcel data = obtainData();
        data.writeString(str);
        ParcelHelper.writeTypedObject(data, bundle);
        ParcelHelper.writeStrongInterface(data, assetModuleServiceCallback);
        // notifyModuleCompleted is sent as code 5 and, like notifySessionFailed, carries a single
        // Bundle.
        sendTransaction(5, data);
    }
}
