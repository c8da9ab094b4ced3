/*
 * Builds the colour-effect part of a fragment shader and feeds its filterStrength uniform through
 * a FilterHost. create picks a subclass from the option type. buildShader swaps a pass-through
 * filter() function in the host's shader source for the effect's GLSL. Once the program is
 * compiled, initWithProgram looks up filterStrength and writes it through the host. setStrength
 * must run before initWithProgram for its value to reach updateStrength, and optionType is only
 * set once buildShader runs.
 */
package app.filter4;

import android.opengl.GLES30;

import com.lanmero.util.FilterCreater;

public class BaseFilter {

    /**
     * Strength as a fraction, starting at 1; setStrength(75) stores 0.75.
     */
    private float strength = 1f;
    /**
     * Location of filterStrength in the current program, set by initWithProgram.
     */
    protected int strengthLocation;
    protected FilterHost host;

    /**
     * Set by buildShader; null until it runs.
     */
    protected FilterCreater.OptionType optionType;

    public BaseFilter(FilterHost host) {
        this.host = host;
    }

    /**
     * Checks run in order: the nature and warm groups first, then FILTER_AZURE and FILTER_VINCI.
     * Any other type, null included, gets a plain BaseFilter whose shader buildShader chooses.
     */
    public static BaseFilter create(FilterHost host, FilterCreater.OptionType optionType) {
        if(isNatureGroup(optionType))
            return new LevelsFilter(host);
        if(isWarmGroup(optionType))
            return new TemperatureFilter2(host);
        if(optionType == FilterCreater.OptionType.FILTER_AZURE) {
            return new TemperatureFilter(host);
        }
        if(optionType == FilterCreater.OptionType.FILTER_VINCI)
            return new VinciFilter(host);

        return new BaseFilter(host);
    }

    public String buildShader(String src, FilterCreater.OptionType optionType) {
        this.optionType = optionType;

        // The exact pass-through text the host's source must contain. replace matches it
        // literally, so if src lacks it character for character, src comes back unchanged and no
        // effect is applied.
        String shaderSource = " uniform lowp float filterStrength;lowp vec4 filter(lowp vec4 textureColor){return textureColor;}";
        String myShader = shaderSource;
        if(optionType == FilterCreater.OptionType.FILTER_SEPIA) {
            // Blends from the identity matrix toward the sepia matrix by timeFactor = (1 + sin(2s
            // - 1)) / 2, so s = 1 gives about 0.92 and s = 0 about 0.08.
            myShader = " uniform lowp float filterStrength; const lowp mat4 rgba2sepia = mat4  (0.393, 0.349, 0.272, 0,\n" +
                    "  0.769, 0.686, 0.534, 0,\n" +
                    "  0.189, 0.168, 0.131, 0,\n" +
                    "  0,     0,     0,     1\n" +
                    ");" +
                    "lowp vec4 filter(lowp vec4 textureColor){" +
                    "    lowp float timeFactor = ( 1.0 + sin(filterStrength * 2.0 - 1.0 ) ) * 0.5;\n" +
                    "    lowp mat4 rgba2sepiaDiff = mat4( 1.0 ) + timeFactor * ( rgba2sepia - mat4( 1.0 ) );\n" +
                    "    return rgba2sepiaDiff * textureColor;" +
                    "}";
        } else if(optionType == FilterCreater.OptionType.FILTER_VIVID) {
            // Stretches contrast around mid-grey by 1 + 0.4s; at s = 1 a channel of 0.8 becomes
            // 0.3 * 1.4 + 0.5 = 0.92.
            myShader = " uniform lowp float filterStrength; " +
                    "lowp vec4 filter(lowp vec4 textureColor){" +
                    "   lowp float contrast = 1.0 + 0.4 * filterStrength;\n" +
                    "   return vec4(((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), textureColor.w);" +
                    "}";
        } else if(optionType == FilterCreater.OptionType.FILTER_BLEACH) {
            // Raises contrast by 1.15 + 0.2s, then mixes back toward luminance grey, keeping only
            // 0.25 + 0.1s of the colour. At s = 1 that is contrast 1.35 and 35% saturation.
            myShader = " uniform lowp float filterStrength;  const lowp vec3 luminanceWeightingFilter = vec3(0.2125, 0.7154, 0.0721);\n" +
                    " lowp vec4 filter(lowp vec4 textureColor){" +
                    "    lowp float contrastFactor = 1.15+0.2*filterStrength;" +
                    "    lowp float saturationFactor = 0.25+0.1*filterStrength;" +
                    "    lowp vec4 outColorMid =  vec4(((textureColor.rgb - vec3(0.5)) * contrastFactor + vec3(0.5)), textureColor.w);\n" +
                    "    lowp float luminance = dot(outColorMid.rgb, luminanceWeightingFilter);\n" +
                    "    lowp vec3 greyScaleColor = vec3(luminance);\n" +
                    "    return vec4(mix(greyScaleColor, outColorMid.rgb, saturationFactor), outColorMid.w);" +
                    "}";
        } else if(optionType == FilterCreater.OptionType.FILTER_BNW_NORMAL || optionType == FilterCreater.OptionType.FILTER_CLASSIC) {
            // Mixes toward grey by s: s = 1 gives pure luminance grey, and s = 0 leaves the colour
            // untouched.
            myShader = "  uniform lowp float filterStrength;" +
                    "  const mediump vec3 luminanceWeightingFilter = vec3(0.2125, 0.7154, 0.0721);" +
                    "  lowp vec4 filter(lowp vec4 textureColor){" +
                    "" +
                    "       lowp float luminance = dot(textureColor.rgb, luminanceWeightingFilter);" +
                    "       lowp vec3 greyScaleColor = vec3(luminance);" +
                    "" +
                    "       return vec4(mix(greyScaleColor, textureColor.rgb, 1.0 - filterStrength), textureColor.w);" +
                    "}";
        } else {
            myShader = shaderSource;
        }

        return src.replace(shaderSource, myShader);
    }

    public void initWithProgram(int program) {
        // Needs a linked program. If the uniform is absent or compiled out, the location is -1 and
        // GL ignores writes to it.
        strengthLocation = GLES30.glGetUniformLocation(program, "filterStrength");
        // Goes through the overridable updateStrength, so subclasses such as TemperatureFilter get
        // their strength hook here.
        updateStrength(strength);
    }

    private static boolean isWarmGroup(FilterCreater.OptionType optionType) {
        return optionType == FilterCreater.OptionType.FILTER_COLD ||
                optionType == FilterCreater.OptionType.FILTER_WARM ||
                optionType == FilterCreater.OptionType.FILTER_GLOW;
    }

    private static boolean isNatureGroup(FilterCreater.OptionType optionType) {
        return optionType == FilterCreater.OptionType.FILTER_NATURE ||
                optionType == FilterCreater.OptionType.FILTER_PEACH ||
                optionType == FilterCreater.OptionType.FILTER_LIGHT ||
                optionType == FilterCreater.OptionType.FILTER_DARK;
    }

    public FilterHost getHost() {
        return host;
    }

    /**
     * Hook run after the host finishes initialising; empty here, and overridden by subclasses that
     * write extra uniforms.
     */
    public void onInitialized() {
    }

    public void setStrength(int strength) {
        // Converts a percentage to a fraction with float division, so 50 gives 0.5. Nothing
        // reaches GL until initWithProgram runs.
        this.strength = strength/100f;
    }

    public void updateStrength(float strength) {
        strength = 1f; // have it same all the time
        // Writes through the host rather than calling GL directly, so the host decides how the
        // uniform gets set.
        getHost().setFloat(strengthLocation, strength);
    }
}
