/*
 * Chains an opacity blend of a resource overlay with a tinted vignette. Besides blending live,
 * updateOpacity renders that blend offscreen through FilterRenderer, blurs the result and stores
 * it as the vignette filter's bitmap. Changing opacity therefore costs two offscreen renders,
 * while tint and shape changes only pass values to the vignette filter.
 */
package app.filter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;

import image.effects.GaussianBlurGroup;
import image.effects.VignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

public class VignetteFilterGroup extends GPUImageFilterGroup {
    private VignetteFilter vignetteFilter;
    private OpacityBlendFilter opacityFilter;
    private Bitmap overlayBitmap;
    /**
     * Starts as NaN, which equals no opacity, so the first updateOpacity call always renders the
     * vignette filter's bitmap.
     */
    private float lastOpacity = Float.NaN;
    private float opacity;
    private float blurRadius = 10f;

    public VignetteFilterGroup(Context context,int resourceId, float opacity){
        Bitmap bitmap = IFilterConfig.getConfig().getCurrentBitmap();
        overlayBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap,bitmap.getWidth(),bitmap.getHeight(),true);

        opacityFilter = new OpacityBlendFilter();
        opacityFilter.setOpacity(opacity);
        opacityFilter.setBitmap(overlayBitmap);

        vignetteFilter = new VignetteFilter();

        this.opacity = opacity;

        addFilter(opacityFilter);
        addFilter(vignetteFilter);

        // Because lastOpacity starts as NaN, this first call always builds the vignette's blurred
        // bitmap.
        updateOpacity(this.opacity);
    }

    /**
     * Hue picks the tint at fixed saturation 0.5 and brightness 0.7, converted to 0 to 1 RGB with
     * full alpha; value becomes the vignette's intensity.
     */
    public void setTint(float hue, float value){
        float saturation = 0.5f;
        float brightness = 0.7f;
        int c = Color.HSVToColor(new float[]{hue, saturation, brightness});
        float cR = Color.red(c)/255f;
        float cG = Color.green(c)/255f;
        float cB = Color.blue(c)/255f;
        float cA = 1f;

        vignetteFilter.setColor(new float[]{cR,cG,cB,cA});
        vignetteFilter.setIntensity(value);
    }

    public void updateOpacity(float opacity){
        this.opacity = opacity;
        // For a repeated value the field is still updated, but no new render is made.
        if (opacity == lastOpacity){
            return;
        }
        opacityFilter.setOpacity(opacity);

        // Render the blended overlay, blur it and hand it to the vignette filter
        OpacityBlendFilter filter2 = new OpacityBlendFilter();
        filter2.setOpacity(this.opacity);
        filter2.setBitmap(overlayBitmap);
        Bitmap bitmap = IFilterConfig.getConfig().getCurrentBitmap();
        // Renders the blend over the current bitmap, then blurs it with blur size 10 before the
        // vignette gets it.
        Bitmap finalBitmap= FilterRenderer.getInstance().renderFilter(filter2, bitmap);
        GaussianBlurGroup blurGroup = new GaussianBlurGroup();
        blurGroup.setBlurSize(blurRadius);
        finalBitmap = FilterRenderer.getInstance().renderFilterToBitmap(blurGroup, finalBitmap, true);
        vignetteFilter.clearBitmap();
        vignetteFilter.setBitmap(finalBitmap);

        lastOpacity = this.opacity;
    }

    /**
     * Does nothing without a current bitmap. The aspect ratio is height over width, and the edge
     * width is the gap between the radii: outer 0.75 and inner 0.5 give 0.25.
     */
    public void updateVignette(PointF p, float oR, float iR) {
        Bitmap bitmap = IFilterConfig.getConfig().getCurrentBitmap();
        if (bitmap != null && vignetteFilter != null) {
            vignetteFilter.setAspectRatio((float)bitmap.getHeight() / (float)bitmap.getWidth());
            vignetteFilter.setCenter(p);
            vignetteFilter.setOuterRadius(oR);
            vignetteFilter.setEdgeWidth(oR - iR);
        }
    }
}
