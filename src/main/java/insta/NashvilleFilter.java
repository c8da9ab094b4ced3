/*
 * Scales down green and blue and lifts every channel, per pixel on the GPU.
 */
package insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Pink-peach pastel with lifted blacks.
 */
public class NashvilleFilter extends GPUImageFilter {
    /**
     * Black becomes (0.12, 0.06, 0.10). White reaches 1.12 in red, which the clamp cuts to 1.0,
     * and ends at (1.0, 0.98, 0.95).
     */
    public static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "const mediump vec3 lum = vec3(0.299, 0.587, 0.114);\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump vec3 c = source.rgb;\n" +
            "    c = c * vec3(1.0, 0.92, 0.85) + vec3(0.12, 0.06, 0.1);\n" +
            "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), source.a);\n" +
            "}";

    /**
     * Uses GPUImage's pass-through vertex shader with this fragment shader.
     */
    public NashvilleFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
