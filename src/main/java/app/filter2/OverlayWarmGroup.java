/*
 * Overlays a grayscale copy of the input bitmap onto the image and then warms it with white
 * balance. The grayscale copy is rendered at build time through FilterRenderer with saturation 0.
 */
package app.filter2;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

public class OverlayWarmGroup extends GPUImageFilterGroup {

    public OverlayWarmGroup(Bitmap bitmap) {
        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter(0f);
        // Rendered once here; the saturation filter is consumed by FilterRenderer and is not part
        // of the group.
        Bitmap overlayBitmap = FilterRenderer.getInstance().renderFilter(saturationFilter, bitmap);

        GPUImageTwoInputFilter overlay = new GPUImageOverlayBlendFilter();
        overlay.setBitmap(overlayBitmap);
        GPUImageWhiteBalanceFilter whiteBalanceFilter = new GPUImageWhiteBalanceFilter();
        // The temperature works out to 4000 + 400 = 4400.
        whiteBalanceFilter.setTemperature(4000f + 4000 * 0.1f);

        addFilter(overlay);
        addFilter(whiteBalanceFilter);
    }
}
