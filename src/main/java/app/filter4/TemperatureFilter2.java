/*
 * Swaps a placeholder filter in a host fragment shader for a pass that applies saturation, an
 * overlay blend, a tint shift and a warm-tint mix, with two of its uniforms driven from Java.
 * buildShader records the option type, initWithProgram resolves the saturation and temperature
 * locations, onInitialized applies presets for the warm, cold and glow types, and updateStrength
 * rescales saturation only. The optionType stored by buildShader is the state that later picks the
 * presets.
 */
package app.filter4;

import android.opengl.GLES20;

import com.lanmero.util.FilterCreater;

/**
 * Adjusts the white balance of the image
 */
public class TemperatureFilter2 extends BaseFilter
{
    /**
     * Holds 0 until initWithProgram looks it up, so setSaturation only reaches saturationFilter
     * after the program is ready.
     */
    private int saturationLocation;
    /**
     * Location of temperatureFilter, the weight of the final mix toward the warm-tinted color.
     */
    private int temperatureLocation;


    /**
     * Records the type for onInitialized and updateStrength, then returns the host shader with the
     * placeholder replaced, or unchanged if the exact placeholder text is absent.
     */
    @Override
    public String buildShader(String shader, FilterCreater.OptionType type) {
        optionType = type;


        // Saturation mixes grey luminance with the color, so 1.5 pushes each channel 50% further
        // from grey. Each channel is then overlay-blended onto the original; with alpha 1, a base
        // below 0.5 gives 2·o·b (b = o = 0.25 gives 0.125) and otherwise 1 − 2(1−b)(1−o). The
        // result's alpha is fixed at 1, its third YIQ component is shifted by tintFilter·0.05226
        // and clamped to ±0.5226, and temperatureFilter weights the final mix.
        return shader.replace(" uniform lowp float filterStrength;lowp vec4 filter(lowp vec4 textureColor){return textureColor;}","uniform lowp float filterStrength;uniform lowp float saturationFilter;const mediump vec3 luminanceWeightingFilter = vec3(0.2125, 0.7154, 0.0721);" +
                        "uniform lowp float temperatureFilter;uniform lowp float tintFilter;" +
                        "lowp vec4 filter(lowp vec4 textureColor){" +
                        "   lowp float luminance = dot(textureColor.rgb, luminanceWeightingFilter);\n" +
                        "       lowp vec3 greyScaleColor = vec3(luminance);" +
                        "   lowp vec4 overlayer = vec4(mix(greyScaleColor, textureColor.rgb, saturationFilter), textureColor.w);" +
                        "   lowp float ra;\n" +
                        "   if (2.0 * textureColor.r < textureColor.a) {\n" +
                        "        ra = 2.0 * overlayer.r * textureColor.r + overlayer.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - overlayer.a);\n" +
                        "   } else {\n" +
                        "        ra = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.r) * (overlayer.a - overlayer.r) + overlayer.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - overlayer.a);\n" +
                        "   }\n" +
                        "   lowp float ga;\n" +
                        "   if (2.0 * textureColor.g < textureColor.a) {\n" +
                        "        ga = 2.0 * overlayer.g * textureColor.g + overlayer.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - overlayer.a);\n" +
                        "   } else {\n" +
                        "        ga = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.g) * (overlayer.a - overlayer.g) + overlayer.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - overlayer.a);\n" +
                        "   }\n" +
                        "   lowp float ba;\n" +
                        "   if (2.0 * textureColor.b < textureColor.a) {\n" +
                        "      ba = 2.0 * overlayer.b * textureColor.b + overlayer.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - overlayer.a);\n" +
                        "   } else {\n" +
                        "       ba = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.b) * (overlayer.a - overlayer.b) + overlayer.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - overlayer.a);\n" +
                        "   }\n" +
                        "  lowp vec4 outputColor = vec4(ra, ga, ba, 1.0);\n" +
                        "   mediump vec3 yiq = RGBtoYIQ * outputColor.rgb;" +

                        "   yiq.b = clamp(yiq.b + tintFilter*0.5226*0.1, -0.5226, 0.5226);" +

                        "   lowp vec3 rgb = YIQtoRGB * yiq;" +

                        "   lowp vec3 processed = vec3(" +
                        "(rgb.r < 0.5 ? (2.0 * rgb.r * warmFilter.r) : (1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - warmFilter.r)))," +
                        "                                        (rgb.g < 0.5 ? (2.0 * rgb.g * warmFilter.g) : (1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - warmFilter.g)))," +
                        "                                        (rgb.b < 0.5 ? (2.0 * rgb.b * warmFilter.b) : (1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - warmFilter.b))));" +

                        "   return vec4(mix(rgb, processed, temperatureFilter), outputColor.a);\n" +
                        "}");

    }






    @Override
    public void initWithProgram(int shaderProgram) {
        super.initWithProgram(shaderProgram);


        // Lookups run after the program links; any name missing from it yields -1.
        saturationLocation = GLES20.glGetUniformLocation(shaderProgram,"saturationFilter");
        temperatureLocation = GLES20.glGetUniformLocation(shaderProgram,"temperatureFilter");

    }


    @Override
    public void onInitialized() {
        super.onInitialized();
        // Warm sets saturation 1.5 and temperature 0.00006·1500 = 0.09. Cold and glow set 0.8 and
        // 0.0004·(−500) = −0.2, and a negative mix weight pushes the color away from the
        // warm-tinted result. Any other type sets neither uniform.
        if(optionType == FilterCreater.OptionType.FILTER_WARM){
            setSaturation(1.5f);
            setTemperature(6500.0f);
        }else if(optionType == FilterCreater.OptionType.FILTER_COLD) {
            setSaturation(0.8f);
            setTemperature(4500.0f);
        }else if (optionType == FilterCreater.OptionType.FILTER_GLOW) {
            setSaturation(0.8f);
            setTemperature(4500.0f);
        }
    }
    /**
     * Only saturation tracks intensity. Warm runs from 1.0 at 0 to 1.5 at 1, and every other type
     * from 0.3 to 0.8; temperature keeps the value set in onInitialized.
     */
    @Override
    public void updateStrength(float intensity) {
        if(optionType == FilterCreater.OptionType.FILTER_WARM){
            setSaturation(1.5f - (1.0f - intensity) * 0.5f);
        }else{
            setSaturation(0.8f - (1.0f - intensity) * 0.5f);
        }
    }

    public TemperatureFilter2(FilterHost host) {
        super(host);
    }

    public void setSaturation(float saturation) {
        getHost().setFloat(saturationLocation, saturation);
    }

    /**
     * Same mapping as TemperatureFilter: 5000 maps to 0, cooler values go negative.
     */
    public void setTemperature(float temperature) {
        // The slope below 5000 is about seven times steeper than above it: 4000 gives −0.4, while
        // 8000 gives only 0.18.
        getHost().setFloat(temperatureLocation, (float)((temperature < 5000) ? 0.0004 * (temperature - 5000.0) : 0.00006 * (temperature - 5000.0)));
    }

}
