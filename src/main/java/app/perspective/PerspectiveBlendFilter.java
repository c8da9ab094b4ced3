/*
 * Draws a perspective-warped overlay image on top of a masked, tone-adjusted base image and
 * combines the two with one of eight blend formulas picked by a uniform. The fragment shader maps
 * each output texture coordinate through two 3x3 matrices kept up to date by the parent class:
 * perspectiveMatBase picks the base and mask texel, and perspectiveMat picks the overlay texel.
 * Samples that land outside the 0..1 square are skipped. onInit looks up the two extra uniform
 * locations after the parent's setup, and updateUniforms, which the parent calls before every
 * draw, pushes opacity and blend mode from the panel config.
 */
package app.perspective;

import android.opengl.GLES30;

import app.filters.DoubleExposurePanel;

/**
 * Adds opacity and blend-mode control on top of the parent's overlay texture and perspective
 * matrices; the parent's onDrawArraysPre calls the overridden updateUniforms, so both values are
 * refreshed on each draw.
 */
public class PerspectiveBlendFilter extends PerspectiveOverlayFilter {


    /**
     * Location of the shader's opacity uniform. The same value both desaturates the base and
     * weights the overlay in blend().
     */
    private int opacityLocation;
    /**
     * Location of the blendMode uniform, which the shader compares with exact float equality
     * against 0.0 through 7.0.
     */
    private int blendModeLocation;
    /**
     * getPerspectiveTransform applies a row-major 3x3 matrix with a homogeneous divide: x' = (m0*x
     * + m1*y + m2) / (m6*x + m7*y + m8), and the same for y' with m3..m5. The identity matrix maps
     * (0.3, 0.7) to itself. In main, a base coordinate outside the square leaves the mask black,
     * so the pixel falls back to the white background. Inside it, the base colour is mixed toward
     * its luminance by opacity (opacity 1 gives full grey, 0 keeps the colour), halved by pow(2.0,
     * -1.0), and rescaled by a shadows/highlights step whose step() term keeps the divisor nonzero
     * at zero luminance.
     */
    public static String fragmentShader = "varying highp vec2 textureCoordinate;\n"+ " varying highp vec2 textureCoordinate2;\n"+

            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D maskImageTexture;\n" +
            "uniform sampler2D overlayImageTexture;\n"+
            " uniform highp float perspectiveMat[9];\n" +
            " uniform highp float perspectiveMatBase[9];\n" +
            " uniform lowp float opacity;\n" +
            " uniform lowp float blendMode;\n" +
            " highp vec2 getPerspectiveTransform(highp float perspectiveMat[9]){" +
            "       highp vec2 textureCoordinateToUse;\n" +
            "       highp float xtrans = (perspectiveMat[0] * textureCoordinate.x + perspectiveMat[1] * textureCoordinate.y + perspectiveMat[2]);\n" +
            "       highp float ytrans = (perspectiveMat[3] * textureCoordinate.x + perspectiveMat[4] * textureCoordinate.y + perspectiveMat[5]);\n" +
            "       highp float wtrans = (perspectiveMat[6] * textureCoordinate.x + perspectiveMat[7] * textureCoordinate.y + perspectiveMat[8]);\n" +
            "       textureCoordinateToUse.x = xtrans/wtrans; \n" +
            "       textureCoordinateToUse.y = ytrans/wtrans; \n" +
            "       return textureCoordinateToUse;}\n" +
            "lowp vec4 blend(lowp vec4 overlayer, lowp vec4 textureColor, lowp float blendMode, lowp float opacity) {\n" +
            "     lowp vec4 currentColor = overlayer;\n" +
            "     /*Mix current color and base color based on blending mode.. Assume 0.0 to be normal, 1.0 to be multiply blend, 2.0 to be screen blend mode */\n" +
            "     /*Removed premultiplied alpha */\n" +
            "     if(overlayer.a > 0.0) \n" +
            "         overlayer.rgb = overlayer.rgb / overlayer.a; \n" +
            "     lowp float weight = opacity * overlayer.a;\n" +
            "     // Normal blend mode\n" +
            "     if(blendMode == 0.0) {\n" +
            "         lowp vec4 outputColor = vec4((textureColor.rgb * (1.0 - weight) + (overlayer.rgb * weight)), (overlayer.a * weight + textureColor.a * (1.0 - weight)));\n" +
            "         outputColor = vec4(outputColor.rgb, textureColor.a);\n" +
            "         return outputColor;\n" +
            "     }\n" +
            "     // overlayer to be update for other blend modes\n" +
            "      overlayer = vec4(overlayer.rgb * vec3(weight), weight);\n" +
            "      //Screen blend mode\n" +
            "      if(blendMode == 1.0) {\n" +
            "          lowp vec4 whiteColor = vec4(1.0);\n" +
            "          lowp vec4 outputColor = whiteColor - ((whiteColor - overlayer) * (whiteColor - textureColor));\n" +
            "          outputColor = vec4(outputColor.rgb, textureColor.a);\n" +
            "          return outputColor;\n" +
            "      }\n" +
            "      //Multiply blend mode\n" +
            "      if(blendMode == 2.0) {\n" +
            "          lowp vec4 outputColor  = overlayer * textureColor + overlayer * (1.0 - textureColor.a) + textureColor * (1.0 - overlayer.a);\n" +
            "          outputColor = vec4(outputColor.rgb, textureColor.a);\n" +
            "          return outputColor;\n" +
            "      }\n" +
            "      //Overlay blend mode\n" +
            "      if(blendMode == 3.0) {\n" +
            "          lowp float ra;\n" +
            "          if (2.0 * textureColor.r < textureColor.a) {\n" +
            "              ra = 2.0 * overlayer.r * textureColor.r + overlayer.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - overlayer.a);\n" +
            "          } else {\n" +
            "              ra = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.r) * (overlayer.a - overlayer.r) + overlayer.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - overlayer.a);\n" +
            "          }\n" +
            "          lowp float ga;\n" +
            "          if (2.0 * textureColor.g < textureColor.a) {\n" +
            "              ga = 2.0 * overlayer.g * textureColor.g + overlayer.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - overlayer.a);\n" +
            "          } else {\n" +
            "              ga = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.g) * (overlayer.a - overlayer.g) + overlayer.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - overlayer.a);\n" +
            "          }\n" +
            "          lowp float ba;\n" +
            "          if (2.0 * textureColor.b < textureColor.a) {\n" +
            "               ba = 2.0 * overlayer.b * textureColor.b + overlayer.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - overlayer.a);\n" +
            "          } else {\n" +
            "               ba = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.b) * (overlayer.a - overlayer.b) + overlayer.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - overlayer.a);\n" +
            "          }\n" +
            "          lowp vec4 outputColor = vec4(ra, ga, ba, 1.0);\n" +
            "          outputColor = vec4(outputColor.rgb, textureColor.a);\n" +
            "          return outputColor;\n" +
            "      }\n" +
            "      // Softlight blend mode\n" +
            "      if(blendMode == 4.0) {\n" +
            "          lowp float alphaDivisor = textureColor.a + step(textureColor.a, 0.0);\n" +
            "          mediump vec4 outputColor = textureColor * (overlayer.a * (textureColor / alphaDivisor) + (2.0 * overlayer * (1.0 - (textureColor / alphaDivisor)))) + overlayer * (1.0 - textureColor.a) + textureColor * (1.0 - overlayer.a);\n" +
            "          outputColor = vec4(outputColor.rgb, textureColor.a);\n" +
            "          return outputColor;\n" +
            "      }\n" +
            "      // Hardlight blend mode\n" +
            "      if(blendMode == 5.0) {\n" +
            "          lowp float ra;\n" +
            "          if (2.0 * overlayer.r < overlayer.a) {\n" +
            "              ra = 2.0 * overlayer.r * textureColor.r + overlayer.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - overlayer.a);\n" +
            "          } else {\n" +
            "              ra = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.r) * (overlayer.a - overlayer.r) + overlayer.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - overlayer.a);\n" +
            "          }\n" +
            "          lowp float ga;\n" +
            "          if (2.0 * overlayer.g < overlayer.a) {\n" +
            "              ga = 2.0 * overlayer.g * textureColor.g + overlayer.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - overlayer.a);\n" +
            "          } else {\n" +
            "              ga = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.g) * (overlayer.a - overlayer.g) + overlayer.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - overlayer.a);\n" +
            "          }\n" +
            "          lowp float ba;\n" +
            "          if (2.0 * overlayer.b < overlayer.a) {\n" +
            "              ba = 2.0 * overlayer.b * textureColor.b + overlayer.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - overlayer.a);\n" +
            "          } else {\n" +
            "              ba = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.b) * (overlayer.a - overlayer.b) + overlayer.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - overlayer.a);\n" +
            "          }\n" +
            "          lowp vec4 outputColor = vec4(ra, ga, ba, 1.0);\n" +
            "          outputColor = vec4(outputColor.rgb, textureColor.a);\n" +
            "          return outputColor;\n" +
            "      }\n" +
            "      // Lighten blend mode\n" +
            "      if(blendMode == 6.0) {\n" +
            "          lowp vec4 outputColor = max(textureColor, overlayer);\n" +
            "          outputColor = vec4(outputColor.rgb, textureColor.a);\n" +
            "          return outputColor;\n" +
            "      }\n" +
            "      // Darken blend mode\n" +
            "      if(blendMode == 7.0) {\n" +
            "          lowp vec4 outputColor = vec4(min(overlayer.rgb * textureColor.a, textureColor.rgb * overlayer.a) + overlayer.rgb * (1.0 - textureColor.a) + textureColor.rgb * (1.0 - overlayer.a), 1.0);\n" +
            "          outputColor = vec4(outputColor.rgb, textureColor.a);\n" +
            "          return outputColor;\n" +
            "      }\n" +
            "     // End of blend function\n" +
            " return textureColor;\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "   highp vec4 maskColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +

            "   highp vec4 textureColor = vec4(0.0, 0.0, 0.0, 0.0);\n" +
            "   highp vec4 bgColor = vec4(1.0, 1.0, 1.0, 1.0);" +
            "   highp vec4 finalRGBA = bgColor;" +
            "   highp vec2 textureCoordinateBase = getPerspectiveTransform(perspectiveMatBase);" +
            "   if(textureCoordinateBase.x >= 0.0 && textureCoordinateBase.x <= 1.0 && textureCoordinateBase.y >= 0.0 && textureCoordinateBase.y <= 1.0){" +
            "      maskColor = texture2D(maskImageTexture, textureCoordinateBase);\n" +
            "      textureColor = texture2D(inputImageTexture, textureCoordinateBase);\n" +

            "      highp vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
            "      highp float luminance = dot(textureColor.rgb, luminanceWeighting);\n" +
            "      highp vec3 greyScaleColor = vec3(luminance);\n" +
            "      highp vec4 outColor = vec4( mix(greyScaleColor, textureColor.rgb, (1.0- opacity)), textureColor.w);\n" +
            "      highp vec4 brightnessFrag = vec4(vec3(0.0)+outColor.rgb,outColor.a);\n" +
            "      highp vec4 contrastFrag = vec4(((brightnessFrag.rgb - vec3(0.5)) * 1.0 + vec3(0.5)), brightnessFrag.w);\n" +
            "      highp vec4 exposureFrag = vec4(contrastFrag.rgb * pow(2.0, -1.0), contrastFrag.w);\n" +
            "      highp float luminanceShadows = dot(exposureFrag.rgb, vec3(0.3, 0.3, 0.3));\n" +
            "      highp float shadow = clamp((pow(luminanceShadows, 1.0/(-1.0+1.0)) + (-0.76)*pow(luminanceShadows, 2.0/(-1.0+1.0))) - luminanceShadows, 0.0, 1.0);\n" +
            "      highp float highlight = clamp((1.0 - (pow(1.0-luminanceShadows, 1.0/(2.0-1.0)) + (-0.8)*pow(1.0-luminanceShadows, 2.0/(2.0-1.0)))) - luminanceShadows, -1.0, 0.0);\n" +
            "      highp vec3 result = vec3(0.0, 0.0, 0.0) + ((luminanceShadows + shadow + highlight) - 0.0) * ((exposureFrag.rgb - vec3(0.0, 0.0, 0.0))/(luminanceShadows + step(luminanceShadows, 0.0) - 0.0));\n" +
            "      highp vec4 shadowFrag = vec4 (result.rgb,exposureFrag.a);\n" +
            "      textureColor = shadowFrag;\n" +
            "   } " +


            " highp vec4 overlayColor  = textureColor * maskColor.r + bgColor*(1.0 - maskColor.r);\n" +
            "  finalRGBA = finalRGBA*(1.0 - overlayColor.a) + overlayColor * overlayColor.a;\n" +
            "   highp vec2 textureCoordinateToUse = getPerspectiveTransform(perspectiveMat);" +
            "   lowp float topMaskWeight = 1.0;" +
            "   if(textureCoordinateToUse.x >= 0.0 && textureCoordinateToUse.x <= 1.0 && textureCoordinateToUse.y >= 0.0 && textureCoordinateToUse.y <= 1.0){" +
            "       highp vec4 firstColor = texture2D(overlayImageTexture, textureCoordinateToUse);" +
            "       overlayColor = firstColor * maskColor.r + finalRGBA * (1.0 - maskColor.r);\n" +
            "       overlayColor = overlayColor * topMaskWeight + finalRGBA*(1.0 - topMaskWeight);\n" +
            "       finalRGBA = blend(overlayColor, finalRGBA, blendMode, opacity);" +
            "    }" +
            "   gl_FragColor = finalRGBA;" +
                                "" +
            "}";

    /**
     * super.onInit runs first so the parent's overlay and matrix locations are set before
     * updateUniforms below uploads the matrices through them.
     */
    @Override
    public void onInit() {
        super.onInit();

        opacityLocation = GLES30.glGetUniformLocation(getProgram(), "opacity");
        blendModeLocation = GLES30.glGetUniformLocation(getProgram(),"blendMode");


        // Pushes starting values so they are in place even before the first draw refreshes them.
        updateUniforms();
    }

    @Override
    public void updateUniforms() {
        super.updateUniforms();


        // The panel value is divided by 100, so 75 becomes 0.75. The shader uses this fraction as
        // both the grey mix and the overlay weight.
        setFloat(opacityLocation, getConfig().getBase().getOpacity()/100f);
        // The enum ordinal is sent as a float. For example, ordinal 3 becomes 3.0 and selects the
        // overlay formula. The shader's numbering therefore follows the enum's declaration order,
        // and any ordinal above 7 returns the base colour unblended.
        setFloat(blendModeLocation, getConfig().getBase().getBlendModeType().ordinal());

    }

    /**
     * The vertex shader passes the position and both texture coordinates through unchanged, but
     * the fragment shader reads only textureCoordinate. The DoubleExposurePanel is handed to the
     * parent as its OverlayFilterPanel config.
     */
    public PerspectiveBlendFilter(DoubleExposurePanel config) {
        super("attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +

            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
                        " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "}", fragmentShader, config);


    }
}
