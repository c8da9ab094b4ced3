/*
 * Tints each pixel toward sepia on the GPU, lifts it slightly, then darkens it by distance from
 * the image centre.
 */
package insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Sepia-warm, faded with a light vignette.
 */
public class EarlybirdFilter extends GPUImageFilter {
    /**
     * The colour moves 40% toward a luma grey scaled by (1.2, 1.0, 0.8). The vignette factor is 1
     * at the centre and falls to about 0.67 in a corner, where the distance is 0.707 and
     * smoothstep gives 0.668.
     */
    public static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "const mediump vec3 lum = vec3(0.299, 0.587, 0.114);\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump vec3 c = source.rgb;\n" +
            "    c = mix(c, vec3(dot(c, lum)) * vec3(1.2, 1.0, 0.8), 0.4) + vec3(0.04, 0.02, 0.0); c *= 1.0 - 0.5 * smoothstep(0.4, 0.9, distance(textureCoordinate, vec2(0.5)));\n" +
            "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), source.a);\n" +
            "}";

    /**
     * Uses GPUImage's pass-through vertex shader with this fragment shader.
     */
    public EarlybirdFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
