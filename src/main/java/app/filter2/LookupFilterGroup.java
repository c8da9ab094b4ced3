/*
 * Wraps a single OldFilmFilter. The constructor decodes a lookup-table resource and an overlay
 * resource, scales both to the current editor bitmap and hands them to that filter; setParameters
 * later pushes the film controls.
 */
package app.filter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import image.effects.OldFilmFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

public class LookupFilterGroup extends GPUImageFilterGroup {
    private OldFilmFilter lookupFilter;
    private Context context;
    private float[] coefficients;

    public LookupFilterGroup(Context context, int lut, int overlay, float[] coefficients2){
        lookupFilter = new OldFilmFilter();
        this.context = context;
        // extract bitmap from resource id
        Bitmap bitmap = IFilterConfig.getConfig().getCurrentBitmap();
        Bitmap lookupBitmap = BitmapFactory.decodeResource(this.context.getResources(), lut);
        // Needs a current bitmap from IFilterConfig; the lookup and overlay take its exact width
        // and height.
        lookupBitmap = Bitmap.createScaledBitmap(lookupBitmap,bitmap.getWidth(),bitmap.getHeight(),true);

        Bitmap overlayBitmap = BitmapFactory.decodeResource(this.context.getResources(), overlay);
        overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap,bitmap.getWidth(),bitmap.getHeight(),true);

        lookupFilter.setBitmap(overlayBitmap);
        lookupFilter.setLookupBitmap(lookupBitmap);

        coefficients = coefficients2;

        addFilter(lookupFilter);
    }

    /**
     * Each call also resends the colour coefficients given to the constructor, together with the
     * four slider values.
     */
    public void setParameters(float strength, float wash, float leak, float scratch){
        lookupFilter.setWashFactor(wash);
        lookupFilter.setRetroColor(coefficients);
        lookupFilter.setRetroStrength(strength);
        lookupFilter.setScratchFactor(scratch);
        lookupFilter.setLeakFactor(leak);
    }
}
