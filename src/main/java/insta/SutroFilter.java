/*
 * Desaturates and tints each pixel, then darkens it by distance from the centre, on the GPU.
 */
package insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Muted purple-brown tones with burned edges.
 */
public class SutroFilter extends GPUImageFilter {
    /**
     * A centre grey 0.5 becomes (0.525, 0.475, 0.5). The vignette removes up to 60% of the
     * brightness. At a corner, smoothstep gives about 0.909, so the pixel keeps roughly 45% of its
     * brightness.
     */
    public static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "const mediump vec3 lum = vec3(0.299, 0.587, 0.114);\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump vec3 c = source.rgb;\n" +
            "    c = mix(vec3(dot(c, lum)), c, 0.6) * vec3(1.05, 0.95, 1.0); c *= 1.0 - 0.6 * smoothstep(0.3, 0.8, distance(textureCoordinate, vec2(0.5)));\n" +
            "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), source.a);\n" +
            "}";

    /**
     * Uses GPUImage's pass-through vertex shader with this fragment shader.
     */
    public SutroFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
