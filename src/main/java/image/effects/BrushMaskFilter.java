/*
 * Previews a brush mask by tinting the picture toward red where the mask is painted.
 */
package image.effects;

/**
 * Tints the input red where the brush mask (the second bitmap) is painted, at half strength.
 */
public class BrushMaskFilter extends BaseMaskFilter {
    public static final String BRUSH_MASK_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 mask = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    lowp float weight = max(mask.r, mask.a) * 0.5;\n" +
            "    gl_FragColor = vec4(mix(source.rgb, vec3(1.0, 0.0, 0.0), weight), source.a);\n" +
            "}";

    public BrushMaskFilter() {
        super(BRUSH_MASK_FRAGMENT_SHADER);
    }
}
