/*
 * Blends one drawable resource over the image at a fixed opacity. The constructor scales the
 * drawable to the current bitmap's size, copies it into a new ARGB_8888 bitmap and gives that to
 * an OpacityBlendFilter as its overlay.
 */
package app.filter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

public class OverlayBitmapFilterGroup extends GPUImageFilterGroup {
    private float opacity;
    public OverlayBitmapFilterGroup(Context context, int resId, float intensity){
        opacity = intensity;
        OpacityBlendFilter bitmapOverlayFilter2;

        Bitmap backitem = IFilterConfig.getConfig().getCurrentBitmap();
        Drawable dr=context.getResources().getDrawable(resId);
        // The cast requires the resource to be a BitmapDrawable.
        Bitmap overlayBitmap = Bitmap.createScaledBitmap(((BitmapDrawable)dr).getBitmap(),backitem.getWidth(),backitem.getHeight(),true);
        Bitmap newbmp= Bitmap.createBitmap(backitem.getWidth(),backitem.getHeight(), Bitmap.Config.ARGB_8888);

        // Drawing onto a fresh ARGB_8888 canvas gives the blend filter a bitmap in that format
        // whatever the drawable's own config.
        Canvas cv = new Canvas(newbmp);
        cv.drawBitmap(overlayBitmap, 0f, 0f, null);

        bitmapOverlayFilter2 = new OpacityBlendFilter();
        bitmapOverlayFilter2.setBitmap(newbmp);
        bitmapOverlayFilter2.setOpacity(opacity);

        addFilter(bitmapOverlayFilter2);
    }
}
