/*
 * Replaces the filter() hook with a tint, temperature, levels and shadow/highlight stage driven by
 * its own uniforms, and maps strength to a colour temperature. updateStrength only stores the
 * temperature; onInitialized later uploads it with tint and levels, so the value reaches the GPU
 * only then. Its GLSL uses RGBtoYIQ, YIQtoRGB and warmFilter without declaring them, so the source
 * passed to buildShader must declare them, as ToneAdjustFilter's fragment source does.
 */
package app.filter4;

import android.opengl.GLES20;

import com.lanmero.util.FilterCreater;

public class TemperatureFilter extends LevelsFilter {

    /**
     * Defaults of 4300 and no tint; updateStrength overwrites the temperature.
     */
    private float temperature = 4300f, tint = 0;

    private int temperatureLocation;
    private int tintLocation;

    public TemperatureFilter(FilterHost host) {
        super(host);
    }

    /**
     * Stores optionType but otherwise ignores it, so every option type gets the same shader;
     * replacement is literal, as in BaseFilter.
     */
    @Override
    public String buildShader(String src, FilterCreater.OptionType optionType) {
        this.optionType = optionType;

        String shaderSource = " uniform lowp float filterStrength;lowp vec4 filter(lowp vec4 textureColor){return textureColor;}";
        // Shifts Q in YIQ by tint * 0.05226, clamped to ±0.5226, then mixes in the warm overlay by
        // temperatureFilter and applies levels. Last, it lifts shadows and trims highlights by
        // rescaling each pixel to its new luminance.
        String myShader = "uniform lowp float filterStrength;uniform mediump vec3 levelMinimumFilter;\n" +
                " uniform mediump vec3 levelMiddleFilter;\n" +
                " uniform mediump vec3 levelMaximumFilter;\n" +
                "uniform mediump vec3 minOutputFilter;\n" +
                " uniform mediump vec3 maxOutputFilter;\n" +
                " \n" +
                " uniform lowp float temperatureFilter;" +
                "uniform lowp float tintFilter;" +
                "uniform lowp float shadowsFilter;" +
                "uniform lowp float highlightsFilter;" +
                "lowp vec4 filter(lowp vec4 textureColor){   mediump vec3 yiq = RGBtoYIQ * textureColor.rgb;   yiq.b = clamp(yiq.b + tintFilter*0.5226*0.1, -0.5226, 0.5226);   lowp vec3 rgb = YIQtoRGB * yiq;   lowp vec3 processed = vec3((rgb.r < 0.5 ? (2.0 * rgb.r * warmFilter.r) : (1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - warmFilter.r))),                                        " +
                "(rgb.g < 0.5 ? (2.0 * rgb.g * warmFilter.g) : (1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - warmFilter.g))),                                        " +
                "(rgb.b < 0.5 ? (2.0 * rgb.b * warmFilter.b) : (1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - warmFilter.b))));" +
                "   lowp vec4 outColor = vec4(mix(rgb, processed, temperatureFilter), textureColor.a);\n" +
                "   lowp vec4 outColorNew = vec4( mix(minOutputFilter, maxOutputFilter, pow(min(max(outColor.rgb -levelMinimumFilter, vec3(0.0)) / (levelMaximumFilter - levelMinimumFilter  ), vec3(1.0)), 1.0 /levelMiddleFilter)) , outColor.a);\n" +
                "    lowp float luminance = dot(outColorNew.rgb, vec3(0.3, 0.3, 0.3));\n" +
                "   lowp float shadow = clamp((pow(luminance, 1.0/(shadowsFilter+1.0)) + (-0.76)*pow(luminance, 2.0/(shadowsFilter+1.0))) - luminance, 0.0, 1.0);\n" +
                "   lowp float highlight = clamp((1.0 - (pow(1.0-luminance, 1.0/(2.0-highlightsFilter)) + (-0.8)*pow(1.0-luminance, 2.0/(2.0-highlightsFilter)))) - luminance, -1.0, 0.0);\n" +
                "   lowp vec3 result = luminance > 0.0 ? vec3(0.0, 0.0, 0.0) + ((luminance + shadow + highlight) - 0.0) * ((outColorNew.rgb - vec3(0.0, 0.0, 0.0))/(luminance - 0.0)) : outColorNew.rgb;\n" +
                "   return vec4(result.rgb, outColorNew.a);\n" +
                "}";
        return src.replace(shaderSource, myShader);
    }

    @Override
    public void initWithProgram(int program) {
        // Inherited lookups run first, then the two locations that setTemperature and setTint
        // write to.
        super.initWithProgram(program);

        temperatureLocation = GLES20.glGetUniformLocation(program, "temperatureFilter");
        tintLocation = GLES20.glGetUniformLocation(program, "tintFilter");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();

        // Uploads the temperature that updateStrength left in the field, now that
        // temperatureLocation exists.
        setTemperature(temperature);
        setTint(tint);
        setAllLevels(0,0.8f,1);
    }

    @Override
    public void updateStrength(float strength) {
        super.updateStrength(strength);

        // Maps strength s to -0.8 + 0.2s, then scales by 1000 below zero and 2000 above: s = 1
        // gives -0.6 and 4400, s = 0 gives -0.8 and 4200.
        float realStrength = -0.8f + strength*0.2f;
        if(realStrength<0)
            this.temperature = 5000 + realStrength*1000f;
        else
            this.temperature = 5000 + realStrength*2000f ;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
        // Slope is 0.0004 below 5000 and 0.00006 above, so 4400 gives -0.24 and 6000 gives 0.06.
        // The result is the mix factor toward the warm overlay, and negative values push the other
        // way.
        getHost().setFloat(temperatureLocation, (float)((this.temperature < 5000) ? 0.0004 * (this.temperature - 5000.0) : 0.00006 * (this.temperature - 5000.0)));
    }

    public void setTint(float tint) {
        this.tint = tint;
        // Percent to fraction: 50 becomes 0.5, which the shader scales by 0.05226 before adding it
        // to Q.
        getHost().setFloat(tintLocation, (float)(this.tint / 100.0));
    }
}
