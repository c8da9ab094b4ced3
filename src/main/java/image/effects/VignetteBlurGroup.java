/*
 * Blends a blurred copy of a second image into the input towards the edges, using a filter group
 * that holds one two-input filter. The group's setters write the nested filter's fields and queue
 * the uniforms. Once onInit has found the locations, the nested filter resends radius, intensity
 * and texel size in onInitialized. The texel size comes from the overlay bitmap's size in pixels.
 */
package image.effects;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Blends a blurred copy of the overlay bitmap over the input towards the edges: the blur samples
 * the overlay over the blur radius in texels, and intensity scales how much of it shows.
 */
public class VignetteBlurGroup extends GPUImageFilterGroup {
    /**
     * A 5 by 5 box blur: 25 samples spaced texelSize * blurRadius * 0.5 apart, then averaged. With
     * the default radius of 10 the samples reach 2 * 10 * 0.5 = 10 texels in each direction. The
     * blend weight rises from 0 at 0.2 to intensity at 0.8 from the centre and is clamped to 0..1.
     */
    public static final String VIGNETTE_BLUR_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform highp float blurRadius;\n" +
            "uniform highp vec2 texelSize;\n" +
            "uniform lowp float intensity;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 sum = vec4(0.0);\n" +
            "    for (int i = -2; i <= 2; i++) {\n" +
            "        for (int j = -2; j <= 2; j++) {\n" +
            "            sum += texture2D(inputImageTexture2, textureCoordinate2 + vec2(float(i), float(j)) * texelSize * blurRadius * 0.5);\n" +
            "        }\n" +
            "    }\n" +
            "    lowp vec4 blurred = sum / 25.0;\n" +
            "    highp float d = distance(textureCoordinate, vec2(0.5, 0.5));\n" +
            "    lowp float weight = clamp(smoothstep(0.2, 0.8, d) * intensity, 0.0, 1.0);\n" +
            "    gl_FragColor = vec4(mix(source.rgb, blurred.rgb, weight), source.a);\n" +
            "}";

    private final BlurOverlayFilter overlayFilter;

    public VignetteBlurGroup() {
        overlayFilter = new BlurOverlayFilter();
        addFilter(overlayFilter);
    }

    public void setBlurRadius(int blurRadius) {
        // The int radius is stored as a float, the type of the shader uniform.
        overlayFilter.blurRadius = blurRadius;
        overlayFilter.setFloat(overlayFilter.blurRadiusLocation, blurRadius);
    }

    public void setIntensity(float intensity) {
        overlayFilter.intensity = intensity;
        overlayFilter.setFloat(overlayFilter.intensityLocation, intensity);
    }

    public void setOverlayBitmap(android.graphics.Bitmap bitmap) {
        overlayFilter.setBitmap(bitmap);
        // Texel size is set only for a non-null bitmap, so clearing the overlay leaves the
        // previous texel size in place.
        if (bitmap != null) {
            overlayFilter.setFloatVec2(overlayFilter.texelSizeLocation,
                    new float[]{1f / bitmap.getWidth(), 1f / bitmap.getHeight()});
        }
    }

    private static class BlurOverlayFilter extends GPUImageTwoInputFilter {
        private int blurRadiusLocation;
        private int intensityLocation;
        private int texelSizeLocation;
        /**
         * Defaults used until the setters are called; onInitialized sends them to the new program.
         */
        private float blurRadius = 10f;
        private float intensity = 1f;

        BlurOverlayFilter() {
            super(VIGNETTE_BLUR_FRAGMENT_SHADER);
        }

        @Override
        public void onInit() {
            super.onInit();
            blurRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "blurRadius");
            intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
            texelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "texelSize");
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            setFloat(blurRadiusLocation, blurRadius);
            setFloat(intensityLocation, intensity);
            // Without a bitmap the texel size is not sent here; setOverlayBitmap sends it when a
            // bitmap arrives.
            if (getBitmap() != null) {
                setFloatVec2(texelSizeLocation, new float[]{1f / getBitmap().getWidth(), 1f / getBitmap().getHeight()});
            }
        }
    }
}
