/*
 * Applies the dreamy look as a GPUImage two-input pass: the constructor installs the shader and
 * hands over the bitmap, which the shader samples at textureCoordinate2.
 */
package effects;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Dreamy look: a soft-light blend of the picture with the given bitmap, brightened a little.
 */
public class LockedItem extends GPUImageTwoInputFilter {
    /**
     * Each channel takes one of two soft-light formulas, picked by step(0.5, overlay). The result
     * is 60% soft light over the base, then scaled by 1.05, lifted by 0.03 and clamped. Alpha
     * stays the base's. For example, base 0.5 and overlay 0.5 give 0.5, then 0.555.
     */
    public static final String DREAMY_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main()\n" +
            "{\n" +
            "    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    mediump vec3 soft = mix(2.0 * base.rgb * overlay.rgb + base.rgb * base.rgb * (1.0 - 2.0 * overlay.rgb),\n" +
            "        sqrt(base.rgb) * (2.0 * overlay.rgb - 1.0) + 2.0 * base.rgb * (1.0 - overlay.rgb), step(0.5, overlay.rgb));\n" +
            "    mediump vec3 color = mix(base.rgb, soft, 0.6);\n" +
            "    gl_FragColor = vec4(clamp(color * 1.05 + 0.03, 0.0, 1.0), base.a);\n" +
            "}";

    public LockedItem(Bitmap bitmap) {
        super(DREAMY_FRAGMENT_SHADER);
        setBitmap(bitmap);
    }
}
