/*
 * Keeps five GLSL ES fragment shader sources as constants and returns one by number through get;
 * load and getShader give the same result as get. Every shader samples inputImageTexture at
 * textureCoordinate. The uniform names (opacity, contrast, red, green, blue, alpha, brightness)
 * are the names a filter has to set.
 */
package app.attrs;

/**
 * Fragment shaders fetched by number. Each number's shader is written from what its filter reads:
 * 46 the opacity blend of a second input (OpacityBlendFilter), 47 contrast (ContrastFilter),
 * 74 a single RGBA colour laid over the input at its alpha (ColorOverlayFilter), 78 brightness
 * (BrightnessFilter). Any other number, 101 (ColorAdjustDuoMaskFilter) among them, gives the
 * pass-through shader.
 */
public class ShaderSource {

    private static final String PASS_THROUGH = "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /**
     * Mixes in the second texture, weighted by its own alpha times opacity, and keeps the first
     * input's alpha: with opacity 0.5 and an opaque overlay pixel the result is the midpoint of
     * the two colours, and with opacity 0 it is the first input.
     */
    private static final String OPACITY_BLEND = "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float opacity;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "     gl_FragColor = vec4(mix(textureColor.rgb, textureColor2.rgb, textureColor2.a * opacity), textureColor.a);\n" +
            "}";

    /**
     * Stretches each channel around mid grey: with contrast 2 a channel of 0.75 becomes (0.75 -
     * 0.5) * 2 + 0.5 = 1.0, and contrast 1 leaves the image unchanged.
     */
    private static final String CONTRAST = "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float contrast;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     gl_FragColor = vec4(((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), textureColor.w);\n" +
            "}";

    /**
     * alpha here is a uniform, not the texture's alpha: 0 leaves the input's colour as it is, 1
     * replaces it fully with (red, green, blue), and the output keeps the input's own alpha in
     * both cases.
     */
    private static final String COLOR_OVERLAY = "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float red;\n" +
            "uniform lowp float green;\n" +
            "uniform lowp float blue;\n" +
            "uniform lowp float alpha;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     gl_FragColor = vec4(mix(textureColor.rgb, vec3(red, green, blue), alpha), textureColor.a);\n" +
            "}";

    /**
     * Adds the same offset to every colour channel, so brightness 0 is neutral and -0.2 turns a
     * channel of 0.5 into 0.3; alpha is passed through unchanged.
     */
    private static final String BRIGHTNESS = "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float brightness;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     gl_FragColor = vec4((textureColor.rgb + vec3(brightness)), textureColor.w);\n" +
            "}";

    public static String get(int number) {
        switch (number) {
            case 46:
                return OPACITY_BLEND;
            case 47:
                return CONTRAST;
            case 74:
                return COLOR_OVERLAY;
            case 78:
                return BRIGHTNESS;
            // Any number without its own case falls back to the pass-through shader instead of
            // failing, so a filter given such a number draws its input unchanged.
            default:
                return PASS_THROUGH;
        }
    }

    public static String load(int number) {
        return get(number);
    }

    public static String getShader(int number) {
        return get(number);
    }
}
