/*
 * Builds a soft-light glow from the input bitmap. A vertical gradient the size of the input is
 * screen-blended over the image, then blurred and partly desaturated, and that three-step chain is
 * rendered straight away through FilterRenderer. The resulting bitmap becomes the second input of
 * a soft-light blend, the group's only filter, which is then applied to whatever image the group
 * runs on. Building the group therefore does a full GPU render of the given bitmap.
 */
package app.filter2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class GradientGlowGroup extends GPUImageFilterGroup {

    public GradientGlowGroup(Bitmap bitmap) {
        Bitmap gradientBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gradientBitmap);
        // The gradient runs top to bottom, from an opaque color at y = 0 to white at the bitmap's
        // height; CLAMP holds the end colors outside that span.
        Shader shader = new LinearGradient(0, 0, 0, bitmap.getHeight(),
                Color.argb(255, 156, 37, 232), Color.WHITE, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        canvas.drawRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        canvas.drawBitmap(gradientBitmap, 0, 0, null);

        GPUImageTwoInputFilter screenBlend = new GPUImageScreenBlendFilter();
        screenBlend.setBitmap(gradientBitmap);
        GPUImageGaussianBlurFilter blur = new GPUImageGaussianBlurFilter();
        // Blur size 4 softens the screen-blended image before it is used as the soft-light layer.
        blur.setBlurSize(4);
        GPUImageSaturationFilter saturation = new GPUImageSaturationFilter(0.7f);
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(screenBlend);
        filterGroup.addFilter(blur);
        filterGroup.addFilter(saturation);

        // The inner group is consumed here, since FilterRenderer destroys the filter it renders.
        Bitmap softLightBitmap = FilterRenderer.getInstance().renderFilter(filterGroup, bitmap);
        GPUImageTwoInputFilter softLight = new GPUImageSoftLightBlendFilter();
        softLight.setBitmap(softLightBitmap);

        // Only the soft-light blend is added, so the inner chain runs once, at build time, and
        // does not run again each time the group is applied.
        addFilter(softLight);
    }
}
