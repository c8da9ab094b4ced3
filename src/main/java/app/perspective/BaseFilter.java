/*
 * Composites a cut-out subject over a replacement background in one pass. The fragment shader maps
 * each coordinate through two 3x3 matrices uploaded by PerspectiveOverlayFilter: one places the
 * background texture and one places the subject, which is then blended over the background.
 * updateUniforms, which this class extends with the transparent-mode flag from the panel, keeps
 * the uniforms current.
 */
package app.perspective;

import android.opengl.GLES20;

import app.filters.OverlayFilterPanel;
import app.filters.RemoveBgFilterPanel;

/**
 * Remove-background renderer: the cut-out photo, placed through the base quad, over a new
 * background placed through the overlay quad; in transparent mode the background stays clear.
 */
public class BaseFilter extends PerspectiveOverlayFilter {

    /**
     * Positions arrive already in clip space and are not transformed, so all placement happens in
     * the fragment shader.
     */
    static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    /**
     * Maps textureCoordinate through a 3x3 matrix uploaded by PerspectiveOverlayFilter, and tells
     * whether a mapped coordinate lies on the texture.
     */
    static final String PERSPECTIVE_FUNCTIONS = " uniform highp float perspectiveMat[9];\n" +
            " uniform highp float perspectiveMatBase[9];\n" +
            " highp vec2 getPerspectiveTransform(highp float m[9]){\n" +
            "   highp float x = m[0] * textureCoordinate.x + m[1] * textureCoordinate.y + m[2];\n" +
            "   highp float y = m[3] * textureCoordinate.x + m[4] * textureCoordinate.y + m[5];\n" +
            "   highp float w = m[6] * textureCoordinate.x + m[7] * textureCoordinate.y + m[8];\n" +
            "   return vec2(x / w, y / w);}\n" +
            " bool isInside(highp vec2 c){\n" +
            "   return c.x >= 0.0 && c.x <= 1.0 && c.y >= 0.0 && c.y <= 1.0;}\n";

    /**
     * A mapped coordinate outside 0..1 samples nothing and stays transparent. With the identity
     * matrix (1,0,0, 0,1,0, 0,0,1) a coordinate maps to itself; with m[0] = 2, x = 0.6 maps to
     * 1.2, so that pixel gets no subject. Where the subject's alpha is 1, the background is
     * hidden.
     */
    static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D overlayImageTexture;\n" +
            "uniform lowp float transparentMode;\n" +
            PERSPECTIVE_FUNCTIONS +
            "void main()\n" +
            "{\n" +
            "   highp vec4 background = vec4(0.0);\n" +
            "   highp vec2 backgroundCoordinate = getPerspectiveTransform(perspectiveMat);\n" +
            "   if (transparentMode < 0.5 && isInside(backgroundCoordinate)) {\n" +
            "       background = texture2D(overlayImageTexture, backgroundCoordinate);\n" +
            "   }\n" +
            "   highp vec4 subject = vec4(0.0);\n" +
            "   highp vec2 subjectCoordinate = getPerspectiveTransform(perspectiveMatBase);\n" +
            "   if (isInside(subjectCoordinate)) {\n" +
            "       subject = texture2D(inputImageTexture, subjectCoordinate);\n" +
            "   }\n" +
            "   gl_FragColor = subject + background * (1.0 - subject.a);\n" +
            "}";

    /**
     * Stays -1 until onInit; OpenGL ignores uniform uploads to location -1.
     */
    private int transparentModeLocation = -1;

    public BaseFilter(RemoveBgFilterPanel config) {
        this(FRAGMENT_SHADER, config);
    }

    /**
     * Lets a subclass swap the fragment shader while keeping this vertex shader and the uniform
     * setup.
     */
    protected BaseFilter(String fragmentShader, RemoveBgFilterPanel config) {
        super(VERTEX_SHADER, fragmentShader, config);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The location is read before updateUniforms runs, so the first upload reaches the new
        // program.
        transparentModeLocation = GLES20.glGetUniformLocation(getProgram(), "transparentMode");
        updateUniforms();
    }

    @Override
    public void updateUniforms() {
        super.updateUniforms();
        // Runs after the parent's uploads. A value of 1 in transparent mode makes the shader skip
        // the background.
        setFloat(transparentModeLocation, getConfig().getBase().isTransparentMode() ? 1f : 0f);
    }

    @Override
    public RemoveBgFilterPanel getConfig() {
        // Narrows the parent's panel to RemoveBgFilterPanel, the type both constructors accept.
        return (RemoveBgFilterPanel) super.getPanel();
    }
}
