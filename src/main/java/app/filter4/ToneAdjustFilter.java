/*
 * Runs a full photo-adjustment fragment shader on GPUImage that ends in a swappable filter() hook.
 * setFilterType creates a BaseFilter variant and rebuilds the program from its spliced shader.
 * onInit looks up every uniform location, recreates the tone-curve texture on unit 8 and lets the
 * option filter find its own uniforms; onInitialized then writes all ImageAdjuster values. Scalars
 * go through setFloat and setFloatVec3, while the tone curve becomes a 256x1 RGBA lookup texture,
 * built in a runOnDraw task and rebound before each draw. The option filter writes its uniforms
 * back through this class as its FilterHost.
 */
package app.filter4;

import android.opengl.GLES20;

import com.lanmero.util.FilterCreater;

import adjustment.ImageAdjuster;

import app.filter2.HueColorMatrixFilter;

import java.nio.ByteBuffer;

public class ToneAdjustFilter extends HueColorMatrixFilter implements FilterHost {

    /**
     * Per pixel, in order: each channel is looked up in the tone-curve texture at (value, 0);
     * brightness is added; the colour is multiplied by 2^exposure; contrast is stretched around
     * 0.5; levels remap through min, middle, max and output ranges; tint shifts Q in YIQ;
     * temperature mixes toward a warm overlay; colorMatrix is blended in by intensity; shadows and
     * highlights rescale by luminance; filter() runs last. Brightness and contrast are skipped
     * where alpha is 0.
     */
    private static String fragmentShaderSource = " uniform sampler2D inputImageTexture;\n varying highp vec2 textureCoordinate;\n const mediump mat3 RGBtoYIQ = mat3(0.299, 0.587, 0.114, 0.596, -0.274, -0.322, 0.212, -0.523, 0.311);\n const mediump mat3 YIQtoRGB = mat3(1.0, 0.956, 0.621, 1.0, -0.272, -0.647, 1.0, -1.105, 1.702);\n uniform lowp float temperature;\n uniform lowp float tint;\n const lowp vec3 warmFilter = vec3(0.93, 0.54, 0.0);\n uniform highp float exposure;\n uniform lowp float brightness;\n uniform lowp float contrast;\n uniform sampler2D toneCurveTexture;\n uniform mediump vec3 levelMinimum;\n uniform mediump vec3 levelMiddle;\n uniform mediump vec3 levelMaximum;\n uniform mediump vec3 minOutput;\n uniform mediump vec3 maxOutput;\n uniform lowp float shadows;\n uniform lowp float highlights;\n const mediump vec3 luminanceWeighting = vec3(0.3, 0.3, 0.3);\n uniform lowp mat4 colorMatrix;\n uniform lowp float intensity;\n uniform lowp float filterStrength;lowp vec4 filter(lowp vec4 textureColor){return textureColor;} void main()\n {     lowp vec2 textureCoordinateToUse = textureCoordinate;\n     highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinateToUse);\n           lowp float redCurveValue = texture2D(toneCurveTexture, vec2(textureColor.r, 0.0)).r;\n           lowp float greenCurveValue = texture2D(toneCurveTexture, vec2(textureColor.g, 0.0)).g;\n           lowp float blueCurveValue = texture2D(toneCurveTexture, vec2(textureColor.b, 0.0)).b;\n           textureColor = vec4(redCurveValue, greenCurveValue, blueCurveValue, textureColor.a);\n           if(textureColor.a != 0.0)\n               textureColor = vec4((textureColor.rgb + vec3(brightness)), textureColor.w);\n           textureColor = vec4(textureColor.rgb * pow(2.0, exposure), textureColor.w);\n           if(textureColor.a != 0.0)\n               textureColor = vec4(((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), textureColor.w);\n           textureColor = vec4( mix(minOutput, maxOutput, pow(min(max(textureColor.rgb -levelMinimum, vec3(0.0)) / (levelMaximum - levelMinimum  ), vec3(1.0)), 1.0 /levelMiddle)), textureColor.a);\n\t        mediump vec3 yiq = RGBtoYIQ * textureColor.rgb; //adjusting tint\n\t        yiq.b = clamp(yiq.b + tint*0.5226*0.1, -0.5226, 0.5226);\n\t        lowp vec3 rgb = YIQtoRGB * yiq;\n\t        lowp vec3 processed = vec3(\n\t\t        (rgb.r < 0.5 ? (2.0 * rgb.r * warmFilter.r) : (1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - warmFilter.r))), //adjusting temperature\n\t\t            (rgb.g < 0.5 ? (2.0 * rgb.g * warmFilter.g) : (1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - warmFilter.g))), \n\t\t                (rgb.b < 0.5 ? (2.0 * rgb.b * warmFilter.b) : (1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - warmFilter.b))));\n\t        textureColor = vec4(mix(rgb, processed, temperature), textureColor.a);\n           lowp vec4 outputColor = textureColor * colorMatrix;\n           textureColor = (intensity * outputColor) + ((1.0 - intensity) * textureColor);\n \tmediump float luminance = dot(textureColor.rgb, luminanceWeighting);\n \tmediump float shadow = clamp((pow(luminance, 1.0/(shadows+1.0)) + (-0.76)*pow(luminance, 2.0/(shadows+1.0))) - luminance, 0.0, 1.0);\n \tmediump float highlight = clamp((1.0 - (pow(1.0-luminance, 1.0/(2.0-highlights)) + (-0.8)*pow(1.0-luminance, 2.0/(2.0-highlights)))) - luminance, -1.0, 0.0);\n \tlowp vec3 result = luminance > 0.0 ? vec3(0.0, 0.0, 0.0) + ((luminance + shadow + highlight) - 0.0) * ((textureColor.rgb - vec3(0.0, 0.0, 0.0))/(luminance - 0.0)) : textureColor.rgb;\n   textureColor = vec4(result.rgb, textureColor.a);" +
            "   gl_FragColor = filter(textureColor); }";
    /**
     * Adjustment values applied in onInitialized; if null, ImageAdjuster.create() is used there
     * instead.
     */
    private ImageAdjuster params;
    /**
     * Option filter whose GLSL is in the current program; setFilterType must set it before onInit.
     */
    protected BaseFilter filter;

    private int exposureLocation;
    private int brightnessLocation;
    private int contrastLocation;
    private int levelMinimumLocation;
    private int levelMiddleLocation;
    private int levelMaximumLocation;
    private int minOutputLocation;
    private int maxOutputLocation;
    private int temperatureLocation;
    private int tintLocation;
    private int highlightsLocation;
    private int shadowsLocation;
    private int toneCurveLocation;
    /**
     * Tone-curve texture name, with -1 meaning none generated yet; it is an array because
     * glGenTextures writes into one.
     */
    private int[] toneCurveTextures = new int[]{-1};

    public ToneAdjustFilter(ImageAdjuster initialParams) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "uniform float xScale;\n" +
                "uniform float yScale;\n" +
                "uniform float xTranslate;\n" +
                "uniform float yTranslate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = vec4(position.x*xScale+xTranslate,position.y*yScale+yTranslate,position.z,1.0);\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", fragmentShaderSource);
        this.params = initialParams;
    }

    private void setHue(float hue) {
        reset();
        setHue2(hue);
    }

    private void setSaturation(float saturation) {
        reset();
        setSaturation2(saturation);
    }

    /**
     * Writes each scalar through its uniform setter, then queues the tone-curve upload. Hue and
     * saturation go through setHue and setSaturation, which each call reset() before the inherited
     * setter.
     */
    private void applyParams(ImageAdjuster params) {
        setBrightness(params.getBrightness());
        setExposure(params.getExposure());
        setContrast(params.getContrast());
        setTemperature(params.getTemperature());
        setTint(params.getTint());
        setHue(params.getHue());
        setSaturation(params.getSaturation());
        uploadToneCurve(params);
        setShadows(params.getShadow());
        setHighlights(params.getHighlight());
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Binds the curve texture to unit 8 and points toneCurveTexture there on every draw;
        // skipped while no texture exists.
        if (toneCurveTextures[0] != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE8);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toneCurveTextures[0]);
            GLES20.glUniform1i(toneCurveLocation, 8);
        }
    }

    @Override
    public void onInit() {
        super.onInit();

        exposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
        levelMinimumLocation = GLES20.glGetUniformLocation(getProgram(), "levelMinimum");
        levelMiddleLocation = GLES20.glGetUniformLocation(getProgram(), "levelMiddle");
        levelMaximumLocation = GLES20.glGetUniformLocation(getProgram(), "levelMaximum");
        minOutputLocation = GLES20.glGetUniformLocation(getProgram(), "minOutput");
        maxOutputLocation = GLES20.glGetUniformLocation(getProgram(), "maxOutput");
        temperatureLocation = GLES20.glGetUniformLocation(getProgram(), "temperature");
        tintLocation = GLES20.glGetUniformLocation(getProgram(), "tint");
        highlightsLocation = GLES20.glGetUniformLocation(getProgram(), "highlights");
        shadowsLocation = GLES20.glGetUniformLocation(getProgram(), "shadows");
        toneCurveLocation = GLES20.glGetUniformLocation(getProgram(), "toneCurveTexture");
        // Unit 8 is selected before deleting and generating, so the new texture binds there. An
        // earlier texture is deleted first, so a repeated onInit does not leave the old one
        // behind.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE8);
        if (toneCurveTextures[0] != -1) {
            GLES20.glDeleteTextures(1, toneCurveTextures, 0);
        }
        GLES20.glGenTextures(1, toneCurveTextures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toneCurveTextures[0]);
        // Linear filtering blends between the 256 curve entries, and clamp to edge stops lookups
        // at 0.0 and 1.0 from wrapping to the opposite end.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);

        // Hands the just-linked program to the option filter; setFilterType must have set filter
        // before this point.
        filter.initWithProgram(getProgram());
    }

    @Override
    public void onInitialized() {
        super.onInitialized();

        filter.onInitialized();
        // Runs after super.onInitialized and the option filter, so all locations are already set.
        setParams(params == null? ImageAdjuster.create() : params);
    }

    /**
     * strength is a percentage, stored by setStrength as a fraction. filter is assigned before
     * reinit so onInit finds it. The vertex shader scales positions by xScale and yScale, offsets
     * them by xTranslate and yTranslate, and passes texture coordinates through.
     */
    public void setFilterType(FilterCreater.OptionType optionType, int strength) {
        filter = BaseFilter.create(this, optionType);
        filter.setStrength(strength);
        super.reinit("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "uniform float xScale;\n" +
                "uniform float yScale;\n" +
                "uniform float xTranslate;\n" +
                "uniform float yTranslate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = vec4(position.x*xScale+xTranslate,position.y*yScale+yTranslate,position.z,1.0);\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", filter.buildShader(fragmentShaderSource, optionType));
    }

    /**
     * A null params leaves every uniform as it was.
     */
    public void setParams(ImageAdjuster params) {
        if(params != null) {
            // Feeds the five level vectors in this pairing: master levels to levelMinimum, red to
            // levelMiddle, green to levelMaximum, blue to minOutput and highlights levels to
            // maxOutput.
            setFloatVec3(levelMinimumLocation, params.getMasterLevels());
            setFloatVec3(levelMiddleLocation, params.getRedLevels());
            setFloatVec3(levelMaximumLocation, params.getGreenLevels());
            setFloatVec3(minOutputLocation, params.getBlueLevels());
            setFloatVec3(maxOutputLocation, params.getHighlightsLevels());
            applyParams(params);
        }
    }

    /**
     * Leaves params null, so onInitialized applies ImageAdjuster.create(); filter must still be
     * set through setFilterType.
     */
    public ToneAdjustFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    private void setHighlights(float highlights) {
        setFloat(highlightsLocation, highlights);
    }

    private void setShadows(float shadows) {
        setFloat(shadowsLocation, shadows);
    }

    private void setBrightness(float brightness) {
        setFloat(brightnessLocation, brightness);
    }

    private void setContrast(float contrast) {
        setFloat(contrastLocation, contrast);
    }

    private void setExposure(float exposure) {
        setFloat(exposureLocation, exposure);
    }

    private void setTemperature(float temperature) {
        // Same mapping as TemperatureFilter: slope 0.0004 below 5000 and 0.00006 above, so 4000
        // gives -0.4, 6500 gives 0.09 and 5000 gives 0.
        setFloat(temperatureLocation, (float)(temperature < 5000 ? 0.0004 * (temperature - 5000.0) : 0.00006 * (temperature - 5000.0)));
    }

    private void setTint(float tint) {
        // Percent to fraction: 30 gives 0.3, which shifts Q by 0.3 * 0.05226 in the shader.
        setFloat(tintLocation, (float)(tint / 100.0));
    }

    private void uploadToneCurve(ImageAdjuster params) {

        // Runs on the GL thread before the next draw; params is the captured argument, so curve
        // values are read when the task runs.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE8);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toneCurveTextures[0]);
                // Uploads only when all four curves hold at least 256 entries; otherwise the
                // texture keeps its earlier contents, or stays empty.
                if(params.getRedCurve().size() >= 256 && params.getGreenCurve().size() >= 256 && params.getMasterCurve().size() >= 256 && params.getBlueCurve().size() >= 256) {
                    byte[] toneCurveByteArray = new byte[256 * 4];
                    for (int currentCurveIndex = 0; currentCurveIndex < 256; currentCurveIndex++)
                    {
                        // Each entry is an offset from the identity value, summed with the master
                        // curve and clamped to 0..255: at index 100 with master 10 and red -20,
                        // red stores 90. Bytes 0 to 2 of each texel hold red, green and blue, and
                        // alpha is fixed at 255.
                        toneCurveByteArray[currentCurveIndex * 4 + 2] = (byte)((int)Math.min(Math.max(currentCurveIndex + params.getMasterCurve().get(currentCurveIndex) + params.getBlueCurve().get(currentCurveIndex), 0), 255) & 0xff);
                        toneCurveByteArray[currentCurveIndex * 4 + 1] = (byte)((int)Math.min(Math.max(currentCurveIndex + params.getGreenCurve().get(currentCurveIndex) + params.getMasterCurve().get(currentCurveIndex), 0), 255) & 0xff);
                        toneCurveByteArray[currentCurveIndex * 4] = (byte)((int)Math.min(Math.max(currentCurveIndex + params.getRedCurve().get(currentCurveIndex) + params.getMasterCurve().get(currentCurveIndex), 0), 255) & 0xff);
                        toneCurveByteArray[currentCurveIndex * 4 + 3] = (byte)255;
                    }
                    // A single row of 256 texels, so the shader's lookup at (value, 0) reads the
                    // entry for that value.
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256 /*width*/, 1 /*height*/, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(toneCurveByteArray));
                }
            }
        });
    }

}
