/*
 * Raises contrast, then tints dark pixels cool and bright pixels warm, per pixel on the GPU.
 */
package insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Cross-processed: strong contrast, warm highlights, cool shadows.
 */
public class XProIIFilter extends GPUImageFilter {
    /**
     * The blend weight is a smoothstep of the luma taken after contrast. Luma up to 0.2 gets the
     * cool tint alone, and luma of 0.8 or more gets the warm tint alone. A grey 0.5 weighs both
     * equally and becomes (0.5125, 0.5125, 0.5).
     */
    public static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "const mediump vec3 lum = vec3(0.299, 0.587, 0.114);\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump vec3 c = source.rgb;\n" +
            "    c = (c - 0.5) * 1.3 + 0.5; c = mix(c * vec3(0.95, 1.0, 1.15), c * vec3(1.1, 1.05, 0.85), smoothstep(0.2, 0.8, dot(c, lum)));\n" +
            "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), source.a);\n" +
            "}";

    /**
     * Uses GPUImage's pass-through vertex shader with this fragment shader.
     */
    public XProIIFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
