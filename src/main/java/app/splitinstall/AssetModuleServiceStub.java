/*
 * Base class for a local asset module service, with a converter that turns a binder into an
 * AssetModuleService.
 */
package app.splitinstall;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AssetModuleServiceStub
  extends BinderStub implements AssetModuleService {
  /**
   * Returns null for a null binder, the in-process object registered under the descriptor if there
   * is one, and otherwise a new proxy.
   */
  public static AssetModuleService asInterface(IBinder iBinder) {
    if (iBinder == null) {
      return null;
    }
    IInterface queryLocalInterface =
      iBinder.queryLocalInterface("com.google.android.play.core.assetpacks.protocol.IAssetModuleService");
    if (queryLocalInterface instanceof AssetModuleService) {
      return (AssetModuleService) queryLocalInterface;
    }
    return new AssetModuleServiceProxy(iBinder);
  }

  protected AssetModuleServiceStub() {
    super(null);
  }
}
