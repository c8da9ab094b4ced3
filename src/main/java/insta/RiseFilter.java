/*
 * Softens contrast toward mid-grey and adds a warm offset, per pixel on the GPU.
 */
package insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Warm golden glow with softened contrast.
 */
public class RiseFilter extends GPUImageFilter {
    /**
     * Each channel keeps 90% of its distance from 0.5. Black becomes 0.05 and then (0.13, 0.10,
     * 0.05). White becomes 0.95 and then (1.0 after the clamp, 1.0, 0.95).
     */
    public static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "const mediump vec3 lum = vec3(0.299, 0.587, 0.114);\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump vec3 c = source.rgb;\n" +
            "    c = mix(vec3(0.5), c, 0.9) + vec3(0.08, 0.05, 0.0);\n" +
            "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), source.a);\n" +
            "}";

    /**
     * Uses GPUImage's pass-through vertex shader with this fragment shader.
     */
    public RiseFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
