/*
 * Multiplies a paper texture over the picture as a GPUImage two-input pass. The constructor
 * decodes the texture resource into the second input. The opacity uniform is found once the
 * program exists and is written after init.
 */
package effects;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Multiplies a paper texture (a drawable resource, second input) over the picture at the given
 * opacity.
 */
public class PaperTextureFilter extends GPUImageTwoInputFilter {
    /**
     * The paper's alpha scales the blend weight. For example, opacity 0.5, paper 0.6 at full alpha
     * and base 1.0 give mix(1.0, 0.6, 0.5) = 0.8.
     */
    public static final String PAPER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float opacity;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 paper = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    gl_FragColor = vec4(mix(base.rgb, base.rgb * paper.rgb, opacity * paper.a), base.a);\n" +
            "}";

    private final float opacity;
    private int opacityLocation;

    public PaperTextureFilter(Context context, int textureResId, float opacity) {
        super(PAPER_FRAGMENT_SHADER);
        this.opacity = opacity;
        setBitmap(BitmapFactory.decodeResource(context.getResources(), textureResId));
    }

    @Override
    public void onInit() {
        super.onInit();
        // The uniform location exists only once the program is linked, so it is looked up here
        // rather than in the constructor.
        opacityLocation = GLES20.glGetUniformLocation(getProgram(), "opacity");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // The stored opacity is sent only now that its location is known.
        setFloat(opacityLocation, opacity);
    }
}
