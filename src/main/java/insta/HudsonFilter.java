/*
 * Raises contrast on the GPU and shifts each pixel toward blue.
 */
package insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Cool, bright, higher contrast with a blue tint.
 */
public class HudsonFilter extends GPUImageFilter {
    /**
     * Contrast 1.15 about 0.5 comes first, then a fixed offset of (-0.02, 0.02, 0.08). A grey 0.8
     * becomes 0.845 and then (0.825, 0.865, 0.925).
     */
    public static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "const mediump vec3 lum = vec3(0.299, 0.587, 0.114);\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump vec3 c = source.rgb;\n" +
            "    c = (c - 0.5) * 1.15 + 0.5 + vec3(-0.02, 0.02, 0.08);\n" +
            "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), source.a);\n" +
            "}";

    /**
     * Uses GPUImage's pass-through vertex shader with this fragment shader.
     */
    public HudsonFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
